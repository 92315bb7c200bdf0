package com.melvirix.blockchain.common.util;

import android.os.Message;

import okhttp3.ResponseBody;

/**
 * Failure messages for CommonListener.fail. what holds the code (the HTTP status where there is
 * one) and obj the text or the server's ResponseBody. The fixed messages use negative codes, so
 * they never read as an HTTP status.
 */
public class ErrorMsg {

    private static final int CODE_NOT_FOUND_KEY = -1;
    private static final int CODE_INPUT_ERROR = -2;
    private static final int CODE_COMMUNICATION = -3;
    private static final int CODE_TIME_OUT = -4;

    public static Message notFoundKeyMsg() {
        return getCustomMsg(CODE_NOT_FOUND_KEY, "Not found key token");
    }

    public static Message inputErrorMsg() {
        return getCustomMsg(CODE_INPUT_ERROR, "Input data error");
    }

    public static Message communicationMsg() {
        return getCustomMsg(CODE_COMMUNICATION, "Communication error");
    }

    public static Message timeOutMsg() {
        return getCustomMsg(CODE_TIME_OUT, "Time out");
    }

    public static Message getCustomMsg(int code, String msg) {
        Message message = new Message();
        message.what = code;
        message.obj = msg;
        return message;
    }

    public static Message getCustomMsg(int code, ResponseBody body) {
        Message message = new Message();
        message.what = code;
        message.obj = body;
        return message;
    }
}
