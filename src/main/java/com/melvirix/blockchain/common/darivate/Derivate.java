/*
 * Derives a non-hardened child public key from a compressed public key and its chain code, as in
 * BIP32 public derivation. get splits the input and passes the key and index to HmacSha512, keyed
 * by the chain code. It then recovers the parent's y from the compressed x through unCompressed
 * and modSqrt. scalarMult adds the left HMAC half times the generator to the parent point. Finally
 * the child x and a parity prefix are written into the buffer that already holds the right HMAC
 * half.
 */
package com.melvirix.blockchain.common.darivate;

import java.math.BigInteger;

public class Derivate {

    /**
     * Expects data as a 33-byte compressed key followed by the chain code; input shorter than 33
     * bytes throws. Returns 65 bytes: the compressed child key, then the right HMAC half as the
     * child chain code. Returns null for an index with the top bit set, or when scalarMult rejects
     * the sum.
     */
    public static byte[] get(byte[] data, int index) {
        if ((index & 0x80000000) != 0) {
            return null;
        }
        byte[] childKey = new byte[33];
        System.arraycopy(data, 0, childKey, 0, 33);
        byte[] chainCode = new byte[data.length - 33];
        System.arraycopy(data, 33, chainCode, 0, data.length - 33);

        // hmac receives the HMAC-SHA512 output, hash holds its right half at offset 33
        byte[] hmac = new byte[64];
        // Must run before unCompressed, because that call zeroes childKey[0] and the HMAC input
        // needs the original 0x02/0x03 prefix.
        byte[] hash = HmacSha512(hmac, childKey, chainCode, index);

        // parentPublicKey holds the parent's y. childKey now starts with a zero byte, so
        // scalarMult's new BigInteger(childKey) reads x as non-negative.
        byte[] parentPublicKey = unCompressed(childKey);
        Point point = scalarMult(hmac, childKey, new BigInteger(parentPublicKey));

        if (point == null) {
            return null;
        }

        // hash already carries the child chain code at bytes 33..64, and these two calls fill
        // bytes 0..32 in front of it.
        byte[] Child = getChildPublicX(hash, point);
        Child = compressed(Child, parentPublicKey, point);

        return Child;
    }

    /**
     * Builds the 37-byte HMAC input in pt_chain_code: the 33-byte key, then the index in
     * big-endian order (index 5 appends 00 00 00 05). The array must hold at least 64 bytes to
     * take the digest. Returns a new 65-byte array in which only bytes 33..64 are set.
     */
    public static byte[] HmacSha512(byte[] pt_chain_code, byte[] hash_data, byte[] parentChainCode, int index) {
        // hardendedKey data: 0x00 || ser256(parent private key k)     // 1 + 32
        // notHardendedKey data: serP(point(parent private key k))     // 33
        // pt_chain_code first holds the data to hash and is then overwritten with the HMAC output
        byte offset = 0;
        byte[] hash = new byte[65];
        System.arraycopy(hash_data, 0, pt_chain_code, offset, hash_data.length);
        offset += hash_data.length;
        pt_chain_code[offset++] = (byte) ((index & 0xFF000000) >> 24);
        pt_chain_code[offset++] = (byte) ((index & 0x00FF0000) >> 16);
        pt_chain_code[offset++] = (byte) ((index & 0x0000FF00) >> 8);
        pt_chain_code[offset++] = (byte) ((index & 0x000000FF));
        HmacSha512.init();
        HmacSha512.setKey(parentChainCode, (short) 0, (short) parentChainCode.length);
        HmacSha512.reset();
        // Input and output share one array; doFinal feeds in the input before it writes the
        // 64-byte result over it.
        HmacSha512.doFinal(pt_chain_code, (short) 0, (short) 37, pt_chain_code, (short) 0);
        System.arraycopy(pt_chain_code, 32, hash, 33, 32);
        return hash;
    }

    /**
     * Solves y² = x³ + b mod p, with no a·x term, and keeps the root whose low bit matches the
     * prefix: 0x02 for even, 0x03 for odd. It zeroes publicKey[0] in place so the remaining bytes
     * parse as a positive x. The result is a two's-complement array of either 32 or 33 bytes.
     */
    public static byte[] unCompressed(byte[] publicKey) {
        byte parity = publicKey[0];
        publicKey[0] = 0x00;

        BigInteger x = new BigInteger(publicKey);
        BigInteger y = BigInteger.ZERO;

        BigInteger b = new BigInteger(Secp256k1.B);
        BigInteger p = new BigInteger(Secp256k1.FP);

        y = (x.pow(3)).add(b);

        y = modSqrt(y, p);

        byte[] P = y.toByteArray();

        if ((P[P.length - 1] & 0x01) != (parity & 0x01)) {
            return (p.subtract(y)).toByteArray();
        }

        return P;
    }


    /**
     * Places the left 32 HMAC bytes behind a zero byte so the scalar stays non-negative, and
     * rejects it unless it is below the curve order R. It then returns left·G plus the parent
     * point, taking x from hash_data and y from publicLeft. Returns null when either coordinate of
     * the sum is zero.
     */
    public static Point scalarMult(byte[] pt_chain_code, byte[] hash_data, BigInteger publicLeft) {
        byte[] buffer = new byte[33];

        System.arraycopy(pt_chain_code, 0, buffer, 1, 32);

        BigInteger a = new BigInteger(Secp256k1.A);
        BigInteger b = new BigInteger(Secp256k1.B);
        BigInteger fp = new BigInteger(Secp256k1.FP);
        BigInteger gx = new BigInteger(Secp256k1.GX);
        BigInteger gy = new BigInteger(Secp256k1.GY);
        BigInteger left = new BigInteger(buffer);
        BigInteger maxKey = new BigInteger(Secp256k1.R);

        Point result;
        Point g = new Point(gx, gy);

        if (left.compareTo(maxKey) != -1) {
            return null;
        }

        EllipticCurve cur = new EllipticCurve(a, b, fp);
        result = cur.multiply(g, left);


        Point right = new Point(new BigInteger(hash_data), publicLeft);
        result = cur.add(result, right);


        if (result.getX().equals(BigInteger.ZERO) || result.getY().equals(BigInteger.ZERO)) {

            return null;

        }

        return result;
    }

    /**
     * Writes x as exactly 32 big-endian bytes into child[1..32]. A 33-byte encoding has a sign
     * byte, which is skipped. A shorter one is right-aligned: a 31-byte x lands in temp[1..31], so
     * child gets 00 followed by those bytes.
     */
    public static byte[] getChildPublicX(byte[] child, Point result) {

        if (result.getX().toByteArray().length == 33 && (result.getX().toByteArray()[1] & 0x80) != 0) {
            System.arraycopy(result.getX().toByteArray(), 1, child, 1, 32);
        }

        else if (result.getX().toByteArray().length < 32) {

            byte[] temp = new byte[33];
            System.arraycopy(result.getX().toByteArray(), 0, temp, temp.length - result.getX().toByteArray().length - 1, result.getX().toByteArray().length);
            System.arraycopy(temp, 0, child, 1, 32);
        }

        else {
            System.arraycopy(result.getX().toByteArray(), 0, child, 1, 32);
        }


        return child;

    }

    /**
     * The prefix becomes 0x02 for an even y or 0x03 for an odd one, read from the lowest byte of
     * y.
     */
    public static byte[] compressed(byte[] child, byte[] parent, Point result) {
        child[0] = 0x02;

        byte[] temp = result.getY().toByteArray();

        if ((temp[temp.length - 1] & 0x01) != 0) {
            child[0] |= 0x01;
        }

        return child;
    }

    /**
     * Returns x with x² ≡ a (mod p), or null when p is not positive, p is even, or a has no root;
     * an a of zero gives zero.
     */
    public static BigInteger modSqrt(BigInteger a, BigInteger p) {

        if (p.signum() != 1) {
            return null;
        }

        a = a.mod(p);

        if (a.equals(BigInteger.ZERO)) {
            return BigInteger.ZERO;
        }



        BigInteger x;
        BigInteger b;
        BigInteger g;
        BigInteger t;
        BigInteger y;

        // Case p ≡ 3 (mod 4): x = a^((p+1)/4). For p = 7 and a = 2 this gives 2² = 4, and 4² = 16
        // ≡ 2.
        if (p.testBit(0) && p.testBit(1)) {
            x = a.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
        } else if (p.testBit(0) && !p.testBit(1)) {

            // Case p ≡ 1 (mod 4), Cipolla's method: try z = 1, 2, … until t = z² − a is a
            // non-residue, that is, until t^((p−1)/2) ≡ −1 (mod p).
            int r = 0;

            // Select a z which is a quadratic non resudue modulo p
            BigInteger z = BigInteger.ONE;

            b = p.subtract(BigInteger.ONE).shiftRight(1);        // (p - 1)/2
            BigInteger q = b;

            while (true) {
                t = z.multiply(z).subtract(a).mod(p);

                if (t.equals(BigInteger.ZERO)) {
                    return z;
                }
                if (t.modPow(q, p).add(BigInteger.ONE).equals(p)) {
                    break;
                }
                // For a prime p the power is ±1, so any other value means p is not prime and the
                // method stops.
                if (!t.modPow(q, p).equals(BigInteger.ONE)) {
                    return null;
                }
                z = z.add(BigInteger.ONE);
                // give up after 128 candidates when p is not prime
                if (++r == 128 && !p.isProbablePrime(80)) {
                    return null;
                }
            }

            // Raises z + √t to the power (p+1)/2 while tracking x + g·√t. Each step squares, then
            // multiplies by z + √t when the bit is set; the top bit is covered by the start value.
            // For p = 5 and a = 4: z = 1 gives t = 2 and b = 3, the steps give (3, 2) then (2, 0),
            // so x = 2.
            b = p.add(BigInteger.ONE).shiftRight(1);        // (p + 1)/2
            x = z;
            g = BigInteger.ONE;
            for (int i = b.bitLength() - 2; i >= 0; --i) {  //q' = b
                BigInteger x2g = x.multiply(g);
                BigInteger x2 = x.multiply(x).add(g.multiply(g).mod(p).multiply(t)).mod(p);
                BigInteger g2 = x2g.add(x2g);
                x = x2;
                g = g2.mod(p);
                if (b.testBit(i)) {
                    BigInteger x1 = x.multiply(z).add(g.multiply(t)).mod(p);    //q' = b
                    BigInteger g1 = z.multiply(g).add(x).mod(p);                //q' = b
                    x = x1;
                    g = g1;
                }
            }

        } else {
            x = null;
        }
        // Rejects an a with no square root: the candidate's square must equal the reduced a.
        if (x != null && (x.multiply(x).mod(p).compareTo(a) != 0)) {
            return null;
        }

        return x;

    }
}
