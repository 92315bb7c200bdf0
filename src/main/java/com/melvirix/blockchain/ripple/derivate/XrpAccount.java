/*
 * Turns a hex public key into a Base58 address using the Ripple alphabet, and reverses that
 * encoding to check an address. get derives a child key with Derivate.get and hashes it with
 * SHA-256 and then RIPEMD-160. It then puts a zero byte in front, appends a four-byte
 * double-SHA-256 checksum and Base58-encodes the 25 bytes. getScriptPubKey undoes this: it
 * decodes, checks the length and checksum, and returns the 20-byte hash that RippleTransaction
 * writes as the account fields. The other methods wrap Derivate or Base58 with the same alphabet
 * constant.
 */
package com.melvirix.blockchain.ripple.derivate;

import com.melvirix.blockchain.common.darivate.Base58;
import com.melvirix.blockchain.common.darivate.Derivate;
import com.melvirix.blockchain.common.darivate.Ripemd160;
import com.melvirix.blockchain.common.darivate.Sha256;
import com.melvirix.blockchain.common.util.Util;

import java.util.Arrays;

/**
 * Derives account addresses from an extended public key and checks Base58 address strings against their checksum.
 */
public class XrpAccount {

    /**
     * Digit order for every encode and decode in this class; get and getScriptPubKey must share it
     * or a derived address will not decode back.
     */
    private final static String RIPPLE_ALPHABET = "rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz";

    /**
     * Returns null when Derivate.get returns null. The 33-byte copy drops any extra bytes and
     * throws if the derived key is shorter. RIPEMD-160 gives 20 bytes, so keyMainnet is 21 bytes
     * and ripemdAddr is 25, the length getScriptPubKey requires.
     */
    public static String get(String publicKey, int index){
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
        keyMainnet[0] = 0x00;
        System.arraycopy(keyRipemd160, 0, keyMainnet, 1, keyRipemd160.length);
        Util.Log("devlog - keyMainnet : " + Util.convertHexString(keyMainnet));

        // The checksum is SHA-256 applied twice. The second pass hashes the bytes decoded from the
        // first digest string, not its text, and only the first four bytes are kept.
        String keyCalculation = sha256.doFianl(keyMainnet);
        Util.Log("devlog - keycalculation : " + keyCalculation);

        String keyPrevious = sha256.doFianl(Util.convertByteArray(keyCalculation));
        Util.Log("devlog - keyPrevious : " + keyPrevious);

        byte[] keyChecksum = new byte[4];
        System.arraycopy(Util.convertByteArray(keyPrevious), 0, keyChecksum, 0, keyChecksum.length );
        Util.Log("devlog - keyChecksum : " + Util.convertHexString(keyChecksum));

        byte[] ripemdAddr = new byte[keyMainnet.length + keyChecksum.length];
        System.arraycopy(keyMainnet, 0, ripemdAddr, 0, keyMainnet.length);
        System.arraycopy(keyChecksum, 0, ripemdAddr, keyMainnet.length, keyChecksum.length);
        Util.Log("devlog - ripemdAddr : " + Util.convertHexString(ripemdAddr));

        Base58 base58 = new Base58(RIPPLE_ALPHABET);
        String ret = base58.encode(ripemdAddr);
        Util.Log("devlog - ripemdAddr : " + ret);

        return ret;
    }

    public static String getChildKey(String publicKey, int index){

        byte[] childKey = new byte[33];
        byte[] resultChildKey;

        resultChildKey = Derivate.get(Util.convertByteArray(publicKey), index);
        if (resultChildKey == null) return null;
        System.arraycopy(resultChildKey, 0, childKey, 0, 33);
        Util.Log("devlog - childKey : " + Util.convertHexString(childKey));

        return Util.convertHexString(childKey);
    }

    public static String base58Encode(byte[] input){
        Base58 base58 = new Base58(RIPPLE_ALPHABET);
        return base58.encode(input);
    }

    public static byte[] base58Decode(String input) throws Exception{
        Base58 base58 = new Base58(RIPPLE_ALPHABET);
        return base58.decode(input);
    }

    /**
     * Expected layout: byte 0 is the version byte, bytes 1 to 20 the account hash, bytes 21 to 24
     * the checksum over bytes 0 to 20. A null decode, any length other than 25 or a checksum
     * mismatch throws. The version byte is not compared, so any value passes.
     */
    public static byte[] getScriptPubKey(String address) throws Exception{
        Base58 base58 = new Base58(RIPPLE_ALPHABET);
        byte[] output = base58.decode(address);
        if (output == null || output.length != 25)
            throw new Exception("Invalid address length");
        Sha256 sha256 = new Sha256();
        String firstHash = sha256.doFianl(Arrays.copyOfRange(output, 0, 21));
        byte[] checkHash = Util.convertByteArray(sha256.doFianl(Util.convertByteArray(firstHash)));
        if (!Arrays.equals(Arrays.copyOfRange(checkHash, 0, 4), Arrays.copyOfRange(output, 21, 25)))
            throw new Exception("Invalid address checksum");
        return Arrays.copyOfRange(output, 1, 21);
    }
}
