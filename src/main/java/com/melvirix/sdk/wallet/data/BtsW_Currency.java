/*
 * Describes one currency entry: its id, enabled flag, display order, coin type bytes and shortened
 * symbol and name. The constructor shortens the symbol and name before storing them.
 */
package com.melvirix.sdk.wallet.data;

public class BtsW_Currency {

  int ccId;
  boolean enable;
  int order;
  byte[] coinType;
  String symbol;
  String name;

  public BtsW_Currency(int ccId, boolean enable, int order, byte[] coinType, String symbol, String name) {
    this.ccId = ccId;
    this.enable = enable;
    this.order = order;
    this.coinType = coinType;
    // Example: a symbol of "ABCDEFG" is stored as "ABCDE", and a name of "Ethereum Classic" as
    // "Ethereum C".
    this.symbol = cutString(symbol, 5);
    this.name = cutString(name, 10);
  }

  /**
   * Null passes through unchanged. Length is counted in UTF-16 char units, so a cut can split a
   * surrogate pair.
   */
  private String cutString(String name, int maxLength) {
    if (name != null && name.length() > maxLength)
      name = name.substring(0, maxLength);
    return name;
  }

  public int getCcId() {
    return ccId;
  }

  public boolean isEnable() {
    return enable;
  }

  public int getOrder() {
    return order;
  }

  /**
   * Returns the stored array itself, so changes made by the caller show in this object.
   */
  public byte[] getCoinType() {
    return coinType;
  }

  public String getSymbol() {
    return symbol;
  }

  public String getName() {
    return name;
  }
}
