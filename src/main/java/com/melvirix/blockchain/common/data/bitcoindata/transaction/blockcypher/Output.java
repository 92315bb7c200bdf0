/*
 * Gson fills one element of a BlockCypher transaction's outputs array, reading the addresses and
 * value keys.
 */
package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One BlockCypher output: its addresses and value in satoshi.
 */
public class Output {

    /**
     * Stays null, not empty, when the key is absent from the reply.
     */
    @SerializedName("addresses")
    @Expose
    private List<String> addresses = null;
    @SerializedName("value")
    @Expose
    private String value;

    public List<String> getAddresses() {
        return addresses;
    }

    public String getValue() {
        return value;
    }
}
