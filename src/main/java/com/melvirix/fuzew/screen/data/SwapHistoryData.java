/*
 * Holds one swap record that Gson reads from JSON, with @Expose and @SerializedName naming each
 * key, and that is kept as a Realm object. Each public getter and setter goes through a realmGet$
 * or realmSet$ method. Here those methods read and write the plain fields, and a managed Realm
 * proxy can override them to reach stored data. Most values stay as the text they arrived as.
 * getCreatedAt turns the creation text into epoch milliseconds, and getCreatedAtStr formats that
 * value and caches the result for display. createdAtStr and isUpdated are marked @Ignore, so they
 * live only on the instance and are not stored.
 */
package com.melvirix.fuzew.screen.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_melvirix_fuzew_screen_data_SwapHistoryDataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SwapHistoryData extends RealmObject implements com_melvirix_fuzew_screen_data_SwapHistoryDataRealmProxyInterface {

    /**
     * Named values for the status text. Nothing in this class checks status against them, so a
     * value outside this list is stored and returned unchanged.
     */
    @Ignore
    public static String STATUS_CONFIRMING = "confirming";
    @Ignore
    public static String STATUS_EXCHANGING = "exchanging";
    @Ignore
    public static String STATUS_FAILED = "failed";
    @Ignore
    public static String STATUS_FINISHED = "finished";
    @Ignore
    public static String STATUS_HOLD = "hold";
    @Ignore
    public static String STATUS_OVERDUE = "overdue";
    @Ignore
    public static String STATUS_REFUNDED = "refunded";
    @Ignore
    public static String STATUS_SENDING = "sending";
    @Ignore
    public static String STATUS_WAITING = "waiting";

    /**
     * Read from the JSON key "id" and used as the Realm primary key, so Realm keeps at most one
     * stored record per id value.
     */
    @Expose
    @SerializedName("id")
    @PrimaryKey
    public String id;    
    /**
     * Fees, amounts, addresses and hashes below are kept as text, so no number parsing or rounding
     * happens when they are read in.
     */
    @Expose
    @SerializedName("apiExtraFee")
    public String apiExtraFee;
    @Expose
    @SerializedName("changellyFee")
    public String changellyFee;
    @Expose
    @SerializedName("payinExtraId")
    public String payinExtraId;
    @Expose
    @SerializedName("amountExpectedFrom")
    public String amountExpectedFrom;

    @Expose
    @SerializedName("status")    
    public String status;

    @Expose
    @SerializedName("currencyFrom")
    public String currencyFrom;
    @Expose
    @SerializedName("currencyTo")
    public String currencyTo;
    @Expose
    @SerializedName("amountTo")
    public String amountTo;
    @Expose
    @SerializedName("amountExpectedTo")
    public String amountExpectedTo;

    @Expose
    @SerializedName("payinAddress")
    public String payinAddress;
    @Expose
    @SerializedName("payoutAddress")
    public String payoutAddress;

    /**
     * Creation time as text, either all digits or a UTC stamp. Read it through getCreatedAt to get
     * a number.
     */
    @Expose
    @SerializedName("createdAt")
    public String createdAt;

    /**
     * A primitive, so JSON without this key leaves it false.
     */
    @Expose
    @SerializedName("kycRequired")
    public boolean kycRequired;

    @Expose
    @SerializedName("totalFee")
    public String totalFee;

    @Expose
    @SerializedName("networkFee")
    public String networkFee;

    @Expose
    @SerializedName("moneySent")
    public String moneySent;

    @Expose
    @SerializedName("payinHash")
    public String payinHash;

    @Expose
    @SerializedName("payoutHash")
    public String payoutHash;

    @Expose
    @SerializedName("rate")
    public String rate;

    /**
     * Each accessor pair calls the matching realmGet$ or realmSet$ method instead of the field.
     * The same call then works on a plain instance and on a managed proxy that overrides those
     * methods.
     */
    public String getId() { return realmGet$id(); }
    public void setId(String id) { realmSet$id(id); }

    public String getApiExtraFee() { return realmGet$apiExtraFee(); }
    public void setApiExtraFee(String apiExtraFee) { realmSet$apiExtraFee(apiExtraFee); }

    public String getChangellyFee() { return realmGet$changellyFee(); }
    public void setChangellyFee(String changellyFee) { realmSet$changellyFee(changellyFee); }

    public String getPayinExtraId() { return realmGet$payinExtraId(); }
    public void setPayinExtraId(String payinExtraId) { realmSet$payinExtraId(payinExtraId); }

    public String getAmountExpectedFrom() { return realmGet$amountExpectedFrom(); }
    public void setAmountExpectedFrom(String amountExpectedFrom) { realmSet$amountExpectedFrom(amountExpectedFrom); }

    public boolean isKycRequired() { return realmGet$kycRequired(); }
    public void setKycRequired(boolean kycRequired) { realmSet$kycRequired(kycRequired); }

    public String getStatus() { return realmGet$status(); }
    public void setStatus(String status) { realmSet$status(status); }

    public String getCurrencyFrom() { return realmGet$currencyFrom(); }
    public void setCurrencyFrom(String currencyFrom) { realmSet$currencyFrom(currencyFrom); }

    public String getCurrencyTo() { return realmGet$currencyTo(); }
    public void setCurrencyTo(String currencyTo) { realmSet$currencyTo(currencyTo); }

    public String getAmountTo() { return realmGet$amountTo(); }
    public void setAmountTo(String amountTo) { realmSet$amountTo(amountTo); }

    public String getAmountExpectedTo() { return realmGet$amountExpectedTo(); }
    public void setAmountExpectedTo(String amountExpectedTo) { realmSet$amountExpectedTo(amountExpectedTo); }

    public String getPayinAddress() { return realmGet$payinAddress(); }
    public void setPayinAddress(String payinAddress) { realmSet$payinAddress(payinAddress); }

    public String getPayoutAddress() { return realmGet$payoutAddress(); }
    public void setPayoutAddress(String payoutAddress) { realmSet$payoutAddress(payoutAddress); }

    /**
     * Returns milliseconds since the epoch. All-digit text is taken as-is with no unit conversion,
     * so it counts only as milliseconds. Other text must match the UTC pattern below:
     * "2019-03-01T12:00:00.000Z" gives 1551441600000. Empty or absent text, or text that fails to
     * parse, gives 0.
     */
    public long getCreatedAt() {
        // Starts at 0, which is returned on every path that cannot produce a time.
        long time = 0L;
        // TextUtils.isEmpty is true for null as well as for zero-length text, so a record with no
        // createdAt never reaches either parser.
        if(TextUtils.isEmpty(realmGet$createdAt())) {
            return time;
        }
        // Digits-only text is parsed straight to a long. A digit string too long for a long makes
        // Long.parseLong throw NumberFormatException, and this method does not catch it.
        if(TextUtils.isDigitsOnly(realmGet$createdAt())) {
            time = Long.parseLong(realmGet$createdAt());
        }
        else {
            // The 'Z' is quoted, so it is matched as a literal letter and not read as a zone. The
            // parsed fields get their zone only from the next line.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // Without this line the same text would be read in the device's zone, and the result
            // would shift by that zone's offset.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = formatter.parse(realmGet$createdAt());
                time = date.getTime();
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and time stays 0.
                e.printStackTrace();
            }            
        }
        return time;
    }

    @Ignore
    public String createdAtStr;
    /**
     * Formats getCreatedAt on the first call and returns the cached text after that, so a later
     * setCreatedAt on the same instance does not change what this returns. The pattern uses hh for
     * a 12-hour clock and aaa for the AM/PM marker, in the device's default locale and zone. A
     * missing or unparsable createdAt gives 0, which formats as the start of the epoch.
     */
    public String getCreatedAtStr() {
        if(createdAtStr != null) {
            return createdAtStr;
        }

        createdAtStr = new SimpleDateFormat("yyyy/MM/dd hh:mm aaa", Locale.getDefault()).format(getCreatedAt());
        return createdAtStr;
    }

    public void setCreatedAt(String createdAt) { realmSet$createdAt(createdAt); }

    public String fromAddress;
    /**
     * When no from-address is set, copies payinAddress into the field and returns it. The copy is
     * stored, so later changes to payinAddress do not reach it. If payinAddress is also null, null
     * is returned and the fallback runs again on the next call.
     */
    public String getFromAddress() {
        if(realmGet$fromAddress() == null) {
            realmSet$fromAddress(realmGet$payinAddress());
        }
        return realmGet$fromAddress();
    }
    public void setFromAddress(String fromAddress) { realmSet$fromAddress(fromAddress); }

    @Ignore
    public boolean isUpdated;
    public boolean isUpdated() { return isUpdated; }
    public void setUpdated(boolean updated) { isUpdated = updated; }

    public String getRate() { return realmGet$rate(); }
    public void setRate(String rate) { realmSet$rate(rate); }

    public String getMoneySent() { return realmGet$moneySent(); }
    public void setMoneySent(String moneySent) { realmSet$moneySent(moneySent); }

    public String getTotalFee() { return realmGet$totalFee(); }
    public void setTotalFee(String totalFee) { realmSet$totalFee(totalFee); }

    public String getNetworkFee() { return realmGet$networkFee(); }
    public void setNetworkFee(String networkFee) { realmSet$networkFee(networkFee); }

    public String getPayinHash() { return realmGet$payinHash(); }
    public void setPayinHash(String payinHash) { realmSet$payinHash(payinHash); }

    public String getPayoutHash() { return realmGet$payoutHash(); }
    public void setPayoutHash(String payoutHash) { realmSet$payoutHash(payoutHash); }

    /**
     * These base versions of the proxy accessors read the plain fields directly, which is what an
     * unmanaged instance uses.
     */
    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$apiExtraFee() {
        return this.apiExtraFee;
    }

    @Override
    public String realmGet$changellyFee() {
        return this.changellyFee;
    }

    @Override
    public String realmGet$payinExtraId() {
        return this.payinExtraId;
    }

    @Override
    public String realmGet$amountExpectedFrom() {
        return this.amountExpectedFrom;
    }

    @Override
    public boolean realmGet$kycRequired() {
        return this.kycRequired;
    }

    @Override
    public String realmGet$status() {
        return this.status;
    }

    @Override
    public String realmGet$currencyFrom() {
        return this.currencyFrom;
    }

    @Override
    public String realmGet$currencyTo() {
        return this.currencyTo;
    }

    @Override
    public String realmGet$amountTo() {
        return this.amountTo;
    }

    @Override
    public String realmGet$amountExpectedTo() {
        return this.amountExpectedTo;
    }

    @Override
    public String realmGet$payinAddress() {
        return this.payinAddress;
    }

    @Override
    public String realmGet$payoutAddress() {
        return this.payoutAddress;
    }

    @Override
    public String realmGet$createdAt() {
        return this.createdAt;
    }

    @Override
    public String realmGet$fromAddress() {
        return this.fromAddress;
    }

    @Override
    public String realmGet$rate() {
        return this.rate;
    }

    @Override
    public String realmGet$moneySent() {
        return this.moneySent;
    }

    @Override
    public String realmGet$totalFee() {
        return this.totalFee;
    }

    @Override
    public String realmGet$networkFee() {
        return this.networkFee;
    }

    @Override
    public String realmGet$payinHash() {
        return this.payinHash;
    }

    @Override
    public String realmGet$payoutHash() {
        return this.payoutHash;
    }

    /**
     * On an unmanaged instance these setters write only the in-memory field.
     */
    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$apiExtraFee(String apiExtraFee) {
        this.apiExtraFee = apiExtraFee;
    }

    @Override
    public void realmSet$changellyFee(String changellyFee) {
        this.changellyFee = changellyFee;
    }

    @Override
    public void realmSet$payinExtraId(String payinExtraId) {
        this.payinExtraId = payinExtraId;
    }

    @Override
    public void realmSet$amountExpectedFrom(String amountExpectedFrom) {
        this.amountExpectedFrom = amountExpectedFrom;
    }

    @Override
    public void realmSet$kycRequired(boolean kycRequired) {
        this.kycRequired = kycRequired;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$currencyFrom(String currencyFrom) {
        this.currencyFrom = currencyFrom;
    }

    @Override
    public void realmSet$currencyTo(String currencyTo) {
        this.currencyTo = currencyTo;
    }

    @Override
    public void realmSet$amountTo(String amountTo) {
        this.amountTo = amountTo;
    }

    @Override
    public void realmSet$amountExpectedTo(String amountExpectedTo) {
        this.amountExpectedTo = amountExpectedTo;
    }

    @Override
    public void realmSet$payinAddress(String payinAddress) {
        this.payinAddress = payinAddress;
    }

    @Override
    public void realmSet$payoutAddress(String payoutAddress) {
        this.payoutAddress = payoutAddress;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$fromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    @Override
    public void realmSet$rate(String rate) {
        this.rate = rate;
    }

    @Override
    public void realmSet$moneySent(String moneySent) {
        this.moneySent = moneySent;
    }

    @Override
    public void realmSet$totalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    @Override
    public void realmSet$networkFee(String networkFee) {
        this.networkFee = networkFee;
    }

    @Override
    public void realmSet$payinHash(String payinHash) {
        this.payinHash = payinHash;
    }

    @Override
    public void realmSet$payoutHash(String payoutHash) {
        this.payoutHash = payoutHash;
    }

    /**
     * A proxy instance injects its Realm object context while it is being built. A plain instance
     * skips the cast and keeps its fields as set.
     */
    public SwapHistoryData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
