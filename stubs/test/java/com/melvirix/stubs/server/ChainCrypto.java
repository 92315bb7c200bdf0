/*
 * Byte and text helpers for chain data: digests, address encodings with their checksums, and
 * secp256k1 signature checks. The methods keep no state beyond the curve constants built when the
 * class loads, and the two address decoders return null on bad text rather than throwing.
 */
package com.melvirix.stubs.server;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.signers.ECDSASigner;
import org.web3j.crypto.Hash;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Part of the blockchain stand-ins (no remote counterpart of its own): the hashing, address and
 * signature checks the explorer and node stand-ins share. secp256k1 and RIPEMD-160 come from the
 * spongycastle that web3j brings, Keccak from web3j; Base58Check and cashaddr are written here.
 */
final class ChainCrypto {
    static final String BITCOIN_ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    static final String RIPPLE_ALPHABET = "rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz";
    private static final String CASHADDR_CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256k1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final BigInteger HALF_N = CURVE.getN().shiftRight(1);

    private ChainCrypto() {
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    /** Hex (with or without 0x) to bytes; IllegalArgumentException when it is not hex. */
    static byte[] unhex(String hex) {
        String h = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        if (h.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(h.charAt(2 * i), 16), lo = Character.digit(h.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex: " + hex);
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) out[i] = bytes[bytes.length - 1 - i];
        return out;
    }

    static byte[] sha256(byte[]... parts) {
        return digest("SHA-256", parts);
    }

    static byte[] sha256d(byte[]... parts) {
        return sha256(sha256(parts));
    }

    /** The first half of SHA-512 (rippled's SHA512Half). */
    static byte[] sha512Half(byte[]... parts) {
        return Arrays.copyOf(digest("SHA-512", parts), 32);
    }

    static byte[] keccak(byte[] data) {
        return Hash.sha3(data);
    }

    static byte[] hash160(byte[] data) {
        byte[] sha = sha256(data);
        RIPEMD160Digest ripemd = new RIPEMD160Digest();
        ripemd.update(sha, 0, sha.length);
        byte[] out = new byte[20];
        ripemd.doFinal(out, 0);
        return out;
    }

    private static byte[] digest(String algorithm, byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            for (byte[] p : parts) md.update(p);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base58Check of version byte + payload. */
    static String base58Check(int version, byte[] payload, String alphabet) {
        byte[] body = new byte[payload.length + 1];
        body[0] = (byte) version;
        System.arraycopy(payload, 0, body, 1, payload.length);
        byte[] all = Arrays.copyOf(body, body.length + 4);
        System.arraycopy(sha256d(body), 0, all, body.length, 4);
        BigInteger n = new BigInteger(1, all);
        StringBuilder sb = new StringBuilder();
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(BigInteger.valueOf(58));
            sb.append(alphabet.charAt(qr[1].intValue()));
            n = qr[0];
        }
        for (int i = 0; i < all.length && all[i] == 0; i++) sb.append(alphabet.charAt(0));
        return sb.reverse().toString();
    }

    /** Version byte + payload of a Base58Check text with a good checksum, or null. */
    static byte[] fromBase58Check(String text, String alphabet) {
        if (text == null || text.isEmpty()) return null;
        BigInteger n = BigInteger.ZERO;
        int zeros = 0;
        for (int i = 0; i < text.length(); i++) {
            int digit = alphabet.indexOf(text.charAt(i));
            if (digit < 0) return null;
            if (digit == 0 && n.signum() == 0) zeros++;
            n = n.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(digit));
        }
        byte[] num = n.signum() == 0 ? new byte[0] : n.toByteArray();
        if (num.length > 0 && num[0] == 0) num = Arrays.copyOfRange(num, 1, num.length);
        byte[] all = new byte[zeros + num.length];
        System.arraycopy(num, 0, all, zeros, num.length);
        if (all.length < 5) return null;
        byte[] body = Arrays.copyOf(all, all.length - 4);
        byte[] check = Arrays.copyOf(sha256d(body), 4);
        return Arrays.equals(check, Arrays.copyOfRange(all, all.length - 4, all.length)) ? body : null;
    }

    /** A cashaddr text ("bitcoincash:" + payload) for a 20-byte hash; type 0 is P2PKH, 1 is P2SH. */
    static String cashAddress(String prefix, int type, byte[] hash20) {
        byte[] payload = new byte[21];
        payload[0] = (byte) (type << 3);
        System.arraycopy(hash20, 0, payload, 1, 20);
        byte[] data = convertBits(payload, 8, 5, true);
        byte[] withChecksum = Arrays.copyOf(data, data.length + 8);
        long mod = polymod(prefix, withChecksum);
        for (int i = 0; i < 8; i++) withChecksum[data.length + i] = (byte) ((mod >> (5 * (7 - i))) & 31);
        StringBuilder sb = new StringBuilder(prefix).append(':');
        for (byte b : withChecksum) sb.append(CASHADDR_CHARSET.charAt(b));
        return sb.toString();
    }

    /** {type, hash...} (21 bytes) of a cashaddr text with or without its prefix, or null. */
    static byte[] fromCashAddress(String text, String prefix) {
        String lower = text.toLowerCase();
        if (!lower.equals(text) && !text.toUpperCase().equals(text)) return null;
        if (lower.contains(":")) {
            if (!lower.startsWith(prefix + ":")) return null;
            lower = lower.substring(prefix.length() + 1);
        }
        byte[] data = new byte[lower.length()];
        for (int i = 0; i < data.length; i++) {
            int v = CASHADDR_CHARSET.indexOf(lower.charAt(i));
            if (v < 0) return null;
            data[i] = (byte) v;
        }
        if (data.length < 9 || polymod(prefix, data) != 0) return null;
        byte[] payload = convertBits(Arrays.copyOf(data, data.length - 8), 5, 8, false);
        // Only a 21-byte payload with zero size bits, that is a 160-bit hash, is accepted; the
        // cashaddr format also defines longer hash sizes, and this code rejects them.
        if (payload == null || payload.length != 21 || (payload[0] & 7) != 0) return null;
        payload[0] = (byte) (payload[0] >> 3);
        return payload;
    }

    private static long polymod(String prefix, byte[] data) {
        long c = 1;
        byte[] all = new byte[prefix.length() + 1 + data.length];
        for (int i = 0; i < prefix.length(); i++) all[i] = (byte) (prefix.charAt(i) & 31);
        System.arraycopy(data, 0, all, prefix.length() + 1, data.length);
        long[] gen = {0x98f2bc8e61L, 0x79b76d99e2L, 0xf33e5fb3c4L, 0xae2eabe2a8L, 0x1e4f43e470L};
        for (byte d : all) {
            long c0 = c >>> 35;
            c = ((c & 0x07ffffffffL) << 5) ^ d;
            for (int i = 0; i < 5; i++) if ((c0 >> i & 1) != 0) c ^= gen[i];
        }
        return c ^ 1;
    }

    private static byte[] convertBits(byte[] in, int from, int to, boolean pad) {
        int acc = 0, bits = 0, max = (1 << to) - 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : in) {
            acc = (acc << from) | (b & 0xff);
            bits += from;
            while (bits >= to) {
                bits -= to;
                out.write((acc >> bits) & max);
            }
        }
        if (pad && bits > 0) out.write((acc << (to - bits)) & max);
        else if (!pad && (bits >= from || ((acc << (to - bits)) & max) != 0)) return null;
        return out.toByteArray();
    }

    /** r and s of a strict DER signature (BIP 66 rules), or null when it is not one. */
    static BigInteger[] parseDer(byte[] sig) {
        if (sig.length < 8 || sig.length > 72 || sig[0] != 0x30 || (sig[1] & 0xff) != sig.length - 2) return null;
        int rLen = sig[3] & 0xff;
        if (sig[2] != 0x02 || rLen == 0 || 5 + rLen >= sig.length) return null;
        int sLen = sig[5 + rLen] & 0xff;
        if (sig[4 + rLen] != 0x02 || sLen == 0 || 6 + rLen + sLen != sig.length) return null;
        for (int at : new int[]{4, 6 + rLen}) {
            int len = at == 4 ? rLen : sLen;
            if ((sig[at] & 0x80) != 0) return null;
            if (len > 1 && sig[at] == 0 && (sig[at + 1] & 0x80) == 0) return null;
        }
        return new BigInteger[]{new BigInteger(1, Arrays.copyOfRange(sig, 4, 4 + rLen)),
                new BigInteger(1, Arrays.copyOfRange(sig, 6 + rLen, sig.length))};
    }

    static boolean isLowS(BigInteger s) {
        return s.signum() > 0 && s.compareTo(HALF_N) <= 0;
    }

    /** True when (r, s) signs the 32-byte digest for the SEC-encoded public key. */
    static boolean verify(byte[] digest, BigInteger r, BigInteger s, byte[] publicKey) {
        try {
            ECDSASigner signer = new ECDSASigner();
            signer.init(false, new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN));
            return signer.verifySignature(digest, r, s);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
