package com.melvirix.sdk.common;

import android.util.Log;

/**
 * Every method does nothing until PRINT_LOG is set true. This flag is separate from the one in
 * com.melvirix.sdk.ble.utils.BLog.
 */
public class BLog {

    public static boolean PRINT_LOG = false;

    public static void e(String tag, String message)
    {
        if(PRINT_LOG) {
            // Only error messages get the caller prefix from l.
            Log.e(tag, l(message));
        }
    }

    public static void d(String tag, String message)
    {
        if(PRINT_LOG) {
            Log.d(tag, message);
        }
    }

    public static void v(String tag, String message)
    {
        if(PRINT_LOG) {
            Log.v(tag, message);
        }
    }

    public static void i(String tag, String message)
    {
        if(PRINT_LOG) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message)
    {
        if(PRINT_LOG) {
            Log.w(tag, message);
        }
    }

    // Prefixes the message with the calling method's name and line number
    public static String l(String msg)
    {
        // On Android, the first two frames belong to the stack walk, then come l and e, so frame 4
        // is whoever called e(). Calling l directly or through another wrapper reports the wrong
        // method.
        return "[" + Thread.currentThread().getStackTrace()[4].getMethodName()
                + "()-" + Thread.currentThread().getStackTrace()[4].getLineNumber() + "]: " + msg;
    }
}
