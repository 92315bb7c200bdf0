/*
 * Realm row for one wallet account, keyed by id, holding its title, index, address, balance
 * string, creation time in milliseconds and its transactions. ccId links it to the CurrencyData
 * whose id matches, which is how CurrencyData.getNewAccountIndex finds an account. init fills the
 * descriptive fields after construction, while id, transactions and isSentToCard are set
 * separately. getBtsWAccount turns a row into the SDK account type.
 */
package com.melvirix.fuzew.screen.data;

import com.melvirix.sdk.wallet.data.BtsW_Account;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;

public class AccountData extends RealmObject {
    /**
     * init leaves this untouched, so it stays 0 until setId is called.
     */
    @PrimaryKey
    int id;
    private String title;
    private int index;
    private String address;
    private String balance;
    private long date;
    private RealmList<TransactionData> transactions;
    private int ccId;
    private int platformId;
    private boolean isSentToCard;

    public AccountData() {
        super();
        // New objects start with isSentToCard true, and init does not change it.
        this.isSentToCard = true;
    }
    public void init(String title,int index,String address,String balance,long date,int ccId,int platformId){
        this.title = title;
        this.index = index;
        this.address = address;
        this.balance = balance;
        this.date = date;
        this.ccId = ccId;
        this.platformId = platformId;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public long getDate() {
        return date;
    }
    /**
     * Formats the date field with the pattern MM.dd.yyyy in the default time zone.
     */
    public String getDateString(){
        // A new formatter is built on each call; format(Object) takes the boxed long as epoch
        // milliseconds, so 0 gives 01.01.1970 when the default zone is UTC.
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy");
        return format.format(date);
    }
    public void setDate(long date) {
        this.date = date;
    }

    public int getCcId() {
        return ccId;
    }

    public void setCcId(int ccId) {
        this.ccId = ccId;
    }
    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }
    public boolean isSentToCard() {
        return isSentToCard;
    }

    public void setSentToCard(boolean sentToCard) {
        isSentToCard = sentToCard;
    }

    public RealmList<TransactionData> getTransactions() {
        return transactions;
    }

    public void setTransactions(RealmList<TransactionData> transactions) {
        this.transactions = transactions;
    }

    public BtsW_Account getBtsWAccount(){
        // Passes id, ccId, index, address, two literal "0" strings and the formatted date; title,
        // balance and transactions are not carried over.
        return new BtsW_Account(this.id,this.ccId, this.index, this.address, "0", "0",getDateString());
    }
}
