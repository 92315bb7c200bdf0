package com.melvirix.fuzew.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvirix.blockchain.ripple.derivate.XrpAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The send form's address check for BTC, LTC, DOGE and DASH. */
@RunWith(RobolectricTestRunner.class)
public class Base58CheckTest {

    @Test
    public void acceptsOnlyAddressesWhoseChecksumHolds() {
        XrpAccount.base58Encode(new byte[]{1});  // leaves the Ripple alphabet in Base58, as an XRP account does
        assertTrue(Base58Check.isValidAddress("1JQheacLPdM5ySCkrZkV66G2ApAXe1mqLj"));
        assertTrue(Base58Check.isValidAddress("LcdeunvAUHb9EEtv2hjnN7KnP2Xoj12SsS"));
        assertFalse(Base58Check.isValidAddress("1JQheacLPdM5ySCkrZkV66G2ApAXe1mqLk"));  // a typo in the last character
        assertFalse(Base58Check.isValidAddress("1JQheacLPdM5ySCkrZkV66G2ApAXe1mqL0"));  // not Base58
        assertFalse(Base58Check.isValidAddress("1111"));
    }
}
