package com.melvirix.blockchain.common.data.ethereumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An Etherscan proxy eth_getTransactionCount reply; result is the nonce, as 0x-prefixed hex.
 */
public class EthTransactionCount {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
