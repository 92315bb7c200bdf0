/*
 * Static helpers for the byte and text formats used elsewhere: an XOR check byte, hex encoding and
 * decoding, a quiet close, and two-digit decimal strings built from index and password lists. The
 * methods share no mutable state beyond the constant digit table.
 */
package com.melvirix.sdk.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Util {
    private static final String TAG = "Util";

    private final static char[] DIGITS_UPPER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};
    private final static File LOG_FILE = new File(Environment.getExternalStorageDirectory(), "bletest.log");

    /**
     * XORs every byte except the first and last, so a frame's leading marker and its trailing
     * check slot never affect the result; arrays shorter than three bytes give 0.
     */
    public static byte calculateLRC(byte[] data) {
        byte ret = 0;
        for(int i = 1 ; i < data.length - 1 ; i++) // skips the first and last byte
        {
            ret = (byte) (ret ^ data[i]);
        }

        return ret;
    }

    public static byte[] decodeHexString(String hex)
    {
        if(hex == null) return new byte[0];

        int len = hex.length();
        byte[] out = new byte[len / 2];
        for(int i = 0 ; i < len ; i+=2) {
            // Each pair of characters forms one byte, high digit first, so "0A1B" gives {0x0A,
            // 0x1B}.
            out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return out;
    }

    public static String encodeHexString(byte[] in)
    {
        int j = 0;

        final char[] digits = DIGITS_UPPER;
        int l = in.length;
        char[] out = new char[l << 1];

        for(int i = 0 ; i < l ; i++) {
            // Masking before the shift keeps a negative byte from sign-extending, so (byte)0xA5
            // yields 'A' and then '5'.
            out[j++] = digits[(0xF0 & in[i]) >>> 4];
            out[j++] = digits[ 0x0F & in[i] ];
        }
        return new String(out);
    }

    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch(IOException ex) {
                BLog.e("CardSyncUtil", "Failed close : " + ex);
            }
        }
    }

    public static String setSelectCardDel(ArrayList<Integer> delArray){
        if(delArray != null) {
            // The result is the two-digit count followed by each index in two digits: [3, 12]
            // gives "02" + "0312" = "020312".
            return getStringSize(delArray) + getStringIndices(delArray);
        }
        return "";
    }

    public static String getStringSize(ArrayList<Integer> delArray) {
        int size = delArray.size();
        // %02d pads to at least two digits, so a count of 100 or more produces three.
        return String.format("%02d", size);
    }

    public static String getStringIndices(ArrayList<Integer> delArray) {
        String indices = "";
        for(int index: delArray) {
            indices += String.format("%02d",index);
        }
        return indices;
    }

    public static int[] getIntIndices(ArrayList<Integer> delArray) {
        int[] indices = new int[delArray.size()];
        for(int i = 0; i < delArray.size(); i++) {
            indices[i] = delArray.get(i);
        }
        return indices;
    }

    public static String getPasswordString(ArrayList<String> password) {
        String pwStr = "";

        // Only lists with seven or more entries are joined; null or shorter lists give an empty
        // string.
        if(password != null && password.size() > 6) {
            for(String pw: password) {
                pwStr += pw;
            }
        } else {
            return "";
        }

        return pwStr;
    }

    private static String checkCvc(String cvc) {
        if(TextUtils.isEmpty(cvc)) {
            return "000";
        }
        return cvc;
    }

    private static String checkFdbc(String fdbc) {
        if(TextUtils.isEmpty(fdbc)) {
            return "";
        }
        return fdbc;
    }

    public static String toString(byte data[]) {
        if (data == null) return "";

        StringBuilder s = null;

        s = new StringBuilder(data.length);
        for ( byte b : data ) {
            // Each byte becomes two uppercase hex digits and a space, so {0x0A, (byte)0xFF} gives
            // "0A FF " with a trailing space.
            s.append( String.format("%02X ", b) );
        }

        return s.toString();
    }
}
