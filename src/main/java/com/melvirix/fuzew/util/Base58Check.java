package com.melvirix.fuzew.util;

import com.melvirix.blockchain.common.darivate.Base58;
import com.melvirix.blockchain.common.util.Util;

import java.util.Arrays;

/**
 * Checks a Base58Check address (Bitcoin alphabet): its last 4 bytes must be the first 4 bytes of the double SHA-256
 * of the rest. The version byte is not checked, so any coin's address with a good checksum passes.
 */
public class Base58Check {
    private static final String BITCOIN_ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    public static boolean isValidAddress(String address) {
        byte[] decoded;

        try {
            // Base58 keeps one alphabet for every caller; the Ripple code may have left its own there.
            new Base58(BITCOIN_ALPHABET);
            decoded = Base58.decode(address);
        } catch (Exception e) {
            return false;
        }

        if (decoded.length <= 4) {
            return false;
        }

        byte[] body = Arrays.copyOfRange(decoded, 0, decoded.length - 4);
        byte[] checksum = Arrays.copyOfRange(Util.convertByteArray(Util.doubleSha256(Util.convertHexString(body))), 0, 4);

        return Arrays.equals(checksum, Arrays.copyOfRange(decoded, decoded.length - 4, decoded.length));
    }
}
