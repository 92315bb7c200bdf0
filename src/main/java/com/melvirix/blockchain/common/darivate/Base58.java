package com.melvirix.blockchain.common.darivate;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Base58 text for byte arrays. encode and decode are static and read the alphabet held by the
 * class, which the constructor replaces (Bitcoin until one is given). The alphabet is therefore
 * shared by every caller: after new Base58(rippleAlphabet), a static call also uses the Ripple
 * alphabet until another instance is made.
 */
public class Base58 {

    private static final String BITCOIN_ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    private static final BigInteger BASE = BigInteger.valueOf(58);

    private static char[] sAlphabet = BITCOIN_ALPHABET.toCharArray();

    public Base58(String alphabet) {
        sAlphabet = alphabet.toCharArray();
    }

    /**
     * Each leading zero byte becomes one copy of the alphabet's first character.
     */
    public static String encode(byte[] input) {
        char[] alphabet = sAlphabet;

        if (input.length == 0) {
            return "";
        }

        int zeros = 0;
        while (zeros < input.length && input[zeros] == 0) {
            zeros++;
        }

        StringBuilder sb = new StringBuilder();
        BigInteger value = new BigInteger(1, input);

        while (value.signum() > 0) {
            BigInteger[] divRem = value.divideAndRemainder(BASE);
            sb.append(alphabet[divRem[1].intValue()]);
            value = divRem[0];
        }

        for (int i = 0; i < zeros; i++) {
            sb.append(alphabet[0]);
        }

        return sb.reverse().toString();
    }

    /**
     * A character outside the alphabet throws IllegalArgumentException.
     */
    public static byte[] decode(String input) {
        char[] alphabet = sAlphabet;

        if (input.length() == 0) {
            return new byte[0];
        }

        int[] indexes = new int[128];
        Arrays.fill(indexes, -1);
        for (int i = 0; i < alphabet.length; i++) {
            indexes[alphabet[i]] = i;
        }

        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int digit = c < 128 ? indexes[c] : -1;
            if (digit < 0) {
                throw new IllegalArgumentException("Invalid Base58 character : " + c);
            }
            value = value.multiply(BASE).add(BigInteger.valueOf(digit));
        }

        int zeros = 0;
        while (zeros < input.length() && input.charAt(zeros) == alphabet[0]) {
            zeros++;
        }

        byte[] bytes = value.toByteArray();
        // toByteArray adds a sign byte when the top bit is set.
        int offset = (bytes.length > 1 && bytes[0] == 0) ? 1 : 0;
        if (value.signum() == 0) {
            offset = bytes.length;
        }

        byte[] result = new byte[zeros + bytes.length - offset];
        System.arraycopy(bytes, offset, result, zeros, bytes.length - offset);
        return result;
    }
}
