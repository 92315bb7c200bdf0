package com.melvirix.blockchain.common.data;

import com.melvirix.blockchain.common.enums.TRANSACTION_TYPE;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One history entry for any coin. Gson fills it straight from an Etherscan result row, so the
 * mapped names are Etherscan's keys. timeStamp holds epoch seconds as text. value is the amount
 * in the unit the coin class stores (wei, satoshi, ...).
 */
public class Transaction {

    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;
    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("value")
    @Expose
    private String value;

    private TRANSACTION_TYPE type;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TRANSACTION_TYPE getType() {
        return type;
    }

    public void setType(TRANSACTION_TYPE type) {
        this.type = type;
    }

    /**
     * Sets the type from the account's side, with from and to already set: both ends the account
     * gives SELF, only from SEND, only to RECEIVE, neither UNKNOWN. Addresses are compared
     * ignoring case.
     */
    public void setType(String account) {
        boolean isFrom = account != null && account.equalsIgnoreCase(from);
        boolean isTo = account != null && account.equalsIgnoreCase(to);

        if (isFrom && isTo) {
            type = TRANSACTION_TYPE.TRANSACTION_TYPE_SELF;
        } else if (isFrom) {
            type = TRANSACTION_TYPE.TRANSACTION_TYPE_SEND;
        } else if (isTo) {
            type = TRANSACTION_TYPE.TRANSACTION_TYPE_RECEIVE;
        } else {
            type = TRANSACTION_TYPE.TRANSACTION_TYPE_UNKNOWN;
        }
    }
}
