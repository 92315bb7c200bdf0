package com.melvirix.blockchain.common.data.ethereumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Send data for an Ethereum or ERC20 transfer, as JSON: {"from", "to", "amount", "gasPrice",
 * "gasLimit", "rsData", "hash", "decimal", "contractAddr"}. from is the 0x-prefixed checksummed
 * sender. amount is decimal text in ether (ETH) or token units (ERC20, scaled by decimal), gasPrice
 * is in gwei and gasLimit is a plain integer. For the send, rsData is the card's DER signature
 * (hex) and hash the digest it signed.
 */
public class EthHashData {

    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("gasPrice")
    @Expose
    private String gasPrice;
    @SerializedName("gasLimit")
    @Expose
    private String gasLimit;
    @SerializedName("rsData")
    @Expose
    private String rsData;
    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("decimal")
    @Expose
    private int decimal;
    @SerializedName("contractAddr")
    @Expose
    private String contractAddr;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGasPrice() {
        return gasPrice;
    }

    public void setGasPrice(String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public String getGasLimit() {
        return gasLimit;
    }

    public void setGasLimit(String gasLimit) {
        this.gasLimit = gasLimit;
    }

    public String getRsData() {
        return rsData;
    }

    public void setRsData(String rsData) {
        this.rsData = rsData;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public String getContractAddr() {
        return contractAddr;
    }

    public void setContractAddr(String contractAddr) {
        this.contractAddr = contractAddr;
    }

    /**
     * Rewrites to as 40 plain hex digits, without "0x". Anything else throws.
     */
    public void changeTo() throws Exception {
        to = toPlainHex(to);
    }

    /**
     * Rewrites contractAddr as 40 plain hex digits, without "0x". Anything else throws.
     */
    public void changeContractAddr() throws Exception {
        contractAddr = toPlainHex(contractAddr);
    }

    private static String toPlainHex(String address) throws Exception {
        if (address == null) {
            throw new Exception("Address is null");
        }

        String hex = address.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }

        if (!hex.matches("[0-9a-fA-F]{40}")) {
            throw new Exception("Invalid address : " + address);
        }

        return hex;
    }
}
