/*
 * Gson model of one transaction in a history page: its id, version and locktime, the vin and vout
 * lists, block placement, confirmations, times, size, and the input, output and fee totals.
 * Whole-number fields use BigInteger and amount fields use BigDecimal. This way values of any size
 * parse without overflow, and decimal amounts keep their exact digits instead of passing through
 * double. All members are plain getters and setters with no derived state.
 */
package com.melvirix.blockchain.common.data.bitcoindata.transaction.bitbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class Tx {

    @SerializedName("txid")
    @Expose
    private String txid;
    @SerializedName("version")
    @Expose
    private BigInteger version;
    @SerializedName("locktime")
    @Expose
    private BigInteger locktime;
    /**
     * The default null stays when the JSON omits the key, because Gson sets a list only when vin
     * is present; the same holds for vout.
     */
    @SerializedName("vin")
    @Expose
    private List<Vin> vin = null;
    @SerializedName("vout")
    @Expose
    private List<Vout> vout = null;
    @SerializedName("blockhash")
    @Expose
    private String blockhash;
    /**
     * Wrapper types rather than primitives, so a missing or JSON-null value reads back as null
     * instead of 0.
     */
    @SerializedName("blockheight")
    @Expose
    private BigInteger blockheight;
    @SerializedName("confirmations")
    @Expose
    private BigInteger confirmations;
    @SerializedName("time")
    @Expose
    private BigInteger time;
    @SerializedName("blocktime")
    @Expose
    private BigInteger blocktime;
    /**
     * BigDecimal keeps the amount exactly as written, so 0.00012345 stays 0.00012345. Compare such
     * values with compareTo, because equals also checks scale (1.0 versus 1.00).
     */
    @SerializedName("valueOut")
    @Expose
    private BigDecimal valueOut;
    @SerializedName("size")
    @Expose
    private BigInteger size;
    @SerializedName("valueIn")
    @Expose
    private BigDecimal valueIn;
    /**
     * Read straight from the response; nothing here checks it against valueIn minus valueOut.
     */
    @SerializedName("fees")
    @Expose
    private BigDecimal fees;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public BigInteger getVersion() {
        return version;
    }

    public void setVersion(BigInteger version) {
        this.version = version;
    }

    public BigInteger getLocktime() {
        return locktime;
    }

    public void setLocktime(BigInteger locktime) {
        this.locktime = locktime;
    }

    public List<Vin> getVin() {
        return vin;
    }

    public void setVin(List<Vin> vin) {
        this.vin = vin;
    }

    public List<Vout> getVout() {
        return vout;
    }

    public void setVout(List<Vout> vout) {
        this.vout = vout;
    }

    public String getBlockhash() {
        return blockhash;
    }

    public void setBlockhash(String blockhash) {
        this.blockhash = blockhash;
    }

    public BigInteger getBlockheight() {
        return blockheight;
    }

    public void setBlockheight(BigInteger blockheight) {
        this.blockheight = blockheight;
    }

    public BigInteger getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(BigInteger confirmations) {
        this.confirmations = confirmations;
    }

    public BigInteger getTime() {
        return time;
    }

    public void setTime(BigInteger time) {
        this.time = time;
    }

    public BigInteger getBlocktime() {
        return blocktime;
    }

    public void setBlocktime(BigInteger blocktime) {
        this.blocktime = blocktime;
    }

    public BigDecimal getValueOut() {
        return valueOut;
    }

    public void setValueOut(BigDecimal valueOut) {
        this.valueOut = valueOut;
    }

    public BigInteger getSize() {
        return size;
    }

    public void setSize(BigInteger size) {
        this.size = size;
    }

    public BigDecimal getValueIn() {
        return valueIn;
    }

    public void setValueIn(BigDecimal valueIn) {
        this.valueIn = valueIn;
    }

    public BigDecimal getFees() {
        return fees;
    }

    public void setFees(BigDecimal fees) {
        this.fees = fees;
    }
}
