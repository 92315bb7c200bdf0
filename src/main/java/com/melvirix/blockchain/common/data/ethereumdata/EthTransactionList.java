package com.melvirix.blockchain.common.data.ethereumdata;

import com.melvirix.blockchain.common.data.Transaction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An Etherscan txlist or tokentx reply; result holds the rows. A reply whose result is text (an
 * error or rate-limit notice) does not map onto this class.
 */
public class EthTransactionList {

    @SerializedName("result")
    @Expose
    private ArrayList<Transaction> result;

    public ArrayList<Transaction> getResult() {
        return result;
    }
}
