/*
 * Gson fills one element of a rawaddr reply's txs array, reading hash, time, inputs and out by
 * their blockchain.info key names.
 */
package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One blockchain.info transaction. time is epoch seconds as text.
 */
public class Tx {

    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * inputs and out stay null, not empty, when their keys are missing from the reply.
     */
    @SerializedName("inputs")
    @Expose
    private List<Input> inputs = null;
    @SerializedName("out")
    @Expose
    private List<Out> out = null;

    public String getHash() {
        return hash;
    }

    public String getTime() {
        return time;
    }

    public List<Input> getInputs() {
        return inputs;
    }

    public List<Out> getOut() {
        return out;
    }
}
