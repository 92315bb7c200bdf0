/*
 * Receives the outcome of a tagged send and its reply, success or failure.
 */
package com.melvirix.sdk;

public interface ManipulatorCallback {
    void onSuccessSent(byte tag);
    void onFailSent(byte tag, int error);
    void onSuccessReceived(byte tag, String json);
    void onFailReceived(byte tag, int error, String json, String code);
}
