package com.melvirix.blockchain.common.data.bitcoindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Send data for a Bitcoin-family digest, as JSON: {"from", "to", "amount", "fees",
 * "preference"}. amount is in satoshi. fees is optional: a total fee in satoshi for the BlockCypher
 * skeleton, a per-byte rate for Bitcoin Cash. preference is optional: "high", "medium" or "low".
 */
public class BtcSendInfo {

    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("fees")
    @Expose
    private String fees;
    @SerializedName("preference")
    @Expose
    private TxJson.Builder.EnumPreference preference;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public TxJson.Builder.EnumPreference getPreference() {
        return preference;
    }

    public void setPreference(TxJson.Builder.EnumPreference preference) {
        this.preference = preference;
    }
}
