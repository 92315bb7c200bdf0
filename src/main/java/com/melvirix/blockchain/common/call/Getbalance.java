/*
 * Request contract configured through setters for address, contract address, coin type, decimal
 * count and a raw-typed CommonListener, with getBalance returning a boolean.
 */
package com.melvirix.blockchain.common.call;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.enums.CoinType;

public interface Getbalance {
    void setAddress(String address);
    void setContractAddrress(String contract);
    void setCoinType(CoinType coinType);
    void setDecimal(int num);
    void setListener(CommonListener listener);
    boolean getBalance();
}
