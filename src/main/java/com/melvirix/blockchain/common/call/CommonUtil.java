/*
 * Request contract configured through setters for address, sub flag, amount, gas, key, index and a
 * listener, with three boolean-returning fee and unspent-output queries, two keyed by CoinType.
 */
package com.melvirix.blockchain.common.call;

import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.enums.CoinType;

public interface CommonUtil {

    void setAddress(String address);
    void setSub(boolean isSub);
    void setAmount(String amount);
    void setGasLimit(String gasLimit);
    void setGasPrice(String price);
    /**
     * Raw CommonListener type, so the success value's type is not checked at compile time.
     */
    void setListener(CommonListener listener);
    void setPublicKey(String key);
    void setIndex(int index);
    boolean getCoinAverageFee(CoinType coinType);
    boolean getCoinUnSpent(CoinType coinType);
    boolean getEthereumFee();
}
