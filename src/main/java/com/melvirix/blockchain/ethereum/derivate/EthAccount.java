/*
 * Turns an elliptic-curve public key into a checksummed Ethereum address. The x and y coordinates
 * are hashed together with Keccak-256 and the last 20 bytes are kept. Each hex letter is then
 * cased by a second Keccak-256 taken over the lowercase hex text. One overload derives the key
 * from a key string and child index through Derivate; the other takes a curve point directly,
 * which EthRecId uses to match recovered keys.
 */
package com.melvirix.blockchain.ethereum.derivate;

import com.melvirix.blockchain.common.darivate.Derivate;
import com.melvirix.blockchain.common.darivate.Point;
import com.melvirix.blockchain.common.darivate.keccak.Keccak256;
import com.melvirix.blockchain.common.util.Util;

import java.util.regex.Pattern;

public class EthAccount {

    /**
     * Returns null when Derivate.get yields no child key. Otherwise the first 33 bytes of the
     * child key are read as a compressed key: one prefix byte followed by the 32-byte x.
     */
    public static String get(String key, int index) {
        byte[] cp = new byte[33];
        byte[] resultChildKey = Derivate.get(Util.convertByteArray(key), index);
        if (resultChildKey == null) {
            return null;
        }
        System.arraycopy(resultChildKey, 0, cp, 0, 33);

        // Drops the prefix byte, leaving x.
        byte[] cp_x = new byte[cp.length - 1];
        System.arraycopy(cp, 1, cp_x, 0, cp.length - 1);

        // unCompressed can come back in several lengths, so the branches below normalise y to
        // exactly 32 bytes.
        byte[] unCompressed = Derivate.unCompressed(cp);
        byte[] unCompressed_y = new byte[32];
        // A 33-byte result whose second byte has its top bit set is taken as a sign byte plus 32
        // bytes of y, so the first byte is skipped.
        if (unCompressed.length == 33 && (unCompressed[1] & 0x80) != 0) {
            System.arraycopy(unCompressed, 1, unCompressed_y, 0, 32);
        } else if (unCompressed.length < 32) {
            // For example, a 31-byte y lands in tempArray[1..31], leaving one zero byte in front.
            byte[] tempArray = new byte[33];
            // Right-aligns y in tempArray[0..31], padding the left with zeros.
            System.arraycopy(unCompressed, 0, tempArray, tempArray.length - unCompressed.length - 1, unCompressed.length);
            System.arraycopy(tempArray, 0, unCompressed_y, 0, 32);
        } else {
            // Otherwise the first 32 bytes are used as they are.
            System.arraycopy(unCompressed, 0, unCompressed_y, 0, 32);
        }

        // The hashed key is x followed by y, 64 bytes, with no format prefix byte.
        byte[] pubKey = new byte[unCompressed_y.length + cp_x.length];
        System.arraycopy(cp_x, 0, pubKey, 0, cp_x.length);
        System.arraycopy(unCompressed_y, 0, pubKey, cp_x.length, unCompressed_y.length);

        Keccak256  keccak = new Keccak256();
        keccak.update(pubKey);
        byte[] hash = keccak.digest();
        byte[] keccakAddress = new byte[20];
        // The address is the last 20 bytes of the 32-byte hash.
        System.arraycopy(hash, hash.length - 20, keccakAddress, 0, 20);

        // The checksum hash covers the ASCII characters of the lowercase hex, not the raw address
        // bytes.
        String toLower = Util.convertHexString(keccakAddress).toLowerCase();
        byte[] toLowerByte = new byte[toLower.length()];
        for (int i=0; i < toLowerByte.length; i++) {
            toLowerByte[i] = (byte)toLower.charAt(i);
        }

        Keccak256  cipher = new Keccak256();
        cipher.update(toLowerByte);
        byte[] cipherFeedback = cipher.digest();

        // Mixed-case checksum: letters are upper-cased where the hash nibble is 8 or above
        String result = "0x";
        String hexStr = Util.convertHexString(keccakAddress);
        String chekcSum = Util.convertHexString(cipherFeedback);
        for (int i = 0; i < hexStr.length(); i++) {
            char chr = hexStr.charAt(i);
            // Digits keep their form. A letter is compared with the hash character at the same
            // position: for example, 'a' under hash digit '9' becomes 'A', and under '3' it stays
            // 'a'.
            if (!Pattern.matches("[0-9]", String.valueOf(chr))) {
                char a = chekcSum.charAt(i);
                if (Pattern.matches("[0-7]", String.valueOf(a))) {
                    chr = Character.toLowerCase(chr);
                } else {
                    chr = Character.toUpperCase(chr);
                }
            }
            result += chr;
        }
        return result;
    }

    /**
     * Same derivation, starting from point coordinates. The key length is the sum of what
     * Util.bigIntegerToByteArr returns for X and Y, so the hash matches the first overload only
     * when each comes back as 32 bytes.
     */
    public static String get(Point point) {
        byte[] X = Util.bigIntegerToByteArr(point.getX());
        byte[] Y = Util.bigIntegerToByteArr(point.getY());
        byte[] pubKey = new byte[X.length + Y.length];
        System.arraycopy(X, 0, pubKey, 0, X.length);
        System.arraycopy(Y, 0, pubKey, X.length, Y.length);

        Keccak256  keccak = new Keccak256();
        keccak.update(pubKey);
        byte[] hash = keccak.digest();
        byte[] keccakAddress = new byte[20];
        System.arraycopy(hash, hash.length - 20, keccakAddress, 0, 20);

        String toLower = Util.convertHexString(keccakAddress).toLowerCase();
        byte[] toLowerByte = new byte[toLower.length()];
        for (int i=0; i < toLowerByte.length; i++) {
            toLowerByte[i] = (byte)toLower.charAt(i);
        }

        Keccak256  cipher = new Keccak256();
        cipher.update(toLowerByte);
        byte[] cipherFeedback = cipher.digest();

        // Letters are cased by the checksum hash exactly as in the first overload.
        String result = "0x";
        String hexStr = Util.convertHexString(keccakAddress);
        String chekcSum = Util.convertHexString(cipherFeedback);
        for (int i = 0; i < hexStr.length(); i++) {
            char chr = hexStr.charAt(i);
            if (!Pattern.matches("[0-9]", String.valueOf(chr))) {
                char a = chekcSum.charAt(i);
                if (Pattern.matches("[0-7]", String.valueOf(a))) {
                    chr = Character.toLowerCase(chr);
                } else {
                    chr = Character.toUpperCase(chr);
                }
            }
            result += chr;
        }
        return result;
    }
}
