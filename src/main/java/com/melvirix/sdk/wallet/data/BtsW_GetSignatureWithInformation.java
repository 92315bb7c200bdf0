/*
 * Carries the inputs of a signature request (account index, balance, date, seed and transaction
 * message) and implements Parcelable so it can cross Android component boundaries. writeToParcel
 * and the Parcel constructor must keep the same field order, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.melvirix.sdk.wallet.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BtsW_GetSignatureWithInformation implements Parcelable {

  int accountIndex;
  String balance;
  String date;
  byte[] seed;
  byte[] txMessage;

  public BtsW_GetSignatureWithInformation(int accountIndex,
                                          String balance,
                                          String date,
                                          byte[] seed,
                                          byte[] txMessage) {
    this.accountIndex = accountIndex;
    this.balance = balance;
    this.date = date;
    this.seed = seed;
    this.txMessage = txMessage;
  }

  public int getAccountIndex() {
    return accountIndex;
  }

  public String getBalance() {
    return balance;
  }

  public String getDate() {
    return date;
  }

  public byte[] getSeed() {
    return seed;
  }

  public byte[] getTxMessage() {
    return txMessage;
  }

  @Override
  public int describeContents() {
    // Zero means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here is int, string, string, byte array, byte array; the Parcel constructor reads
    // the fields back in this order.
    dest.writeInt(this.accountIndex);
    dest.writeString(this.balance);
    dest.writeString(this.date);
    // A null array is written as a length of -1, and createByteArray then reads it back as null.
    dest.writeByteArray(this.seed);
    dest.writeByteArray(this.txMessage);
  }

  /**
   * Reads the fields back in writeToParcel's order; a reorder on either side would put values in
   * the wrong fields.
   */
  protected BtsW_GetSignatureWithInformation(Parcel in) {
    this.accountIndex = in.readInt();
    this.balance = in.readString();
    this.date = in.readString();
    this.seed = in.createByteArray();
    this.txMessage = in.createByteArray();
  }

  /**
   * Android looks up this static field by the name CREATOR to rebuild instances; newArray supplies
   * typed arrays of them.
   */
  public static final Parcelable.Creator<BtsW_GetSignatureWithInformation> CREATOR = new Parcelable.Creator<BtsW_GetSignatureWithInformation>() {
    @Override
    public BtsW_GetSignatureWithInformation createFromParcel(Parcel source) {
      return new BtsW_GetSignatureWithInformation(source);
    }

    @Override
    public BtsW_GetSignatureWithInformation[] newArray(int size) {
      return new BtsW_GetSignatureWithInformation[size];
    }
  };
}
