/*
 * Logs through android.util.Log, with String.valueOf turning a null message into "null".
 */
package com.melvirix.fuzew.util;

import android.util.Log;

public class LogUtil {

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
