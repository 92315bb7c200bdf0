/*
 * Gson target for an unspent-outputs reply naming one address in two forms, its scriptPubKey, and
 * a list of Utxo entries; private fields with getters and setters let code build or change an
 * instance by hand as well as from JSON.
 */
package com.melvirix.blockchain.common.data.bitcoindata.unspent.bitbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnSpentFromBitbox {
    @SerializedName("legacyAddress")
    @Expose
    private String legacyAddress;

    @SerializedName("cashAddress")
    @Expose
    private String cashAddress;

    @SerializedName("scriptPubKey")
    @Expose
    private String scriptPubKey;

    /**
     * Null until set or filled from a utxos array, so check before iterating.
     */
    @SerializedName("utxos")
    @Expose
    private List<Utxo> utxos = null;

    public List<Utxo> getUtxos() {
        return utxos;
    }

    public void setUtxos(List<Utxo> utxos) {
        this.utxos = utxos;
    }

    public String getLegacyAddress() {
        return legacyAddress;
    }

    public void setLegacyAddress(String legacyAddress) {
        this.legacyAddress = legacyAddress;
    }

    public String getCashAddress() {
        return cashAddress;
    }

    public void setCashAddress(String cashAddress) {
        this.cashAddress = cashAddress;
    }

    public String getScriptPubKey() {
        return scriptPubKey;
    }

    public void setScriptPubKey(String scriptPubKey) {
        this.scriptPubKey = scriptPubKey;
    }
}
