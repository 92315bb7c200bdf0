/*
 * Holds one transaction-reference entry of an address listing as Gson maps it from JSON, matched
 * by the snake_case names in each @SerializedName; fields are public and each getter returns its
 * field with no conversion.
 */
package com.melvirix.blockchain.common.data.bitcoindata.unspent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Txref {

    @SerializedName("tx_hash")
    @Expose
    public String txHash;
    @SerializedName("block_height")
    @Expose
    public String blockHeight;
    @SerializedName("tx_input_n")
    @Expose
    public String txInputN;
    @SerializedName("tx_output_n")
    @Expose
    public String txOutputN;
    /**
     * Amounts, heights and balances stay as strings, so any arithmetic needs the caller to parse
     * them first.
     */
    @SerializedName("value")
    @Expose
    public String value;
    @SerializedName("ref_balance")
    @Expose
    public String refBalance;
    /**
     * Boolean and Integer are boxed, so a key missing from the JSON leaves null rather than false
     * or 0.
     */
    @SerializedName("spent")
    @Expose
    public Boolean spent;
    @SerializedName("confirmations")
    @Expose
    public Integer confirmations;
    @SerializedName("confirmed")
    @Expose
    public String confirmed;
    @SerializedName("double_spend")
    @Expose
    public Boolean doubleSpend;

    public String getTxHash() {
        return txHash;
    }

    public String getBlockHeight() {
        return blockHeight;
    }

    public String getTxInputN() {
        return txInputN;
    }

    public String getTxOutputN() {
        return txOutputN;
    }

    public String getValue() {
        return value;
    }

    public String getRefBalance() {
        return refBalance;
    }

    public Boolean getSpent() {
        return spent;
    }

    public Integer getConfirmations() {
        return confirmations;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public Boolean getDoubleSpend() {
        return doubleSpend;
    }

}
