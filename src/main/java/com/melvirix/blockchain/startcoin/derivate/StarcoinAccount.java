/*
 * Derives a Base58 address from a hex public key and a child index in the same steps as
 * XrpAccount.get. It differs only in using the standard Base58 alphabet held in LITECOIN_ALPHABET
 * and a version byte chosen by the mainnet flag. getChildKey returns only the derived 33-byte key
 * as hex. Both methods return null when Derivate.get returns null.
 */
package com.melvirix.blockchain.startcoin.derivate;

import com.melvirix.blockchain.common.darivate.Base58;
import com.melvirix.blockchain.common.darivate.Derivate;
import com.melvirix.blockchain.common.darivate.Ripemd160;
import com.melvirix.blockchain.common.darivate.Sha256;
import com.melvirix.blockchain.common.util.Util;

public class StarcoinAccount {

    private final static String LITECOIN_ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    /**
     * The encoded payload is 25 bytes: the version byte, the 20-byte RIPEMD-160 of the SHA-256 of
     * the child key, and a four-byte checksum. A derived key shorter than 33 bytes makes the copy
     * throw.
     */
    public static String get(String publicKey, int index, boolean mainnet){
        byte[] childKey = new byte[33];
        byte[] resultChildKey;

        resultChildKey = Derivate.get(Util.convertByteArray(publicKey), index);
        if (resultChildKey == null) return null;
        System.arraycopy(resultChildKey, 0, childKey, 0, 33);
        Util.Log("devlog - childKey : " + Util.convertHexString(childKey));

        Sha256 sha256 = new Sha256();
        String keyDigest = sha256.doFianl(childKey);
        Util.Log("devlog - keyDigest : " + keyDigest);

        Ripemd160 ripemd160 = new Ripemd160();
        byte[] keyRipemd160 = ripemd160.getHash(Util.convertByteArray(keyDigest));
        Util.Log("devlog - keyRipemd160 : " + Util.convertHexString(keyRipemd160));

        byte[] keyMainnet = new byte[keyRipemd160.length+1];
        // Version byte: 0x1c when the flag is set, 0x6f otherwise
        if (mainnet)
            keyMainnet[0] = (byte) 0x1c;
        else
            keyMainnet[0] = (byte) 0x6f;
        System.arraycopy(keyRipemd160, 0, keyMainnet, 1, keyRipemd160.length);
        Util.Log("devlog - keyMainnet : " + Util.convertHexString(keyMainnet));

        String keyCalculation = sha256.doFianl(keyMainnet);
        Util.Log("devlog - keycalculation : " + keyCalculation);

        // The second SHA-256 hashes the bytes decoded from the first digest string, not its text.
        // Its first four bytes become the checksum over all 21 leading bytes.
        String keyPrevious = sha256.doFianl(Util.convertByteArray(keyCalculation));
        Util.Log("devlog - keyPrevious : " + keyPrevious);

        byte[] keyChecksum = new byte[4];
        System.arraycopy(Util.convertByteArray(keyPrevious), 0, keyChecksum, 0, keyChecksum.length );
        Util.Log("devlog - keyChecksum : " + Util.convertHexString(keyChecksum));

        byte[] ripemdAddr = new byte[keyMainnet.length + keyChecksum.length];
        System.arraycopy(keyMainnet, 0, ripemdAddr, 0, keyMainnet.length);
        System.arraycopy(keyChecksum, 0, ripemdAddr, keyMainnet.length, keyChecksum.length);
        Util.Log("devlog - ripemdAddr : " + Util.convertHexString(ripemdAddr));

        Base58 base58 = new Base58(LITECOIN_ALPHABET);
        String ret = base58.encode(ripemdAddr);
        Util.Log("devlog - ripemdAddr : " + ret);

        return ret;
    }

    /**
     * Uses the same derivation and the same null rule as get but skips all hashing, returning the
     * first 33 bytes of the derived key as hex.
     */
    public static String getChildKey(String publicKey, int index){

        byte[] childKey = new byte[33];
        byte[] resultChildKey;

        resultChildKey = Derivate.get(Util.convertByteArray(publicKey), index);
        if (resultChildKey == null) return null;
        System.arraycopy(resultChildKey, 0, childKey, 0, 33);
        Util.Log("devlog - childKey : " + Util.convertHexString(childKey));

        return Util.convertHexString(childKey);
    }

}
