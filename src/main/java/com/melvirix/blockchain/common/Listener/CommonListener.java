/*
 * Callback pair: success carries a typed value, fail carries an Android Message.
 */
package com.melvirix.blockchain.common.Listener;

import android.os.Message;

public interface CommonListener<T> {
    void success(T value);
    void fail(Message message);
}
