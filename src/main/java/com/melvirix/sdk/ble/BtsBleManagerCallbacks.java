/*
 * Receives bytes that BtsBleManager gets by notification or has written.
 */
package com.melvirix.sdk.ble;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface BtsBleManagerCallbacks extends BleManagerCallbacks {
    void onDataReceived(byte[] data);
    void onDataSent(byte[] data);
}
