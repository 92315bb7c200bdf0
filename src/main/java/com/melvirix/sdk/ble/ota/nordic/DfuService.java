/*
 * Nordic DFU service subclass that keeps the library's debug setting and gives its notifications
 * no target activity.
 */
package com.melvirix.sdk.ble.ota.nordic;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override protected boolean isDebug() {
        return super.isDebug();
    }

    @Override protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
