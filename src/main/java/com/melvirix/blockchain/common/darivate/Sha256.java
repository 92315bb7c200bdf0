package com.melvirix.blockchain.common.darivate;

import com.melvirix.blockchain.common.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 through the JDK. The digest comes back as hex text, not bytes.
 */
public class Sha256 {

    public String doFianl(byte[] data) {
        try {
            return Util.convertHexString(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
