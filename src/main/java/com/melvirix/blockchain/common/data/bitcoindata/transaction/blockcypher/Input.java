package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One BlockCypher input: its addresses and the value of the output it spends, in satoshi.
 */
public class Input {

    @SerializedName("addresses")
    @Expose
    private List<String> addresses = null;
    @SerializedName("output_value")
    @Expose
    private String outputValue;

    public List<String> getAddresses() {
        return addresses;
    }

    public String getOutputValue() {
        return outputValue;
    }
}
