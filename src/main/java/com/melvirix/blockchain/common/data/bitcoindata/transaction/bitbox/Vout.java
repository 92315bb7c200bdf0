package com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * One output of a BitBox transaction: the value in BCH and the addresses of its script.
 */
public class Vout {

    @SerializedName("value")
    @Expose
    private BigDecimal value;
    @SerializedName("scriptPubKey")
    @Expose
    private ScriptPubKey scriptPubKey;

    public BigDecimal getValue() {
        return value;
    }

    public ScriptPubKey getScriptPubKey() {
        return scriptPubKey;
    }

    /**
     * addresses stays null for scripts without an address (OP_RETURN, for one).
     */
    public static class ScriptPubKey {

        @SerializedName("addresses")
        @Expose
        private List<String> addresses = null;

        public List<String> getAddresses() {
            return addresses;
        }
    }
}
