/*
 * Describes one unspent output for Gson: the transaction id and output index that locate it, its
 * value in two forms, and confirmation and timestamp counts; getters and setters do no checking.
 */
package com.melvirix.blockchain.common.data.bitcoindata.unspent.bitbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Utxo {
    @SerializedName("txid")
    @Expose
    private String txid;

    /**
     * A primitive int, so a missing vout reads as 0, the same as a real first output.
     */
    @SerializedName("vout")
    @Expose
    private int vout;

    /**
     * BigDecimal keeps the decimal amount exact, while satoshis holds a whole number, so neither
     * loses precision as a double would.
     */
    @SerializedName("amount")
    @Expose
    private BigDecimal amount;

    @SerializedName("satoshis")
    @Expose
    private BigInteger satoshis;

    /**
     * Boxed BigInteger, so absent confirmations or ts stay null rather than 0.
     */
    @SerializedName("confirmations")
    @Expose
    private BigInteger confirmations;

    @SerializedName("ts")
    @Expose
    private BigInteger ts;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public int getVout() {
        return vout;
    }

    public void setVout(int vout) {
        this.vout = vout;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigInteger getSatoshis() {
        return satoshis;
    }

    public void setSatoshis(BigInteger satoshis) {
        this.satoshis = satoshis;
    }

    public BigInteger getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(BigInteger confirmations) {
        this.confirmations = confirmations;
    }

    public BigInteger getTs() {
        return ts;
    }

    public void setTs(BigInteger ts) {
        this.ts = ts;
    }
}
