/*
 * Request contract configured through setters for coin type, public key, index and a raw-typed
 * CommonListener, with getAccount returning a boolean.
 */
package com.melvirix.blockchain.common.call;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.enums.CoinType;

public interface GetAccount {
    void setCoinType(CoinType coinType);
    void setPublicKey(String publicKey);
    void setListener(CommonListener listener);
    void setIndex(int index);
    boolean getAccount();
}
