/*
 * Enumerates transaction directions with fixed codes 0 to 3.
 */
package com.melvirix.blockchain.common.enums;

public enum TRANSACTION_TYPE {
    TRANSACTION_TYPE_UNKNOWN(0),
    TRANSACTION_TYPE_SELF(1),
    TRANSACTION_TYPE_SEND(2),
    TRANSACTION_TYPE_RECEIVE(3);

    private int mType;

    TRANSACTION_TYPE(int type)
    {
        mType = type;
    }

    /**
     * Package-private, so only this package can read the code.
     */
    int getValue()
    {
        return mType;
    }
}
