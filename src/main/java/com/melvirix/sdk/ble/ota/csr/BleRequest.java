/*
 * Lifecycle contract for a BLE job: start, pass a GATT, cancel.
 */
package com.melvirix.sdk.ble.ota.csr;

import android.bluetooth.BluetoothGatt;

public interface BleRequest {
	
	
	void start();
    void setBluetooth(BluetoothGatt bGatt);
	void cancel();
}
