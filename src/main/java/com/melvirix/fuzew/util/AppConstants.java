package com.melvirix.fuzew.util;

public class AppConstants {
    /** true: main net, false: test net. */
    public static boolean ENABLED_FLAG = true;
    /** true while the main blockchain API fails and the fallback one is used. */
    public static boolean ERROR_STATE_FLAG = false;
}
