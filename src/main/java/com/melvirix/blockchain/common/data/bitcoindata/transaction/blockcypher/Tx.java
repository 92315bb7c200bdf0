/*
 * Gson fills one element of the txs array in a BlockCypher address reply, reading each field by
 * its BlockCypher key name; the inputs and outputs lists hold this package's Input and Output
 * rows.
 */
package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

/**
 * One BlockCypher transaction. received is ISO-8601 UTC text; fees is in satoshi.
 */
public class Tx {

    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("received")
    @Expose
    private String received;
    /**
     * Gson parses confirmations into a BigInteger, unlike fees, which stays as text.
     */
    @SerializedName("confirmations")
    @Expose
    private BigInteger confirmations;
    @SerializedName("fees")
    @Expose
    private String fees;
    /**
     * inputs and outputs stay null, not empty, when their keys are absent.
     */
    @SerializedName("inputs")
    @Expose
    private List<Input> inputs = null;
    @SerializedName("outputs")
    @Expose
    private List<Output> outputs = null;

    public String getHash() {
        return hash;
    }

    public String getReceived() {
        return received;
    }

    public BigInteger getConfirmations() {
        return confirmations;
    }

    public String getFees() {
        return fees;
    }

    public List<Input> getInputs() {
        return inputs;
    }

    public List<Output> getOutputs() {
        return outputs;
    }
}
