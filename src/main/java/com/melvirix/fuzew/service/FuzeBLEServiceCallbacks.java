package com.melvirix.fuzew.service;

/**
 * What FuzeService reports to its one registered listener (BLEViewModel): card link events, the
 * answers to commands and the raw packets sent and received.
 */
public interface FuzeBLEServiceCallbacks {
    void onDeviceConnecting();

    void onDeviceConnected();

    /** The link is up and the card's data service is set up: commands can be sent. */
    void onDeviceReady();

    void onDeviceDisconnecting();

    void onDeviceDisconnected();

    /**
     * One answer: the command tag, whether it succeeded, the result code ("9000" on success, null
     * after a timeout) and the result (the card's JSON text, or an Integer percent for a BLE update).
     */
    void onDataReceived(byte tag, boolean isSuccess, String code, Object result);

    void onRawPacketReceived(String rx);

    void onRawPacketSent(String tx);

    /** A command could not be written to the card. */
    void onSendFailDisconnect();
}
