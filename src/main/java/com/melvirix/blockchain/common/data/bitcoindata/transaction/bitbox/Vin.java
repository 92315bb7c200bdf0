package com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

/**
 * One input of a BitBox transaction: the spending address (legacy form) and the value spent, in
 * satoshi.
 */
public class Vin {

    @SerializedName("addr")
    @Expose
    private String addr;
    @SerializedName("valueSat")
    @Expose
    private BigInteger valueSat;

    public String getAddr() {
        return addr;
    }

    public BigInteger getValueSat() {
        return valueSat;
    }
}
