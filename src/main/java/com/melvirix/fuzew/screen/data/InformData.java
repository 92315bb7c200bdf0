/*
 * Carries the fields of one transaction between Android components as a Parcelable: accounts,
 * addresses, amount, gas and fee settings, signing inputs and a formatted date. The eight-argument
 * constructor fills the core fields and creates empty signature lists; the rest are set later
 * through setters. writeToParcel and the Parcel constructor must stay in lockstep. They write and
 * read the same twenty fields in the same order with matching types, so a change to one must be
 * mirrored in the other.
 */
package com.melvirix.fuzew.screen.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InformData implements Parcelable {
    private String jsonData;
    private int accountId;
    private int ccId;
    private int platformId;
    private int decimal;
    private long destinationTag;
    private String contractAddress;
    private String from;
    private String to;
    private String amount;
    private String gasLimit;
    private String gasPrice;
    private String publicKey;
    private int index;
    private String fees;
    private boolean isFast;
    private boolean isDestinationTag;
    private ArrayList<String> sigSources;
    private ArrayList<String> signatures;
    private String date;

    /**
     * Leaves every field at its default, including null signature lists, unlike the eight-argument
     * constructor.
     */
    public InformData() {

    }

    public InformData(final int accountId, final int ccId, final int platformId, final String from, final String to, final String amount, final int decimal, long date) {
        this.accountId = accountId;
        this.ccId = ccId;
        this.platformId = platformId;
        this.from = from;
        this.to = to;
        this.amount = amount;
        this.decimal = decimal;
        // SimpleDateFormat.format treats the long as epoch milliseconds and renders it in the
        // device's default time zone; for example, 0 in a UTC zone gives "01.01.1970". Only this
        // string is kept, so the time of day is lost.
        this.date = new SimpleDateFormat("MM.dd.yyyy").format(date);
        // Both lists start empty rather than null, so callers can add to them through the getters
        // right away.
        this.sigSources = new ArrayList<String>();
        this.signatures = new ArrayList<String>();
    }

    public int getAccountId() {
        return this.accountId;
    }

    public int getCcId() {
        return this.ccId;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getGasLimit() {
        return this.gasLimit;
    }

    public String getGasPrice() {
        return this.gasPrice;
    }

    public void setCcId(final int ccId) {
        this.ccId = ccId;
    }

    public void setGasLimit(final String gasLimit) {
        this.gasLimit = gasLimit;
    }

    public void setGasPrice(final String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getFees() {
        return this.fees;
    }

    public boolean isFast() {
        return this.isFast;
    }

    public void setFast(boolean fast) {
        this.isFast = fast;
    }

    public ArrayList<String> getSigSources() {
        return this.sigSources;
    }

    public void setSigSources(ArrayList<String> src) {
        this.sigSources = src;
    }

    /**
     * Returns the live list and there is no setter, so signatures are added by changing the
     * returned list.
     */
    public ArrayList<String> getSignatures() {
        return this.signatures;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getDate() {
        return date;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPlatformId() {
        return this.platformId;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public void setContractAddress(final String address) {
        this.contractAddress = address;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public boolean isDestinationTag() {
        return isDestinationTag;
    }

    /**
     * Two overloads share this name: the boolean one sets the flag and the long one sets the tag
     * value. An int argument such as 5 widens to long and lands in the value overload, leaving the
     * flag unchanged.
     */
    public void setDestinationTag(boolean destinationTag) {
        isDestinationTag = destinationTag;
    }

    public long getDestinationTag() {
        return destinationTag;
    }

    public void setDestinationTag(long destinationTag) {
        this.destinationTag = destinationTag;
    }

    //Parcelable
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountId);
        dest.writeInt(ccId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(amount);
        dest.writeString(gasLimit);
        dest.writeString(gasPrice);
        dest.writeString(publicKey);
        dest.writeInt(index);
        dest.writeString(fees);

        // Flags travel as a single byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte((byte) (isFast ? 1 : 0));

        // A null list is written as a -1 count, and createStringArrayList reads that back as null,
        // so null lists from the no-argument constructor survive the round trip.
        dest.writeStringList(sigSources);
        dest.writeStringList(signatures);
        dest.writeString(jsonData);
        dest.writeString(date);
        dest.writeInt(platformId);
        dest.writeString(contractAddress);
        dest.writeInt(decimal);
        dest.writeByte((byte) (isDestinationTag ? 1 : 0));
        dest.writeLong(destinationTag);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Swapping two reads of the same
     * type would load one field's value into another, and a mismatched type would shift every
     * later read.
     */
    protected InformData(Parcel in) {
        accountId = in.readInt();
        ccId = in.readInt();
        from = in.readString();
        to = in.readString();
        amount = in.readString();
        gasLimit = in.readString();
        gasPrice = in.readString();
        publicKey = in.readString();
        index = in.readInt();
        fees = in.readString();
        isFast = in.readByte() != 0;
        sigSources = in.createStringArrayList();
        signatures = in.createStringArrayList();
        jsonData = in.readString();
        date = in.readString();
        platformId = in.readInt();
        contractAddress = in.readString();
        decimal = in.readInt();
        isDestinationTag = in.readByte() != 0;
        destinationTag = in.readLong();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<InformData> CREATOR = new Creator<InformData>() {
        @Override
        public InformData createFromParcel(Parcel in) {
            return new InformData(in);
        }

        @Override
        public InformData[] newArray(int size) {
            return new InformData[size];
        }
    };
}
