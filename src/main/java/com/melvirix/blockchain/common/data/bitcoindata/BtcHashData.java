package com.melvirix.blockchain.common.data.bitcoindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send data for a signed Bitcoin-family transaction, as JSON: {"publicKey", "index", "txJson",
 * "arrSignature"}. publicKey is the account's extended public key (hex of the compressed key and
 * chain code) and index its child index. txJson is the skeleton the digests came from, and
 * arrSignature holds one DER signature (hex) per input, in input order.
 */
public class BtcHashData {

    @SerializedName("publicKey")
    @Expose
    private String publicKey;
    @SerializedName("index")
    @Expose
    private int index;
    @SerializedName("txJson")
    @Expose
    private TxJson txJson;
    @SerializedName("arrSignature")
    @Expose
    private ArrayList<String> arrSignature;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TxJson getTxJson() {
        return txJson;
    }

    public void setTxJson(TxJson txJson) {
        this.txJson = txJson;
    }

    public ArrayList<String> getArrSignature() {
        return arrSignature;
    }

    public void setArrSignature(ArrayList<String> arrSignature) {
        this.arrSignature = arrSignature;
    }
}
