package com.melvirix.blockchain.common.data.bitcoindata.unspent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A blockchain.info unspent reply: {"unspent_outputs":[{"tx_hash_big_endian", "tx_output_n",
 * "value"}]}. unspentOutputs stays null when absent.
 */
public class UnSpentFromChain {

    @SerializedName("unspent_outputs")
    @Expose
    private List<UnspentOutput> unspentOutputs = null;

    public List<UnspentOutput> getUnspentOutputs() {
        return unspentOutputs;
    }

    /**
     * value is in satoshi. tx_hash_big_endian is the txid in the byte order explorers show.
     */
    public static class UnspentOutput {

        @SerializedName("tx_hash_big_endian")
        @Expose
        private String txHashBigEndian;
        @SerializedName("tx_output_n")
        @Expose
        private Integer txOutputN;
        @SerializedName("value")
        @Expose
        private String value;

        public String getTxHashBigEndian() {
            return txHashBigEndian;
        }

        public Integer getTxOutputN() {
            return txOutputN;
        }

        public String getValue() {
            return value;
        }
    }
}
