/*
 * Gson maps a blockchain.info rawaddr reply onto this class and keeps only the txs array, ignoring
 * the reply's other keys.
 */
package com.melvirix.blockchain.common.data.bitcoindata.transaction.blockchain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A blockchain.info rawaddr reply: the address's transactions.
 */
public class TransactionHistoryChain {

    /**
     * Stays null, not empty, when the reply has no txs key.
     */
    @SerializedName("txs")
    @Expose
    private List<Tx> txs = null;

    public List<Tx> getTxs() {
        return txs;
    }
}
