/*
 * Request contract configured through setters for address, contract address, coin type and a
 * raw-typed CommonListener, with getHistory returning a boolean.
 */
package com.melvirix.blockchain.common.call;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.enums.CoinType;

public interface GetHistory {
    void setAddress(String address);
    void setContractAddrress(String contract);
    void setCoinType(CoinType coinType);
    void setListener(CommonListener listener);
    boolean getHistory();
}
