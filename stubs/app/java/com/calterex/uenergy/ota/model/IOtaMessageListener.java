// Stand-in for the vendor's CSR uEnergy OTA library (its IOtaMessageListener): what OtaUpdateManager reports.
package com.calterex.uenergy.ota.model;

/**
 * Receives what OtaUpdateManager reads from the chip and how the update goes. Calls come on the main thread.
 */
public interface IOtaMessageListener {

    /** The chip's Bluetooth address, "AA:BB:CC:DD:EE:FF", read as CS key 1. */
    void onBtAddressUpdate(String address);

    /** The crystal trim, read as CS key 2. */
    void onCrystalTrimUpdate(int value);

    /** The identity root, lower-case hex, read as CS key 17. */
    void onIdentityRootUpdate(String value);

    /** The encryption root, lower-case hex, read as CS key 18. */
    void onEncryptionRootUpdate(String value);

    /** The boot loader's version, as the chip gives it. */
    void onBootloaderVersionUpdate(String value);

    /** The CSR OTA protocol version of the application, as decimal text. */
    void onCsrOtaVersionUpdate(String value);

    /** The OTA software version of the application, or the boot loader's software version. */
    void onSoftwareVersionUpdate(String value);

    void onApplicationVersionUpdate(String value);

    /**
     * A problem: 1-4 reading the address, crystal trim, identity root or encryption root failed; 6 setting the OTA
     * mode failed; 7 the chip rejected the image; 8 the transfer control notification could not be set up; 10 a
     * service or characteristic is missing or a GATT request failed; 12 setting the application failed.
     */
    void onOtaMessageUpdate(int message);

    /** 2 connected (services found), 3 disconnected, -1 no OTA service on the device. */
    void onConnectionStateUpdate(int state);

    /** The bond state (BluetoothDevice.BOND_*). */
    void onBondStateUpdate(int state);

    /** Sending the image: percent done (0-99 while chunks go out), the image size and the bytes sent. */
    void onOtaProgressUpdate(int percent, int total, int sent);

    void onOtaStateUpdate(State.OtaState state);

    /** The boot loader's transfer control status: 1 ready, 2 in progress, 3 paused, 4 completed, 5 failed, 6 aborted. */
    void onOtaTransferControlStatus(short status);

    /** The part of the CS block asked for by OtaUpdateManager.readNextCsBlock, for State.getReadCsBlockState(). */
    void onCsBlockData(byte[] data);

    /** The CS keys are read: the chip can be switched to its boot loader. */
    void onOtauEnabled(boolean isEnabled);

    void onOtauStarted();
}
