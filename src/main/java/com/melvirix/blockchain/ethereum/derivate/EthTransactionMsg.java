/*
 * Builds RLP encodings of legacy Ethereum transactions. encode passes each field through
 * encodeValue and wraps the nine results with encodeList. Numbers lose their leading zero bytes,
 * while the to address and data keep theirs. When v is absent, the chain id given at construction
 * fills the v slot, as in the EIP-155 signing form.
 */
package com.melvirix.blockchain.ethereum.derivate;

import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.ethereum.enums.ChainId;

public class EthTransactionMsg {

    /**
     * Items and lists whose payload is under 56 bytes take a one-byte header; longer ones take a
     * header byte followed by the big-endian length.
     */
    private static final int SIZE_THRESHOLD = 56;
    private static final int OFFSET_SHORT_ITEM = 0x80;
    private static final int OFFSET_LONG_ITEM = 0xb7;

    /**
     * List headers are 0xc0 plus the length, or 0xf7 plus the number of length bytes.
     */
    private static final int OFFSET_SHORT_LIST = 0xc0;
    private static final int OFFSET_LONG_LIST = 0xf7;

    private ChainId mChainId;

    public EthTransactionMsg(ChainId chainId) {
        mChainId = chainId;
    }

    /**
     * Arguments are big-endian byte arrays in transaction field order, with v, r and s last. A
     * null or empty number encodes as 0x80.
     */
    public byte[] encode(byte[] nonce, byte[] gasPrice, byte[] gasLimit, byte[] to,
                         byte[] value, byte[] data, byte[] v, byte[] r, byte[] s) {

        byte[] bFeed;

        byte[] bNonce;
        // A zero nonce, given as null or as a single 0x00, encodes as 0x80.
        if (nonce == null || (nonce.length == 1 && nonce[0] == 0)) {
            bNonce = encodeValue(null);
        } else {
            bNonce = encodeValue(nonce);
        }
        byte[] bGasPrice = encodeValue(gasPrice);
        byte[] bGasLimit = encodeValue(gasLimit);
        byte[] bTo = encodeValue(to, false);
        byte[] bValue = encodeValue(value);
        byte[] bData = encodeValue(data, false);
        byte[] bSig1 = encodeValue(r);
        byte[] bSig2 = encodeValue(s);

        byte[] bSig0 = null;
        // Unsigned transactions carry the chain id in place of v
        if (v == null) {
            // A byte below 0x80 is its own RLP encoding, so chain id 3 is written as 0x03.
            bSig0 = new byte[] { mChainId.getId() };
        } else {
            bSig0 = encodeValue(v);
        }

        if (bSig0 != null) {
            bFeed = encodeList(bNonce, bGasPrice, bGasLimit, bTo, bValue, bData, bSig0, bSig1, bSig2);
        } else {
            bFeed = encodeList(bNonce, bGasPrice, bGasLimit, bTo, bValue, bData, bSig0, bSig1, bSig2);
        }

        return bFeed;
    }

    /**
     * Encodes a big-endian number. Null or empty input, and zero, encode as 0x80.
     */
    public static byte[] encodeValue(byte[] value) {
        return encodeValue(value, true);
    }

    /**
     * Leading zero bytes are dropped only from a number; a byte string such as an address or
     * call data keeps all its bytes.
     */
    public static byte[] encodeValue(byte[] value, boolean isNumber) {
        if (isNull(value)) {
            return new byte[]{ (byte)OFFSET_SHORT_ITEM };
        }
        // A number that is a single zero byte is zero, which encodes as the empty string 0x80.
        if (isNumber && isSingle(value)) {
            return new byte[]{ (byte)OFFSET_SHORT_ITEM };
        }
        // A lone byte below 0x80 is its own encoding, and the input array itself is returned.
        if (value.length == 1 && (value[0] & 0xFF) < OFFSET_SHORT_ITEM) {
            return value;
        }

        boolean bZero = false;
        int offset = 0;
        // Drop the leading 0x00 bytes of a number
        while (isNumber && offset < value.length && value[offset] == 0) {
            bZero = true;
            offset++;
        }

        // For example, {0x00, 0x00} given as a number shrinks to no bytes and is then encoded as
        // the single header 0x80.
        if (bZero) {
            byte[] cVal = new byte[value.length - offset];
            System.arraycopy(value, offset, cVal, 0, cVal.length);
            value = cVal;
        }

        // Short form: the header is 0x80 plus the length, so a 20-byte address gives 0x94 followed
        // by its bytes.
        if(value.length < SIZE_THRESHOLD) {
            byte lenSize = (byte)(OFFSET_SHORT_ITEM + value.length);
            // tmp gets room for the header, then the payload shifts right by one inside tmp;
            // System.arraycopy copies overlapping ranges as if through a temporary array.
            byte[] tmp = Util.copyOf(value, 1 + value.length);
            System.arraycopy(tmp, 0, tmp, 1, value.length);
            tmp[0] = lenSize;
            return tmp;
        } else {
            // Long form: count the bytes the length needs, write it big-endian after a header of
            // 0xb7 plus that count. For example, 100 bytes of data give 0xb8 0x64 and then the
            // data.
            int lvl = value.length;
            byte byteNum = 0;
            while (lvl != 0) {
                byteNum++;
                lvl = lvl >> 8;
            }
            byte[] lenBytes = new byte[byteNum];
            for (int i = 0; i < byteNum; ++i) {
                lenBytes[byteNum - 1 - i] = (byte) ((value.length >> (8 * i)) & 0xFF);
            }
            byte[] tmp = Util.copyOf(value, 1 + value.length + lenBytes.length);
            System.arraycopy(tmp, 0, tmp, 1 + lenBytes.length, value.length);
            tmp[0] = (byte) (OFFSET_LONG_ITEM + lenBytes.length);
            System.arraycopy(lenBytes, 0, tmp, 1, lenBytes.length);
            return tmp;
        }
    }

    /**
     * Concatenates items that must already be RLP-encoded and puts a list header in front. A null
     * argument array yields the empty list 0xc0.
     */
    public static byte[] encodeList(byte[]... values) {
        if (null == values) {
            return new byte[] { (byte)OFFSET_SHORT_LIST };
        }
        byte[] data;
        int dataLen = 0;
        for (byte[] value : values) {
            dataLen += value.length;
        }
        int startBit = 0; data = null;
        // For example, nine items totalling 40 bytes get the header 0xe8, and 110 bytes get 0xf8
        // 0x6e.
        if (dataLen < SIZE_THRESHOLD) {
            data = new byte[1 + dataLen];
            data[0] = (byte) (dataLen + OFFSET_SHORT_LIST);
            startBit++;
        } else {
            int lvl = dataLen;
            int lenSOL = 0;
            while (lvl != 0) {
                lenSOL++;
                lvl = lvl >> 8;
            }
            byte[] lenBytes = new byte[lenSOL];
            for (int i = 0; i < lenSOL; ++i) {
                lenBytes[lenSOL - 1 - i] = (byte) ((dataLen >> (8 * i)) & 0xFF);
            }
            data = new byte[1 + lenBytes.length + dataLen];
            data[0] = (byte) (lenSOL + OFFSET_LONG_LIST);

            System.arraycopy(lenBytes, 0, data, 1, lenBytes.length);
            startBit += 1 + lenBytes.length;
        }
        for (byte[] value : values) {
            System.arraycopy(value, 0, data, startBit, value.length);
            startBit += value.length;
        }
        return data;
    }

    /**
     * Null and zero-length arrays both count as an empty value.
     */
    public static boolean isNull(byte[] value) {
        if (value == null) return true;
        if (value.length == 0) return true;
        return false;
    }

    /**
     * True only for exactly one 0x00 byte; value must be non-null.
     */
    public static boolean isSingle(byte[] value) {
        return value.length == 1 && value[0] == 0;
    }
}
