/*
 * Maps an address summary reply for Gson: totals and balances as strings, transaction counts as
 * Integers, and a list of Txref entries filled from the txrefs array. It only carries data; the
 * getters return fields as stored.
 */
package com.melvirix.blockchain.common.data.bitcoindata.unspent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnSpent {

    @SerializedName("tx_url")
    @Expose
    public String txUrl;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("total_received")
    @Expose
    public String totalReceived;
    @SerializedName("total_sent")
    @Expose
    public String totalSent;
    @SerializedName("balance")
    @Expose
    public String balance;
    @SerializedName("unconfirmed_balance")
    @Expose
    public String unconfirmedBalance;
    @SerializedName("final_balance")
    @Expose
    public String finalBalance;
    /**
     * Counts are boxed Integers, so an absent key stays null instead of 0.
     */
    @SerializedName("n_tx")
    @Expose
    public Integer nTx;
    @SerializedName("unconfirmed_n_tx")
    @Expose
    public Integer unconfirmedNTx;
    @SerializedName("final_n_tx")
    @Expose
    public Integer finalNTx;
    /**
     * Stays null when the reply has no txrefs key, so check before iterating.
     */
    @SerializedName("txrefs")
    @Expose
    public List<Txref> txrefs = null;

    public String getAddress() {
        return address;
    }

    public String getTotalReceived() {
        return totalReceived;
    }

    public String getTotalSent() {
        return totalSent;
    }

    public String getBalance() {
        return balance;
    }

    public String getUnconfirmedBalance() {
        return unconfirmedBalance;
    }

    public String getFinalBalance() {
        return finalBalance;
    }

    public Integer getnTx() {
        return nTx;
    }

    public Integer getUnconfirmedNTx() {
        return unconfirmedNTx;
    }

    public Integer getFinalNTx() {
        return finalNTx;
    }

    /**
     * Returns the held list itself, so changes made through it show in this instance.
     */
    public List<Txref> getTxrefs() {
        return txrefs;
    }

    public String getTxUrl() {
        return txUrl;
    }


}
