/*
 * Receives progress values and a final success flag from an update request.
 */
package com.melvirix.sdk.ble.ota.csr;

public interface UpdateListener {
    void progress(int progress);

    void complete(boolean success);
}
