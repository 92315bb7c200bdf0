/*
 * Holds the metadata Gson reads from a Ripple history entry: the transaction's index, its result
 * code string, and the delivered amount as text.
 */
package com.melvirix.blockchain.common.data.rippledata.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meta {
    /**
     * A primitive int, so an absent TransactionIndex reads as 0.
     */
    @Expose
    @SerializedName("TransactionIndex")
    private int transactionIndex;

    @Expose
    @SerializedName("TransactionResult")
    private String transactionResult;

    /**
     * Kept as a String, so callers convert it before any numeric use.
     */
    @Expose
    @SerializedName("delivered_amount")
    private String deliveredAmount;

    /**
     * Sets nothing; every field starts at its Java default.
     */
    public Meta()
    {
    }

    public int getTransactionIndex() {
        return transactionIndex;
    }

    public void setTransactionIndex(int transactionIndex) {
        this.transactionIndex = transactionIndex;
    }

    public String getTransactionResult() {
        return transactionResult;
    }

    public void setTransactionResult(String transactionResult) {
        this.transactionResult = transactionResult;
    }

    public String getDeliveredAmount() {
        return deliveredAmount;
    }

    public void setDeliveredAmount(String deliveredAmount) {
        this.deliveredAmount = deliveredAmount;
    }
}
