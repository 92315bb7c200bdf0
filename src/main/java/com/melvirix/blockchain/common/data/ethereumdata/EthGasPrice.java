package com.melvirix.blockchain.common.data.ethereumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An Etherscan proxy eth_gasPrice reply; result is the price in wei, as 0x-prefixed hex.
 */
public class EthGasPrice {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
