package com.melvirix.blockchain.common.data.ethereumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An Etherscan balance reply; result is the balance in wei, as decimal text.
 */
public class EthBalance {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
