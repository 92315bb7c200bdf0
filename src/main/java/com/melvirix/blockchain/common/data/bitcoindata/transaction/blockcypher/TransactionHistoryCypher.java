package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockcypher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A BlockCypher address reply (addrs/{address} and addrs/{address}/balance): the final balance in
 * satoshi and, for the full form, the transactions.
 */
public class TransactionHistoryCypher {

    @SerializedName("final_balance")
    @Expose
    private String finalBalance;
    @SerializedName("txs")
    @Expose
    private List<Tx> txs = null;

    public String getFinalBalance() {
        return finalBalance;
    }

    public List<Tx> getTxs() {
        return txs;
    }
}
