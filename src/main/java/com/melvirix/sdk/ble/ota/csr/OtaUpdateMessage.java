/*
 * Receives callbacks from the OtaUpdateManager singleton during an over-the-air update. It caches
 * the device address, crystal trim and the two root keys reported to it, and logs each step.
 * Progress, completion, failure and the download start go to the OtaUpdateListener given at
 * construction. It also drives reading of configuration-store blocks: a version above 4 requests
 * the first block, and each onCsBlockData call stores the decoded value, advances the manager's
 * read state and requests the next block. The build ID block instead starts the XML loading task
 * with the version it recorded.
 */
package com.melvirix.sdk.ble.ota.csr;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.melvirix.sdk.ble.utils.BLog;
import com.calterex.uenergy.ota.R;
import com.calterex.uenergy.ota.model.IOtaMessageListener;
import com.calterex.uenergy.ota.model.OtaUpdateManager;
import com.calterex.uenergy.ota.model.State;

public class OtaUpdateMessage implements IOtaMessageListener {
    public static final String TAG = "OtaUpdateMessage";
    private String mAddress;
    /**
     * -1 means no trim has been read yet; startDownloading receives it unchanged if neither
     * onCrystalTrimUpdate nor the XLST block has set it.
     */
    private int mCrystalTrim = -1;
    private String mIdentityRoot;
    private String mEncryptionRoot;
    private static final int MESSAGE_UNKNOWN = -1;
    /**
     * Build ID decoded from the CS block, where 0 means none recorded. Each connection state
     * handled in onConnectionStateUpdate resets it to 0, so the next build ID read is accepted
     * whatever its value.
     */
    private int mCSVersion = 0;
    private OtaUpdateListener mOtaUpdateInterface;
    private Context mContext;

    public String getAddress() {
        return mAddress;
    }

    public String getIdentityRoot() {
        return mIdentityRoot;
    }

    public String getEncryptionRoot() {
        return mEncryptionRoot;
    }

    public int getCrystalTrim() {
        return mCrystalTrim;
    }


    public OtaUpdateMessage(Context context, OtaUpdateListener otaUpdateListener) {
        mContext = context;
        mOtaUpdateInterface = otaUpdateListener;
    }

    @Override
    public void onBtAddressUpdate(String address) {
        mAddress = address;
        BLog.i(TAG, "Read Bluetooth address succeed");
    }

    @Override
    public void onCrystalTrimUpdate(int value) {
        mCrystalTrim = value;
        BLog.i(TAG, "Read crystal trim value succeed");
    }

    @Override
    public void onIdentityRootUpdate(String value) {
        mIdentityRoot = value;
        BLog.i(TAG, "[Identity Root] : updated");
    }

    @Override
    public void onEncryptionRootUpdate(String value) {
        mEncryptionRoot = value;
        BLog.i(TAG, "[Encryption Root] : updated");
    }

    @Override
    public void onBootloaderVersionUpdate(String value) {
        BLog.i(TAG, "[onBootloaderVersionUpdate] : " + value);
    }

    /**
     * Only a numeric version above 4 starts the CS block read chain. For example "5" calls
     * readNextCsBlock, while "4" does nothing further; a non-numeric string throws
     * NumberFormatException, whose stack trace is printed before the method returns.
     */
    @Override
    public void onCsrOtaVersionUpdate(String value) {
        BLog.i(TAG, "Read CSR software version succeed");
        try {
            if (Integer.parseInt(value) > 4) {
                OtaUpdateManager.getInstance().readNextCsBlock();
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
    }

    @Override
    public void onSoftwareVersionUpdate(String value) {
        BLog.i(TAG, "OTAU Software Version : " + value);
    }

    @Override
    public void onApplicationVersionUpdate(String value) {
        BLog.i(TAG, "Read CSR software version succeed");
    }

    /**
     * Maps numeric error codes to log text, and only code 7 also reports failure to the listener.
     * Codes 9 and 11, and any unlisted code, leave displayMessage null, so nothing is logged.
     */
    @Override
    public void onOtaMessageUpdate(int message) {
        String displayMessage = null;

        switch (message) {
            case 1:
                displayMessage = "Read Bluetooth address error!";
                break;
            case 2:
                displayMessage = "Read cyrstal trim value error!";
                break;
            case 3:
                displayMessage = "Read identity root error!";
                break;
            case 4:
                displayMessage = "Read encryption root error!";
                break;
            case 5:
                displayMessage = "Read challenge response failed, please check the configuration";
                break;
            case 7:
                displayMessage = "Remote target rejected the package sent";
                mOtaUpdateInterface.updateFail();
                break;
            case 8:
                displayMessage = "Request boot loader transfer control notification failed!";
                break;
            case 10:
                displayMessage = "Access remote GATT service or characteristic error.";
                break;
            case 12:
                displayMessage = "The target might not have to set application position.";
                break;
            case 6:
                displayMessage = "Set OTAU mode error";
                break;
        }
        if (displayMessage != null) {
            BLog.i(TAG, displayMessage);
        }
    }

    @Override
    public void onConnectionStateUpdate(int state) {
        // Connecting, disconnecting and the non-platform value -1 each reset mCSVersion;
        // STATE_CONNECTING and STATE_DISCONNECTED leave it as it is.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BLog.i(TAG, "Gatt server connected and service discovery is completed.");
            mCSVersion = 0;
        } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
            BLog.i(TAG, "Disconnect");
            mCSVersion =0;
        } else if (state == -1) {
            BLog.i(TAG, "Remote device does not support OTAU update.");
            mCSVersion =0;
        }
    }

    @Override
    public void onBondStateUpdate(int state) {
        // Only logs, and any value other than 17 or 16 falls through to the pairing-failure
        // message.
        if (state == 17) {
            BLog.i(TAG, "Remote device is paired, start service discovery");
        } else if (state == 16) {
            BLog.i(TAG, "Remote device is pairing, please wait");
        } else {
            BLog.i(TAG, "Remote target might already be paired with another device. Unable to pair!");
        }
    }

    @Override
    public void onOtaProgressUpdate(int resId, int maxProgress, int progress) {
        // maxProgress is only logged; the listener receives just resId and progress.
        BLog.i(TAG, "jdoe - " + String.format("%d / %d bytes", progress, maxProgress));
        mOtaUpdateInterface.setProgress(resId, progress);
    }

    @Override
    public void onOtaStateUpdate(State.OtaState state) {
        switch (state) {
            case STATE_OTA_INIT_READ_BT_ADDRESS:
                BLog.i(TAG, "getResources");
                break;
            case STATE_OTA_INIT_READ_XTAL_TRIM:
                BLog.i(TAG, "Read crystal trim value");
                break;
            case STATE_OTA_SET_MODE:
                BLog.i(TAG, "Enter OTAU boot loader mode");
                break;
            case STATE_OTA_INIT_READ_IDENTITY_ROOT:
                BLog.i(TAG, "Read identity root");
                break;
            case STATE_OTA_INIT_READ_ENCRYPTION_ROOT:
                BLog.i(TAG, "Read encryption root");
                BLog.i(TAG, "OTAU is enabled");
                break;
            case STATE_OTA_SET_CURRENT_APP:
                BLog.i(TAG, "Set onchip application success, get ready to download image");
                break;
            case STATE_OTA_SET_TRANSFER_CTRL:
                BLog.i(TAG, "Downloading");
                // The listener gets whatever address and trim are held at this point, taken from
                // whichever of the direct callbacks or the CS block decoding wrote them last.
                mOtaUpdateInterface.startDownloading(mAddress, mCrystalTrim);
                break;
            // Completion and abort are the state-driven outcomes reported to the listener; a pause
            // is only logged.
            case STATE_OTA_SET_TRANSFER_COMPLETE:
                mOtaUpdateInterface.updateComplete();
                break; 
            case STATE_OTA_PAUSE_DATA_TRANSFER:
                BLog.i(TAG, "Download Paused!");                
                break;
            case STATE_OTA_ABORT_DATA_TRANSFER:
                mOtaUpdateInterface.updateFail();
                BLog.i(TAG, "Download cancelled!");
                break;
            case STATE_OTA_INIT_READ_CHALLENGE:
                BLog.i(TAG, "Read challenge key");
                break;
            case STATE_OTA_WRITE_RESPONSE:
                BLog.i(TAG, "Respond to the challenge");
                break;
            case STATE_OTA_READ_CS_BLOCK:
                BLog.i(TAG, "Read CS Block data");
                break;
            case STATE_OTA_RECONNECT_GATT:
                BLog.i(TAG, "Waiting in few seconds to refresh the version and cached attributes");
                break;
        }
    }

    @Override
    public void onOtaTransferControlStatus(short updateControlStatus) {
        // Status 0 and 1 act only when the manager reports that the bootloader software version is
        // supported; otherwise they do nothing. For status 1 it registers the notification, reads
        // both versions and, if enabled, reads four CS keys with a data-transfer read after each,
        // in this fixed order. It then calls onOtauStarted, which sets the application ID and
        // marks the transfer as in progress.
        switch (updateControlStatus) {
            case 0:
                if (OtaUpdateManager.getInstance().getBootloaderSoftwareVersionSupported()) {
                    OtaUpdateManager.getInstance().readDataTransferCharacteristic();
                }
                break;
            case 1:
                if (OtaUpdateManager.getInstance().getBootloaderSoftwareVersionSupported()) {
                    OtaUpdateManager.getInstance().registerBootloaderTransferControlNotifiocation();
                    OtaUpdateManager.getInstance().readBootloadVersion();
                    OtaUpdateManager.getInstance().readBootloaderSoftwareVersion();
                    if (OtaUpdateManager.getInstance().getReadCskeyFromBootloader()) {
                        OtaUpdateManager.getInstance().readCSKeysFromBootloaderService(21, 0x01);
                        OtaUpdateManager.getInstance().readDataTransferCharacteristic();
                        OtaUpdateManager.getInstance().readCSKeysFromBootloaderService(22, 0x02);
                        OtaUpdateManager.getInstance().readDataTransferCharacteristic();
                        OtaUpdateManager.getInstance().readCSKeysFromBootloaderService(23, 0x11);
                        OtaUpdateManager.getInstance().readDataTransferCharacteristic();
                        OtaUpdateManager.getInstance().readCSKeysFromBootloaderService(24, 0x12);
                        OtaUpdateManager.getInstance().readDataTransferCharacteristic();
                    }
                    onOtauStarted();
                }
                break;
            case 15:
                // The remaining status codes only log localized strings, and any unlisted code
                // logs the unknown message.
                BLog.i(TAG, mContext.getResources().getString(R.string.bl_contransfer_control_inprogress));
                break;
            case 3:
                BLog.i(TAG, mContext.getResources().getString(R.string.bl_contransfer_control_paused));
                break;
            case 4:
                BLog.i(TAG, mContext.getResources().getString(R.string.bl_contransfer_control_completed));
                break;
            case 5:
                BLog.i(TAG, mContext.getResources().getString(R.string.bl_contransfer_control_failed));
                break;
            case 6:
                BLog.i(TAG, mContext.getResources().getString(R.string.bl_contransfer_control_aborted));
                break;
            default:
                BLog.i(TAG, mContext.getResources().getString(R.string.bl_contransfer_control_unknown));
                break;
        }
    }

    @Override
    public void onCsBlockData(byte[] data) {
        State.ReadCsBlockState readCsBlockState;

        // The build ID and trim decoding read data[0] and data[1], so null or single-byte data
        // returns at once and no further block is requested.
        int dataLength = data == null ? 0 : data.length;
        if ((dataLength == 0) || (dataLength == 1)) {
            // Data can not be empty
            return;
        }

        // With no current read state the chain also stops here, without advancing.
        readCsBlockState = State.getReadCsBlockState();

        if (readCsBlockState == null) {
            return;
        }

        if (readCsBlockState == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
            // Little-endian 16-bit value: bytes {0x34, 0x12} give 0x1234, which is 4660.
            int csVersionTemp = (((data[1] & 0xFF) << 8) | (data[0] & 0xFF));
            // A build ID larger than a nonzero stored one returns at once. For example, with 100
            // stored, reading 120 returns, while reading 90 stores 90.
            if ((mCSVersion < csVersionTemp) && (mCSVersion != 0)) {
                return;
            }
            mCSVersion = csVersionTemp;
        }

        switch (readCsBlockState) {
            case READ_CS_BLOCK_BUILD_ID:
                BLog.i(TAG, "READ_CS_BLOCK_BUILD_ID mCSVersion : " + mCSVersion);
                // Returns without advancing the read state or requesting another block, unlike
                // every other case.
                mOtaUpdateInterface.LoadXmlFileTaskExecute(mCSVersion);
                return;
            case READ_CS_BLOCK_BT_ADDRESS:
                BLog.i(TAG, "READ_CS_BLOCK_BT_ADDRESS");
                String address = "";
                // Walks the bytes from last to first as uppercase hex with colons, then drops the
                // trailing colon. For example {0x56, 0x34, 0x12} gives "12:34:56"; the formatter
                // treats a negative byte as 8 bits, so (byte)0xAB gives "AB".
                for (int i = dataLength - 1; i >= 0; --i) {
                    address += String.format("%02X:", data[i]);
                }
                mAddress = address.substring(0, address.length() - 1);
                mOtaUpdateInterface.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(), data);
                break;
            case READ_CS_BLOCK_XLST:
                BLog.i(TAG, "READ_CS_BLOCK_XLST ");
                // Little-endian like the build ID, so it overwrites any value from
                // onCrystalTrimUpdate; bytes beyond the first two are ignored.
                mCrystalTrim = ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);
                mOtaUpdateInterface.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(), data);
                break;
            case READ_CS_BLOCK_IDENTITY_ROOT:
                BLog.i(TAG, "onCsBlockData READ_CS_BLOCK_IDENTITY_ROOT");
                String identityRoot = "";
                // Lowercase hex in the received byte order, so {0x0A, 0xFF} gives "0aff"; the
                // encryption root below is built the same way.
                for (byte datum : data) {
                    identityRoot += String.format("%02x", datum);
                }
                mIdentityRoot = identityRoot;
                BLog.i(TAG, "READ_CS_BLOCK_IDENTITY_ROOT mIdentityRoot : read");
                mOtaUpdateInterface.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(), data);
                break;
            case READ_CS_BLOCK_ENCRYPTION_ROOT:
                BLog.i(TAG, "READ_CS_BLOCK_ENCRYPTION_ROOT");
                String encryptionRoot = "";
                for (byte datum : data) {
                    encryptionRoot += String.format("%02x", datum);
                }
                mEncryptionRoot = encryptionRoot;
                mOtaUpdateInterface.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.valueOf(), data);
                break;
            // An unexpected state is logged, but the chain still advances and reads the next
            // block.
            default:
                BLog.i(TAG, mContext.getResources().getString(R.string.invalid_csblock_id));
                break;
        }
        // The state must advance before the read so that the next read targets the following block
        // rather than repeating this one.
        OtaUpdateManager.getInstance().setNextReadCsBlockState();
        OtaUpdateManager.getInstance().readNextCsBlock();
    }

    @Override
    public void onOtauEnabled(boolean isEnabled) {
        // Enables OTA mode whether isEnabled is true or false.
        OtaUpdateManager.getInstance().enableOTAMode();
        BLog.i(TAG, "OTAU is enabled");
    }

    /**
     * Also reached from transfer-control status 1 once the bootloader reads have been queued.
     */
    @Override
    public void onOtauStarted() {
        BLog.i(TAG, "onOtauStarted");
        mOtaUpdateInterface.setApplicationId();
        OtaUpdateManager.getInstance().setTransferControlInProgress();
    }
}
