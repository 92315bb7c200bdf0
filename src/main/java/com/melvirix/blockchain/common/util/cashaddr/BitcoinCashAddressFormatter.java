package com.melvirix.blockchain.common.util.cashaddr;

import com.melvirix.blockchain.common.darivate.Base58;
import com.melvirix.blockchain.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Converts between legacy Base58Check addresses and Bitcoin Cash cash addresses (the
 * "bitcoincash:" format with its BCH checksum), on the main network. Cash addresses are given
 * back without the prefix.
 */
public class BitcoinCashAddressFormatter {

    private static final String BITCOIN_ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";

    private static final int TYPE_P2PKH = 0;
    private static final int TYPE_P2SH = 1;

    /**
     * Returns the cash address of a legacy address, without the prefix. A cash address is
     * returned without its prefix, and null stays null. Anything else is returned as given.
     */
    public static String toSimpleCashAddress(String legacyAddress) {
        if (legacyAddress == null) {
            return null;
        }

        MoneyNetwork network = MoneyNetwork.MAIN;

        if (isValidCashAddress(legacyAddress, network)) {
            return stripPrefix(legacyAddress).toLowerCase(Locale.US);
        }

        byte[] decoded = decodeBase58Check(legacyAddress);

        if (decoded == null || decoded.length != 21) {
            return legacyAddress;
        }

        int type;
        if (decoded[0] == network.getP2pkh()) {
            type = TYPE_P2PKH;
        } else if (decoded[0] == network.getP2sh()) {
            type = TYPE_P2SH;
        } else {
            return legacyAddress;
        }

        // The version byte holds the type in bits 3-6 and size code 0 (160-bit hash).
        byte[] payload = new byte[21];
        payload[0] = (byte) (type << 3);
        System.arraycopy(decoded, 1, payload, 1, 20);

        byte[] data = convertBits(payload, 8, 5, true);
        long checksum = polymod(concat(prefixData(network.getPrefix()), new byte[]{0}, data, new byte[8]));

        StringBuilder sb = new StringBuilder();
        for (byte value : data) {
            sb.append(CHARSET.charAt(value));
        }
        for (int i = 0; i < 8; i++) {
            sb.append(CHARSET.charAt((int) ((checksum >> (5 * (7 - i))) & 0x1F)));
        }

        return sb.toString();
    }

    /**
     * Returns the legacy address of a cash address, given with or without the prefix. Text that
     * is not a valid cash address (a legacy address, for one) is returned as given.
     */
    public static String toLegecyAddress(String cashAddress) {
        if (cashAddress == null) {
            return null;
        }

        MoneyNetwork network = MoneyNetwork.MAIN;
        byte[] payload = decodeCashAddress(cashAddress, network);

        if (payload == null) {
            return cashAddress;
        }

        byte[] legacy = new byte[25];
        legacy[0] = ((payload[0] >> 3) & 0x0F) == TYPE_P2SH ? network.getP2sh() : network.getP2pkh();
        System.arraycopy(payload, 1, legacy, 1, 20);

        byte[] checksum = doubleSha256(Arrays.copyOfRange(legacy, 0, 21));
        System.arraycopy(checksum, 0, legacy, 21, 4);

        new Base58(BITCOIN_ALPHABET);
        return Base58.encode(legacy);
    }

    /**
     * True for a cash address of the network, with or without its prefix, whose checksum holds
     * and whose payload is a 160-bit P2PKH or P2SH hash.
     */
    public static boolean isValidCashAddress(String address, MoneyNetwork network) {
        return address != null && decodeCashAddress(address, network) != null;
    }

    /**
     * Returns the 21-byte payload (version byte and hash), or null when the text is not a valid
     * cash address of the network.
     */
    private static byte[] decodeCashAddress(String address, MoneyNetwork network) {
        // Mixed case is not allowed.
        if (!address.equals(address.toLowerCase(Locale.US)) && !address.equals(address.toUpperCase(Locale.US))) {
            return null;
        }

        String lower = address.toLowerCase(Locale.US);
        String prefix = network.getPrefix();
        int separator = lower.indexOf(':');

        if (separator >= 0) {
            if (!lower.substring(0, separator).equals(prefix)) {
                return null;
            }
            lower = lower.substring(separator + 1);
        }

        if (lower.length() != 42) {
            return null;
        }

        byte[] data = new byte[lower.length()];
        for (int i = 0; i < lower.length(); i++) {
            int value = CHARSET.indexOf(lower.charAt(i));
            if (value < 0) {
                return null;
            }
            data[i] = (byte) value;
        }

        if (polymod(concat(prefixData(prefix), new byte[]{0}, data)) != 0) {
            return null;
        }

        byte[] payload = convertBits(Arrays.copyOfRange(data, 0, data.length - 8), 5, 8, false);

        if (payload == null || payload.length != 21 || (payload[0] & 0x07) != 0) {
            return null;
        }

        int type = (payload[0] >> 3) & 0x0F;
        if (type != TYPE_P2PKH && type != TYPE_P2SH) {
            return null;
        }

        return payload;
    }

    private static String stripPrefix(String address) {
        int separator = address.indexOf(':');
        return separator >= 0 ? address.substring(separator + 1) : address;
    }

    /**
     * Returns the 21 bytes of a Base58Check address whose checksum holds, or null.
     */
    private static byte[] decodeBase58Check(String address) {
        byte[] decoded;

        try {
            new Base58(BITCOIN_ALPHABET);
            decoded = Base58.decode(address);
        } catch (Exception e) {
            return null;
        }

        if (decoded.length < 4) {
            return null;
        }

        byte[] body = Arrays.copyOfRange(decoded, 0, decoded.length - 4);
        byte[] checksum = Arrays.copyOfRange(doubleSha256(body), 0, 4);

        if (!Arrays.equals(checksum, Arrays.copyOfRange(decoded, decoded.length - 4, decoded.length))) {
            return null;
        }

        return body;
    }

    private static byte[] doubleSha256(byte[] data) {
        return Util.convertByteArray(Util.doubleSha256(Util.convertHexString(data)));
    }

    /**
     * The low 5 bits of each prefix character.
     */
    private static byte[] prefixData(String prefix) {
        byte[] out = new byte[prefix.length()];
        for (int i = 0; i < prefix.length(); i++) {
            out[i] = (byte) (prefix.charAt(i) & 0x1F);
        }
        return out;
    }

    /**
     * The BCH code checksum of the cash-address specification over 5-bit values.
     */
    private static long polymod(byte[] values) {
        long c = 1;

        for (byte value : values) {
            long c0 = c >>> 35;
            c = ((c & 0x07ffffffffL) << 5) ^ value;

            if ((c0 & 0x01) != 0) c ^= 0x98f2bc8e61L;
            if ((c0 & 0x02) != 0) c ^= 0x79b76d99e2L;
            if ((c0 & 0x04) != 0) c ^= 0xf33e5fb3c4L;
            if ((c0 & 0x08) != 0) c ^= 0xae2eabe2a8L;
            if ((c0 & 0x10) != 0) c ^= 0x1e4f43e470L;
        }

        return c ^ 1;
    }

    /**
     * Regroups bits, e.g. 8-bit bytes into 5-bit values. Without padding, leftover bits that are
     * not zero make the result null.
     */
    private static byte[] convertBits(byte[] data, int fromBits, int toBits, boolean pad) {
        int acc = 0;
        int bits = 0;
        int maxValue = (1 << toBits) - 1;
        int maxAcc = (1 << (fromBits + toBits - 1)) - 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (byte b : data) {
            int value = b & 0xFF;
            acc = ((acc << fromBits) | value) & maxAcc;
            bits += fromBits;
            while (bits >= toBits) {
                bits -= toBits;
                out.write((acc >> bits) & maxValue);
            }
        }

        if (pad) {
            if (bits > 0) {
                out.write((acc << (toBits - bits)) & maxValue);
            }
        } else if (bits >= fromBits || ((acc << (toBits - bits)) & maxValue) != 0) {
            return null;
        }

        return out.toByteArray();
    }

    private static byte[] concat(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            out.write(array, 0, array.length);
        }
        return out.toByteArray();
    }
}
