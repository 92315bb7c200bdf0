package com.melvirix.blockchain.common.darivate;

import org.spongycastle.crypto.digests.RIPEMD160Digest;

/**
 * RIPEMD-160 through Spongy Castle, which web3j's crypto brings along.
 */
public class Ripemd160 {

    /**
     * Returns the 20-byte digest of data.
     */
    public byte[] getHash(byte[] data) {
        RIPEMD160Digest digest = new RIPEMD160Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
