/*
 * Computes HMAC-SHA-512 from one SHA-512 digest and one 256-byte pad buffer, both held in static
 * fields. Every caller shares this state, so only one computation may run at a time. Calls go in
 * the order init, setKey, reset, any updates, then doFinal. setKey fills the inner pad at 0..127
 * and the outer pad at 128..255; reset starts the inner hash; doFinal closes it and then hashes
 * the outer pad with the inner digest.
 */
package com.melvirix.blockchain.common.darivate;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class HmacSha512 {

    private static MessageDigest md;
    static byte[] hmacBuff;
    static short dkLen = 64;
    private static final byte HMAC_IPAD = 0x36;
    private static final byte HMAC_OPAD = 0x5c;
    private static final short HMAC_BLOCK_SIZE = 128;
    private static final short IPADOff = 0;
    private static final short OPADOff = 128;

    public static void reset() {

        md.reset();
        md.update(hmacBuff, IPADOff, HMAC_BLOCK_SIZE);
    }

    public static void update(byte[] inBuff, short inOffset, short inLength) {

        md.update(inBuff, inOffset, inLength);
    }

    /**
     * Writes 64 bytes at outOffset and returns that count, or 0 after a DigestException; inBuff
     * and outBuff may be the same array.
     */
    public static short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        short outLength;
        try {

            md.update(inBuff, inOffset, inLength);
            outLength = (short) md.digest(outBuff, outOffset, dkLen);

            md.reset();

            md.update(hmacBuff, OPADOff, HMAC_BLOCK_SIZE);
            md.update(outBuff, outOffset, dkLen);
            outLength = (short) md.digest(outBuff, outOffset, dkLen);
        } catch (DigestException e) {
            e.printStackTrace();
            outLength = 0;
        }
        return outLength;
    }

    /**
     * A key over 128 bytes is first replaced by its SHA-512 digest, written back into keyBuff
     * itself, and keyLength becomes 64. A shorter key leaves bare pad bytes past its end.
     */
    public static void setKey(byte[] keyBuff, short keyOffset, short keyLength) {

        if (keyLength > HMAC_BLOCK_SIZE) {

            md.reset();
            md.update(keyBuff, keyOffset, keyLength);
            try {
                keyLength = (short) md.digest(keyBuff, keyOffset, dkLen);
            } catch (DigestException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < HMAC_BLOCK_SIZE; i++) {
            if (i >= keyLength) {
                hmacBuff[(short) (IPADOff + i)] = HMAC_IPAD;
                hmacBuff[(short) (OPADOff + i)] = HMAC_OPAD;
            } else {
                hmacBuff[(short) (IPADOff + i)] = (byte) (keyBuff[(short) (keyOffset + i)] ^ HMAC_IPAD);
                hmacBuff[(short) (OPADOff + i)] = (byte) (keyBuff[(short) (keyOffset + i)] ^ HMAC_OPAD);
            }
        }
    }

    public static void init() {

        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            return;
        }
        hmacBuff = new byte[HMAC_BLOCK_SIZE * 2];
        md.reset();
        Arrays.fill(hmacBuff, (short) 0, (short) (IPADOff + HMAC_BLOCK_SIZE * 2), (byte) 0);
    }
}
