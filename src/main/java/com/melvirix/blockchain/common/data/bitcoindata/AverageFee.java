/*
 * Gson model of a chain-status and fee response, with two per-byte fee values derived from the
 * per-kilobyte fields. getHighFee and getMediumFee convert their matching per-kilobyte value when
 * it is positive and cache the result in highFee or mediumFee, so reading them can change those
 * fields. The other methods only read or write one field each.
 */
package com.melvirix.blockchain.common.data.bitcoindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AverageFee {
    @SerializedName(value="fast")
    public double highFee = 2.0;
    @SerializedName(value="standard")
    public double mediumFee = 1.0;

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("height")
    public String height;
    @Expose
    @SerializedName("hash")
    public String hash;
    @Expose
    @SerializedName("time")
    public String time;
    @Expose
    @SerializedName("latest_url")
    public String latestUrl;
    @Expose
    @SerializedName("previous_hash")
    public String previousHash;
    @Expose
    @SerializedName("previous_url")
    public String previousUrl;
    @Expose
    @SerializedName("peer_count")
    public Integer peerCount;
    @Expose
    @SerializedName("unconfirmed_count")
    public Integer unconfirmedCount;
    @Expose
    @SerializedName("last_fork_height")
    public String lastForkHeight;
    @Expose
    @SerializedName("last_fork_hash")
    public String lastForkHash;
    @Expose
    @SerializedName("high_fee_per_kb")
    public long highFeePerKb;
    @Expose
    @SerializedName("medium_fee_per_kb")
    public long mediumFeePerKb;
    @Expose
    @SerializedName("low_fee_per_kb")
    public long lowFeePerKb;

    public String getName() {
        return name;
    }

    public String getHeight() {
        return height;
    }

    public String getHash() {
        return hash;
    }

    public String getTime() {
        return time;
    }

    public String getLatestUrl() {
        return latestUrl;
    }

    public String getPreviousHash() {
        return previousHash;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    public Integer getPeerCount() {
        return peerCount;
    }

    public Integer getUnconfirmedCount() {
        return unconfirmedCount;
    }

    public String getLastForkHeight() {
        return lastForkHeight;
    }

    public String getLastForkHash() {
        return lastForkHash;
    }

    public double getHighFee() {
        // Float division by 1000 with a floor of 1: 25000 gives 25.0, and 500 gives 0.5, which is
        // raised to 1. A non-positive value keeps the previous highFee, including one cached by an
        // earlier call.
        if(this.highFeePerKb > 0) highFee = (highFeePerKb/1000F) < 1 ? 1 : highFeePerKb/1000F;
        return  highFee;
    }

    public double getMediumFee() {
        // Same rule as getHighFee, so 1500 becomes 1.5.
        if(this.mediumFeePerKb > 0)mediumFee = (mediumFeePerKb/1000F) < 1 ? 1 : mediumFeePerKb/1000F;
        return mediumFee;
    }

    public void setHighFeePerKb(long feePerKb) {
        this.highFeePerKb = feePerKb;
    }

    public void setLowFeePerKb(long feePerKb) {
        this.lowFeePerKb = feePerKb;
    }

    public void setMediumFeePerKb(long feePerKb) {
        this.mediumFeePerKb = feePerKb;
    }

}
