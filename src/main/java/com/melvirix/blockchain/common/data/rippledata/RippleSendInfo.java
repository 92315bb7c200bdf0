package com.melvirix.blockchain.common.data.rippledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send data for an XRP payment, as JSON: {"from", "to", "amount", "fees", "publicKey", "index",
 * "isDestinationTag", "destinationTag", "signatures"}. The names are those of the app's
 * InformData, so its Gson form fits. amount is decimal text in XRP, fees is in drops, publicKey is
 * the account's extended public key (hex of the compressed key and chain code) and index its child
 * index. For the send, signatures holds the card's DER signature (hex) first.
 */
public class RippleSendInfo {

    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("fees")
    @Expose
    private String fees;
    @SerializedName("publicKey")
    @Expose
    private String publicKey;
    @SerializedName("index")
    @Expose
    private int index;
    @SerializedName("isDestinationTag")
    @Expose
    private boolean isDestinationTag;
    @SerializedName("destinationTag")
    @Expose
    private long destinationTag;
    @SerializedName("signatures")
    @Expose
    private ArrayList<String> signatures;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getAmount() {
        return amount;
    }

    public String getFees() {
        return fees;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getIndex() {
        return index;
    }

    public boolean isDestinationTag() {
        return isDestinationTag;
    }

    public long getDestinationTag() {
        return destinationTag;
    }

    public ArrayList<String> getSignatures() {
        return signatures;
    }
}
