package com.melvirix.blockchain.common.Listener;

/**
 * Callback with one no-argument method, timeout, for signalling that a wait has elapsed.
 */
public interface TimeOutListener {

    void timeout();
}
