// Stand-in for the vendor's CSR uEnergy OTA library (its BtSmartService): only the GATT names its callers use.
package com.calterex.btsmart;

import java.util.UUID;

/**
 * Holds the names of the chip's OTA services and characteristics. The two services carry the CSR OTAU numbers;
 * the characteristics are numbered in the same family by this stand-in, and the card stand-in offers the same ones.
 */
public class BtSmartService {

    public enum BtSmartUuid {
        /** The OTA service of the chip while it runs its application. */
        OTAU_APPLICATION_SERVICE("00001016-d102-11e1-9b23-00025b00a5a5"),
        /** The OTA service of the chip while its boot loader runs. */
        OTAU_BOOTLOADER_SERVICE("00001010-d102-11e1-9b23-00025b00a5a5"),
        /** Read: the OTA software version of the application or of the boot loader, as text. */
        OTAU_VERSION("00001011-d102-11e1-9b23-00025b00a5a5"),
        /** Read and write: the application to run (0 = the boot loader, from the application service). */
        OTAU_CURRENT_APP("00001013-d102-11e1-9b23-00025b00a5a5"),
        /** Notify and read: CS block and CS key values; in the boot loader, written with the image chunks. */
        OTAU_DATA_TRANSFER("00001014-d102-11e1-9b23-00025b00a5a5"),
        /** Read, write and notify (boot loader): the transfer control status, 16 bits little-endian. */
        OTAU_TRANSFER_CONTROL("00001015-d102-11e1-9b23-00025b00a5a5"),
        /** Write: the id of one CS key, whose value then comes by the data transfer characteristic. */
        OTAU_APPLICATION_READCSKEY("00001017-d102-11e1-9b23-00025b00a5a5"),
        /** Write: offset (16 bits little-endian) and length (8 bits) of a CS block part, which then comes notified. */
        OTAU_APPLICATION_READCSBLOCK("00001018-d102-11e1-9b23-00025b00a5a5"),
        /** Read (boot loader): the boot loader's software version, as text. */
        OTAU_BOOTLOADER_SOFTWARE_VERSION("00001019-d102-11e1-9b23-00025b00a5a5"),
        /** Read (application): the CSR OTA protocol version, as decimal text. */
        OTAU_CSR_OTA_VERSION("0000101a-d102-11e1-9b23-00025b00a5a5"),
        /** The standard GATT service and its Service Changed characteristic, and the notification descriptor. */
        GATT_SERVICE("00001801-0000-1000-8000-00805f9b34fb"),
        SERVICE_CHANGED("00002a05-0000-1000-8000-00805f9b34fb"),
        CLIENT_CHARACTERISTIC_CONFIG("00002902-0000-1000-8000-00805f9b34fb");

        private final UUID mUuid;

        BtSmartUuid(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }
}
