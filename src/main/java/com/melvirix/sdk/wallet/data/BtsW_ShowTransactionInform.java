package com.melvirix.sdk.wallet.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the details of a transaction to show: account index, received and show flags, and
 * amount. It implements Parcelable so it can be passed between Android components. Every field has
 * a setter, and the parcel field order is int, byte, byte, string.
 */
public class BtsW_ShowTransactionInform implements Parcelable {

  int accountIndex;
  boolean isReceived;
  boolean isShow;
  String amount;

  public BtsW_ShowTransactionInform(int accountIndex, boolean isReceived, boolean isShow, String amount) {
    this.accountIndex = accountIndex;
    this.isReceived = isReceived;
    this.isShow = isShow;
    this.amount = amount;
  }

  public int getAccountIndex() {
    return accountIndex;
  }

  public void setAccountIndex(int accountIndex) {
    this.accountIndex = accountIndex;
  }

  public boolean isReceived() {
    return isReceived;
  }

  public void setReceived(boolean received) {
    isReceived = received;
  }

  public boolean isShow() {
    return isShow;
  }

  public void setShow(boolean show) {
    isShow = show;
  }

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.accountIndex);
    // Parcel has no boolean write in this code path, so each flag is stored as byte 1 for true and
    // 0 for false.
    dest.writeByte(this.isReceived ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    dest.writeString(this.amount);
  }

  /**
   * Reads the fields in writeToParcel's order; any nonzero byte counts as true, so a byte of 2
   * would also read back as true.
   */
  protected BtsW_ShowTransactionInform(Parcel in) {
    this.accountIndex = in.readInt();
    this.isReceived = in.readByte() != 0;
    this.isShow = in.readByte() != 0;
    this.amount = in.readString();
  }

  /**
   * Android finds this static field by the name CREATOR. createFromParcel calls the Parcel
   * constructor, and newArray makes typed arrays.
   */
  public static final Parcelable.Creator<BtsW_ShowTransactionInform> CREATOR = new Parcelable.Creator<BtsW_ShowTransactionInform>() {
    @Override
    public BtsW_ShowTransactionInform createFromParcel(Parcel source) {
      return new BtsW_ShowTransactionInform(source);
    }

    @Override
    public BtsW_ShowTransactionInform[] newArray(int size) {
      return new BtsW_ShowTransactionInform[size];
    }
  };
}
