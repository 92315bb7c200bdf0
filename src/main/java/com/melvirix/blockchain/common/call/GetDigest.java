/*
 * Request contract configured through setters for coin type, send data and a raw-typed
 * CommonListener, with getDigest returning a boolean.
 */
package com.melvirix.blockchain.common.call;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.enums.CoinType;

public interface GetDigest {
    void setCoinType(CoinType coinType);
    void setSendData(String sendData);
    void setListener(CommonListener listener);
    boolean getDigest();
}
