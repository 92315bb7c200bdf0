package com.melvirix.sdk.ble;

import no.nordicsemi.android.a.b_2;

/**
 * Values here are the characteristic's bytes after a write or notification; a null value never
 * reaches either method.
 */
public interface BtsBleManagerCallbacks extends b_2 {
    void onDataReceived(byte[] data);
    void onDataSent(byte[] data);
}
