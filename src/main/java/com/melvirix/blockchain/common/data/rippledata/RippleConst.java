/*
 * Shared Ripple constants: amounts in drops, a seconds offset, and error codes.
 */
package com.melvirix.blockchain.common.data.rippledata;

import java.math.BigInteger;

public class RippleConst
{
    public static final int T_2000_01_01 = 946684800;

    /**
     * From the two comments here, 1 xrp is 1,000,000 drops: 20000000 drops is 20 xrp and 12 drops
     * is 0.000012 xrp.
     */
    public static final BigInteger MIN_DROPS = BigInteger.valueOf(20000000L);  // 20 xrp
    public static final BigInteger DEFAULT_FEE = BigInteger.valueOf(12L);      // 0.000012 xrp ( 기본 수수료 )

    /**
     * Error codes run 1 to 6, each distinct.
     */
    public static final int RIPPLE_ERROR_GET_ACCOUNTS = 1;
    public static final int RIPPLE_ERROR_VALIDATION_INVALID_ACCOUNT = 2;
    public static final int RIPPLE_ERROR_VALIDATION_BALANCE_ACCOUNT = 3;
    public static final int RIPPLE_ERROR_VALIDATION_BALANCE_DESTINATION = 4;
    public static final int RIPPLE_ERROR_VALIDATION_DISALLOWXRP = 5;
    public static final int RIPPLE_ERROR_VALIDATION_REQUIREDESTINATION_TAG = 6;
}
