package com.melvirix.blockchain.common.util;

import com.melvirix.blockchain.common.darivate.Sha256;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;
import org.web3j.crypto.ECDSASignature;
import org.web3j.utils.Convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Hex, byte, unit and signature helpers shared by the coin classes. Hex text is written in upper
 * case and read in either case.
 */
public class Util {

    private static final String TAG = "BlockChain";

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final BigDecimal SATOSHI_PER_COIN = BigDecimal.TEN.pow(8);
    private static final BigDecimal DROPS_PER_XRP = BigDecimal.TEN.pow(6);

    public static void Log(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static String convertHexString(byte[] data) {
        char[] out = new char[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[v >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(out);
    }

    public static String convertHexString(byte data) {
        return convertHexString(new byte[]{data});
    }

    /**
     * A leading "0x" is skipped, and an odd digit count is read as if a 0 led it. A character
     * that is not a hex digit throws NumberFormatException.
     */
    public static byte[] convertByteArray(String hex) {
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }

        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }

        byte[] out = new byte[hex.length() / 2];

        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);

            if (high < 0 || low < 0) {
                throw new NumberFormatException("Invalid hex string : " + hex);
            }

            out[i] = (byte) ((high << 4) | low);
        }

        return out;
    }

    /**
     * Reverses the byte order of hex text, e.g. "0A0B0C" gives "0C0B0A".
     */
    public static String reverseByte(String hex) {
        byte[] data = convertByteArray(hex);
        reverseBytes(data);
        return convertHexString(data);
    }

    /**
     * Reverses the array in place.
     */
    public static void reverseBytes(byte[] data) {
        for (int i = 0, j = data.length - 1; i < j; i++, j--) {
            byte temp = data[i];
            data[i] = data[j];
            data[j] = temp;
        }
    }

    /**
     * 8 bytes, big-endian.
     */
    public static byte[] longToBytes(long value) {
        return flexibleConvertByteArray(value, 8);
    }

    /**
     * 4 bytes, big-endian.
     */
    public static byte[] intToByteArray(int value) {
        return flexibleConvertByteArray(value, 4);
    }

    /**
     * The low size bytes of value, big-endian.
     */
    public static byte[] flexibleConvertByteArray(long value, int size) {
        byte[] out = new byte[size];

        for (int i = size - 1; i >= 0; i--) {
            out[i] = (byte) (value & 0xFF);
            value >>= 8;
        }

        return out;
    }

    /**
     * The unsigned value in exactly len bytes: zero-padded when shorter, its low bytes when
     * longer. littleEndian reverses the byte order.
     */
    public static byte[] bigIntegerToByteArr(BigInteger value, int len, boolean littleEndian) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[len];

        int count = Math.min(raw.length, len);
        System.arraycopy(raw, raw.length - count, out, len - count, count);

        if (littleEndian) {
            reverseBytes(out);
        }

        return out;
    }

    /**
     * 32 bytes, big-endian, unsigned.
     */
    public static byte[] bigIntegerToByteArr(BigInteger value) {
        return bigIntegerToByteArr(value, 32, false);
    }

    /**
     * SHA-256 applied twice to the bytes of hex, as hex.
     */
    public static String doubleSha256(String hex) {
        Sha256 sha256 = new Sha256();
        return sha256.doFianl(convertByteArray(sha256.doFianl(convertByteArray(hex))));
    }

    public static byte[] copyOf(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }

    public static BigDecimal weiToEth(String wei) {
        return Convert.fromWei(wei, Convert.Unit.ETHER);
    }

    /**
     * Any fraction of a wei is dropped.
     */
    public static BigInteger ethToWei(String eth) {
        return Convert.toWei(eth, Convert.Unit.ETHER).toBigInteger();
    }

    /**
     * A null amount reads as zero.
     */
    public static BigDecimal satoshiToBtc(String satoshi) {
        if (satoshi == null) {
            return BigDecimal.ZERO;
        }

        return new BigDecimal(satoshi).divide(SATOSHI_PER_COIN);
    }

    public static BigInteger BtcToSatoshi(String btc) {
        return new BigDecimal(btc).multiply(SATOSHI_PER_COIN).toBigInteger();
    }

    /**
     * amount × 10^decimals, e.g. 1.5 with 18 decimals gives 1500000000000000000.
     */
    public static BigDecimal exchaingeToken(BigDecimal amount, int decimals) {
        return amount.multiply(BigDecimal.TEN.pow(decimals));
    }

    public static BigDecimal dropsToXrp(String drops) {
        return new BigDecimal(drops).divide(DROPS_PER_XRP);
    }

    /**
     * Turns the card's DER signature (30 len 02 rlen r 02 slen s) into DER with the low s: an s
     * above n/2 is replaced by n - s, as Ethereum and Ripple require and Bitcoin relays. r and s
     * are written in minimal DER form. Text that does not read as that DER sequence is returned
     * as it is.
     */
    public static String subtractSignatureS(String signature) {
        try {
            ASN1Sequence sequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(convertByteArray(signature)));
            BigInteger r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue();
            BigInteger s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue();

            ECDSASignature lowS = new ECDSASignature(r, s).toCanonicalised();

            DERSequence der = new DERSequence(new ASN1Encodable[]{new ASN1Integer(lowS.r), new ASN1Integer(lowS.s)});
            return convertHexString(der.getEncoded());
        } catch (Exception e) {
            Log("subtractSignatureS : not a DER signature : " + signature);
            return signature;
        }
    }
}
