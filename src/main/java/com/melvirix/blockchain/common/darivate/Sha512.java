package com.melvirix.blockchain.common.darivate;

import com.melvirix.blockchain.common.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-512 through the JDK. The digest comes back as 128 hex characters; the first 64 are the
 * SHA-512Half that Ripple signs.
 */
public class Sha512 {

    public String doFianl(byte[] data) {
        try {
            return Util.convertHexString(MessageDigest.getInstance("SHA-512").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
