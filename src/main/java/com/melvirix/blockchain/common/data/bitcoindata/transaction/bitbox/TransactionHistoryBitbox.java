/*
 * Gson model of one page of an address's transaction history. It holds the txs list of Tx entries
 * for that page, the address in legacy and cash forms, and currentPage with pagesTotal for paging
 * through the rest. Every field is private with a plain getter and setter.
 */
package com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class TransactionHistoryBitbox {

    @SerializedName("pagesTotal")
    @Expose
    private BigInteger pagesTotal;
    /**
     * Stays null when the response has no txs key, so code iterating it needs a null check.
     */
    @SerializedName("txs")
    @Expose
    private List<Tx> txs = null;
    @SerializedName("legacyAddress")
    @Expose
    private String legacyAddress;
    @SerializedName("cashAddress")
    @Expose
    private String cashAddress;
    @SerializedName("currentPage")
    @Expose
    private BigInteger currentPage;

    public BigInteger getPagesTotal() {
        return pagesTotal;
    }

    public void setPagesTotal(BigInteger pagesTotal) {
        this.pagesTotal = pagesTotal;
    }

    public List<Tx> getTxs() {
        return txs;
    }

    public void setTxs(List<Tx> txs) {
        this.txs = txs;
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

    public BigInteger getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(BigInteger currentPage) {
        this.currentPage = currentPage;
    }
}
