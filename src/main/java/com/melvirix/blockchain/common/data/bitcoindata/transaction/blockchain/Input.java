package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One blockchain.info input. prev_out, the output it spends, has the same shape as an Out and is
 * null for a coinbase input.
 */
public class Input {

    @SerializedName("prev_out")
    @Expose
    private Out prevOut;

    public Out getPrevOut() {
        return prevOut;
    }
}
