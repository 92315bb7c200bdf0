/*
 * Holds one chain transaction for an account as a Realm object, with its time kept both as a
 * number and as display text. The init methods copy values in, either from plain arguments or from
 * a Transaction, whose type enum is stored by its ordinal. getTimeStamp returns the stored display
 * text, and formats the number only when no text has been set. Accessors go through realmGet$ and
 * realmSet$, which read and write the plain fields here and which a managed proxy can override.
 */
package com.melvirix.fuzew.screen.data;

import com.melvirix.blockchain.common.data.Transaction;
import com.melvirix.blockchain.common.enums.TRANSACTION_TYPE;

import io.realm.RealmObject;
import io.realm.com_melvirix_fuzew_screen_data_TransactionDataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TransactionData extends RealmObject implements com_melvirix_fuzew_screen_data_TransactionDataRealmProxyInterface {

    private int ccId;

    private int accountId;

    private long timeStamp;

    private String dateTime;

    private String from;

    private String to;

    private String value;

    private String hash;

    private int type;

    private long blockHeight;

    /**
     * Sets every field except dateTime and blockHeight, so getTimeStamp falls back to formatting
     * timeStamp until display text is set.
     */
    public void init(int ccId, int accountId, long timeStamp, String from, String to, String value, String hash, int type) {
        realmSet$ccId(ccId);
        realmSet$accountId(accountId);
        realmSet$timeStamp(timeStamp);
        realmSet$from(from);
        realmSet$to(to);
        realmSet$value(value);
        realmSet$hash(hash);
        realmSet$type(type);
    }

    /**
     * Copies a Transaction, derives dateTime from its time, and maps its type to an int.
     */
    public void init(int ccId, int accountId, Transaction tx) {
        realmSet$ccId(ccId);
        realmSet$accountId(accountId);
        realmSet$timeStamp(Long.valueOf(tx.getTimeStamp()));

        // The stored value is multiplied by 1000 before formatting, so it is treated as seconds:
        // 1700 becomes 1,700,000 ms. The text uses Locale.US and the device's default zone.
        Date date = new Date(realmGet$timeStamp() * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm aaa", Locale.US);
        realmSet$dateTime(formatter.format(date));
        realmSet$from(tx.getFrom());
        realmSet$to(tx.getTo());
        realmSet$value(tx.getValue());
        realmSet$hash(tx.getHash());
        // A null type is stored as the UNKNOWN ordinal. Because ordinals are what gets stored,
        // reordering the TRANSACTION_TYPE constants would change how existing rows read.
        if(tx.getType() != null) {
            realmSet$type(tx.getType().ordinal());
        }
        else {
            realmSet$type(TRANSACTION_TYPE.TRANSACTION_TYPE_UNKNOWN.ordinal());
        }
    }

    /**
     * Returns display text, not a number. With no dateTime set, it passes the raw timeStamp to
     * DateFormat, which reads it as milliseconds and uses the default locale's date-time style.
     */
    public String getTimeStamp() {
        if(realmGet$dateTime() == null) {
            DateFormat dateformat = DateFormat.getDateTimeInstance();
            return dateformat.format(realmGet$timeStamp());
        }
        return realmGet$dateTime();
    }
    public void setDateTime(String dateTime) { realmSet$dateTime(dateTime); }

    /**
     * Parses ts with the given pattern in UTC, stores the result in milliseconds, and rebuilds
     * dateTime in the default locale and zone. On a parse failure timeStamp becomes 0, but
     * dateTime keeps whatever it held before.
     */
    public void setTimeStamp(String ts, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = formatter.parse(ts);
            realmSet$timeStamp(date.getTime());
            // No locale is given, so the AM/PM marker follows the default locale, while the
            // Transaction init uses Locale.US.
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm aaa");
            realmSet$dateTime(newFormat.format(realmGet$timeStamp()));
        } catch (ParseException e) {
            e.printStackTrace();
            realmSet$timeStamp(0);
        }
    }

    public String getFrom() { return realmGet$from(); }
    public void setFrom(String from) { realmSet$from(from); }

    public String getTo() { return realmGet$to(); }
    public void setTo(String to) { realmSet$to(to); }

    public String getValue() { return realmGet$value(); }
    public void setValue(String value) { realmSet$value(value); }

    public String getHash() { return realmGet$hash(); }

    public void setCcId(int ccId) { realmSet$ccId(ccId); }

    public int getAccountId() { return realmGet$accountId(); }
    public void setAccountId(int accountId) { realmSet$accountId(accountId); }

    public int getType() { return realmGet$type(); }
    public void setType(int type) { realmSet$type(type); }

    public void setHash(String hash) { realmSet$hash(hash); }

    /**
     * blockHeight is set only here. Neither init touches it, so it stays 0 until this is called.
     */
    public long getBlockHeight() { return realmGet$blockHeight(); }
    public void setBlockHeight(long blockHeight) { realmSet$blockHeight(blockHeight); }

    /**
     * These base accessors use the plain fields for an unmanaged instance.
     */
    @Override
    public int realmGet$accountId() {
        return this.accountId;
    }

    @Override
    public long realmGet$blockHeight() {
        return this.blockHeight;
    }

    @Override
    public int realmGet$ccId() {
        return this.ccId;
    }

    @Override
    public String realmGet$dateTime() {
        return this.dateTime;
    }

    @Override
    public String realmGet$from() {
        return this.from;
    }

    @Override
    public String realmGet$hash() {
        return this.hash;
    }

    @Override
    public long realmGet$timeStamp() {
        return this.timeStamp;
    }

    @Override
    public String realmGet$to() {
        return this.to;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public String realmGet$value() {
        return this.value;
    }

    @Override
    public void realmSet$accountId(int accountId) {
        this.accountId = accountId;
    }

    @Override
    public void realmSet$blockHeight(long blockHeight) {
        this.blockHeight = blockHeight;
    }

    @Override
    public void realmSet$ccId(int ccId) {
        this.ccId = ccId;
    }

    @Override
    public void realmSet$dateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public void realmSet$hash(String hash) {
        this.hash = hash;
    }

    @Override
    public void realmSet$timeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void realmSet$to(String to) {
        this.to = to;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    /**
     * A proxy instance injects its Realm context here, and a plain instance skips this step.
     */
    public TransactionData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
