package com.melvirix.sdk.ble.ota.nordic;

import android.content.Context;
import android.net.Uri;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Builds and starts one DFU upload with the settings given to the constructor, and keeps the
 * controller it returns.
 */
public class NordicDfu {

    /**
     * Null until start() runs; each later start() replaces it with the newest controller.
     */
    private DfuServiceController controller;

    /**
     * Bluetooth device address to connect to
     */
    private String deviceAddress;

    private boolean isKeepBond;

    /**
     * Target device name
     */
    private String deviceName;

    /**
     * Image file URI
     */
    private Uri fileStreamUri;

    /**
     * Image file path
     */
    private String filePath;

    /**
     * Application Context to interface with Android
     */
    private Context context;

    /**
     * Constructor needs the device to connect to and the file to upgrade from.
     *
     * @param context    Application Context
     * @param address    Bluetooth device address to connect
     * @param keepBond   Whether to keep the bond with the remote device
     * @param name       Bluetooth device name to connect
     * @param fileUri    Upgrade binary file to use in URI
     * @param filePath    Upgrade binary file to use in path
     */
    public NordicDfu(Context context, String address, boolean keepBond, String name, Uri fileUri, String filePath)
    {
        this.context = context;
        this.deviceAddress = address;
        this.isKeepBond = keepBond;
        this.deviceName = name;
        this.fileStreamUri = fileUri;
        this.filePath = filePath;
    }

    public void start()
    {
        // Only deviceName and isKeepBond come from the constructor; every other value in this
        // chain is fixed for each upload.
        DfuServiceInitiator builder = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(isKeepBond)
                .setForceDfu(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(DfuServiceInitiator.DEFAULT_PRN_VALUE)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // The image is set on the initiator before start(), because start() launches the service
        // with what the builder holds at that moment.
        builder.setZip(fileStreamUri, filePath);
        builder.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
        controller = builder.start(context, DfuService.class);
    }

    /**
     * Returns null if start() has not been called yet.
     */
    public DfuServiceController getController()
    {
        return controller;
    }

    /**
     * Registers through the stored context; to stop callbacks, unregister the same listener
     * instance the same way.
     */
    public void registerProgressListener(DfuProgressListener listener)
    {
        DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    public void unRegisterProgressListener(DfuProgressListener listener)
    {
        DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }
}
