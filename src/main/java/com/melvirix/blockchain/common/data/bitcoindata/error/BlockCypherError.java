package com.melvirix.blockchain.common.data.bitcoindata.error;

import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A BlockCypher error body: {"errors":[{"error":"..."}]}. errors stays null when absent.
 */
public class BlockCypherError {

    @SerializedName("errors")
    @Expose
    private List<TxJson.Error> errors = null;

    public List<TxJson.Error> getErrors() {
        return errors;
    }
}
