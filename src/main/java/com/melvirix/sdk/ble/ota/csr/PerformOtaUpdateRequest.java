/*
 * Opens the named update file and hands the stream, device and listener to a new
 * BluetoothUpdateRequest, which it starts. If the file cannot be opened, the listener gets
 * complete(false) and nothing is started.
 */
package com.melvirix.sdk.ble.ota.csr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PerformOtaUpdateRequest {
    private static final String TAG = "PerformOtaUpdateRequest";

    private Context mContext;

    public PerformOtaUpdateRequest(Context context) {
        mContext = context;
    }

    public void OtaUpdate(BluetoothDevice device, String xmlUpdateFile, UpdateListener listener) {

        File updateFile = new File(xmlUpdateFile);
        FileInputStream in = null;
        try {
            in = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.complete(false);
            return;
        }

        // This method does not close the stream after handing it over.
        new BluetoothUpdateRequest(mContext, device, in, listener).start();
    }
}
