/*
 * Holds one wallet account as values fixed at construction: its identifiers, index, address,
 * balances and date. Only the exchange balance can be changed afterwards.
 */
package com.melvirix.sdk.wallet.data;

public class BtsW_Account {

  /**
   * The fields are package-private, so other classes in this package can read and write them
   * directly, without the getters.
   */
  int id;
  int ccId;
  int accountIndex;
  String address;
  String balance;
  String exChangeBalance;
  String date;

  public BtsW_Account(int id, int ccId, int accountIndex,
                      String address, String balance, String exChangeBalance, String date) {
    this.id = id;
    this.ccId = ccId;
    this.accountIndex = accountIndex;
    this.address = address;
    this.balance = balance;
    this.exChangeBalance = exChangeBalance;
    this.date = date;
  }

  public int getId() {
    return id;
  }

  public int getCcId() {
    return ccId;
  }

  public int getAccountIndex() {
    return accountIndex;
  }

  public String getAddress() {
    return address;
  }

  public String getBalance() {
    return balance;
  }

  public String getExChangeBalance() {
    return exChangeBalance;
  }

  public String getDate() {
    return date;
  }

  /**
   * Only the exchange balance has a setter; other fields change only through direct field access
   * within the package.
   */
  public void setExChangeBalance(String exchangeBalance) {
    this.exChangeBalance = exchangeBalance;
  }
}
