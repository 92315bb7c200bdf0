package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One blockchain.info output: its address (null for scripts without one) and value in satoshi.
 */
public class Out {

    @SerializedName("addr")
    @Expose
    private String addr;
    @SerializedName("value")
    @Expose
    private String value;

    public String getAddr() {
        return addr;
    }

    public String getValue() {
        return value;
    }
}
