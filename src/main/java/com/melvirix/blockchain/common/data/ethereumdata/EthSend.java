package com.melvirix.blockchain.common.data.ethereumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An Etherscan proxy eth_sendRawTransaction reply; result is the transaction hash, or null when the reply carries an error instead.
 */
public class EthSend {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
