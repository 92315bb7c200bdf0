package com.melvirix.blockchain.common.darivate.keccak;

import org.spongycastle.crypto.digests.KeccakDigest;

/**
 * Keccak-256 with the original Keccak padding, as Ethereum uses it (not the FIPS SHA3-256).
 * Spongy Castle does the hashing.
 */
public class Keccak256 {

    private final KeccakDigest mDigest = new KeccakDigest(256);

    public void update(byte[] data) {
        mDigest.update(data, 0, data.length);
    }

    /**
     * Returns the 32-byte hash of everything given to update, and starts over.
     */
    public byte[] digest() {
        byte[] out = new byte[32];
        mDigest.doFinal(out, 0);
        return out;
    }
}
