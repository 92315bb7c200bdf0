// Stand-in for the vendor's CSR uEnergy OTA library (its OtaUpdateManager): written here from its callers.
package com.calterex.uenergy.ota.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.calterex.btsmart.BtSmartService.BtSmartUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Updates the application of a CSR uEnergy chip over GATT, one update at a time. ConnectionHandler (the app's)
 * gets the connection messages and calls back here; the listener hears what is read and how the update goes.
 *
 * <p>The chip's application offers OTAU_APPLICATION_SERVICE. From it the CS keys the new image needs (Bluetooth
 * address, crystal trim, identity and encryption roots) are read: with OTAU_APPLICATION_READCSBLOCK, part by part
 * (the build id first, which picks the CS key database, then each key at the offset the database gives), each
 * written as offset (16 bits little-endian) and length (8 bits) and answered by a notification of
 * OTAU_DATA_TRANSFER; or else key by key, the key id written to OTAU_APPLICATION_READCSKEY. Writing 0 to
 * OTAU_CURRENT_APP then restarts the chip in its boot loader, and the connection is opened again.
 *
 * <p>The boot loader offers OTAU_BOOTLOADER_SERVICE. Its transfer control (OTAU_TRANSFER_CONTROL, 16 bits
 * little-endian: 1 ready, 2 in progress, 4 completed, 5 failed, 6 aborted) is read, the application to run
 * afterwards is written to OTAU_CURRENT_APP, transfer control is set to in progress, the image goes in chunks of 20
 * bytes written to OTAU_DATA_TRANSFER, each after the chip took the one before, and transfer control is set to
 * completed. The chip checks the image and notifies transfer control 4 (then restarts in the new application) or 5.
 *
 * <p>The image: "CSRIMAGE" (8 bytes), the application version (3 bytes), one byte 0, the CRC32 of everything from
 * byte 16 on (4 bytes, little-endian), then from byte 16 the CS key area, where each CS key lies at its database
 * offset, then the application. setImageData merges the chip's CS keys into that area and sets the CRC again.
 *
 * <p>GATT requests run one at a time, in the order asked. Host validation (the CSR challenge-response) is not done
 * here: getHostValidation() is false and the authenticated reads do nothing.
 */
public class OtaUpdateManager {
    private static final String TAG = "OtaUpdateManager";

    /** A user key file on storage, used instead of the bundled one when it exists. */
    public static final String USER_KEYS_CONFIGURATION = Environment.getExternalStorageDirectory().getPath() + "/csr/userkey";

    private static final byte[] IMAGE_MAGIC = "CSRIMAGE".getBytes(StandardCharsets.US_ASCII);
    private static final int IMAGE_CRC_OFFSET = 12;
    private static final int IMAGE_CS_KEYS_OFFSET = 16;
    private static final int CHUNK_SIZE = 20;
    private static final int BUILD_ID_LENGTH = 2;
    private static final int TRANSFER_IN_PROGRESS = 2;
    private static final int TRANSFER_PAUSED = 3;
    private static final int TRANSFER_COMPLETED = 4;
    private static final int TRANSFER_FAILED = 5;
    private static final int TRANSFER_ABORTED = 6;
    /** ConnectionHandler's messages. */
    private static final int MESSAGE_CONNECTED = 2;
    private static final int MESSAGE_DISCONNECTED = 3;

    private static OtaUpdateManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ConnectionHandler mConnectionHandler;
    private BluetoothDevice mDevice;
    private IOtaMessageListener mListener;
    private BluetoothGatt mGatt;
    /** The OTA service of the connection: the application's or the boot loader's. */
    private BluetoothGattService mService;
    private final ArrayDeque<Request> mRequests = new ArrayDeque<>();
    private Request mRunning;

    private boolean mIsMeshDevice;
    private boolean mCsBlockSupported;
    private boolean mReadCskeyFromBootloader;
    private boolean mReadBootloaderSoftwareVersion;
    private boolean mCsrOtaVersion;
    private boolean mRefreshAttributesDone;
    private boolean mRefreshing;

    private volatile ArrayList<CskeyItem> mCskeyList = new ArrayList<>();
    private final List<CskeyItem> mMergedCskeyItems = new ArrayList<>();
    /** A CS block part has been asked for and has not come yet. */
    private boolean mCsBlockRequested;
    /** The CS key whose value the next read of the boot loader's data transfer characteristic gives, or -1. */
    private int mPendingCsKey = -1;
    private volatile byte[] mImage;
    private int mImageSent;
    private int mPercentSent;

    private OtaUpdateManager(Context context) {
        mContext = context;
    }

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new OtaUpdateManager(context.getApplicationContext());
        }
    }

    public static OtaUpdateManager getInstance() {
        return sInstance;
    }

    // ---- connection ----

    /** Starts an update of the device: everything read for an earlier one is dropped. On the main thread. */
    public void connect(BluetoothDevice device, IOtaMessageListener listener) {
        mDevice = device;
        mListener = listener;
        mCskeyList = new ArrayList<>();
        mMergedCskeyItems.clear();
        mImage = null;
        mImageSent = 0;
        State.setOtaState(State.OtaState.STATE_OTA_IDLE);
        State.setReadCsBlockState(State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID);
        connect(false);
    }

    /** Connects again to the device of the update (after the chip restarted). */
    public void connect() {
        connect(false);
    }

    /** Connects again to the device of the update, autoConnect as BluetoothDevice.connectGatt takes it. */
    public void connect(boolean autoConnect) {
        if (mConnectionHandler == null) {
            mConnectionHandler = new ConnectionHandler(TAG);
        }
        disconnect();
        mGatt = mDevice.connectGatt(mContext, autoConnect, mGattCallback);
    }

    /** Closes the connection; its pending requests are dropped and its callbacks no longer heard. */
    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mService = null;
        mRequests.clear();
        mRunning = null;
        mCsBlockRequested = false;
        mPendingCsKey = -1;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public IOtaMessageListener getListener() {
        return mListener;
    }

    public void setIsMeshDevice(boolean isMeshDevice) {
        mIsMeshDevice = isMeshDevice;
    }

    public boolean getIsMeshDevice() {
        return mIsMeshDevice;
    }

    public boolean isBonded() {
        return mDevice != null && mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Discovers the services again; the connected message then says the refresh is done. */
    public void refreshAttribute() {
        mRefreshing = true;
        if (mGatt != null) {
            mGatt.discoverServices();
        }
    }

    public boolean getRefreshAttributesDone() {
        return mRefreshAttributesDone;
    }

    public void setRefreshAttributesDone(boolean done) {
        mRefreshAttributesDone = done;
    }

    // ---- what the chip offers (set by ConnectionHandler from the characteristics found) ----

    public boolean getCsBlockSupported() {
        return mCsBlockSupported;
    }

    public void setCsBlockSupported(boolean supported) {
        mCsBlockSupported = supported;
    }

    public boolean getReadCskeyFromBootloader() {
        return mReadCskeyFromBootloader;
    }

    public void setReadCskeyFromBootloader(boolean read) {
        mReadCskeyFromBootloader = read;
    }

    public boolean getBootloaderSoftwareVersionSupported() {
        return mReadBootloaderSoftwareVersion;
    }

    public void setReadBootloaderSoftwareVersion(boolean read) {
        mReadBootloaderSoftwareVersion = read;
    }

    public void setCsrOtaVersion(boolean present) {
        mCsrOtaVersion = present;
    }

    public boolean getHostValidation() {
        return false;
    }

    public void readAuthenticatedCharacteristicInApp() {
    }

    public void readAuthenticatedCharacteristic() {
    }

    // ---- application mode ----

    /** Reads the OTA software version, and the CSR OTA version where the chip has it. */
    public void getSoftwareVersion() {
        read(BtSmartUuid.OTAU_VERSION, 10, value -> mListener.onSoftwareVersionUpdate(text(value)));
        if (mCsrOtaVersion) {
            read(BtSmartUuid.OTAU_CSR_OTA_VERSION, 10, value -> mListener.onCsrOtaVersionUpdate(text(value)));
        }
    }

    public void registerServiceChangedIndication() {
        enableNotification(BtSmartUuid.GATT_SERVICE.getUuid(), BtSmartUuid.SERVICE_CHANGED, true, 0);
    }

    public void registerDataTransferNotification(UUID service) {
        enableNotification(service, BtSmartUuid.OTAU_DATA_TRANSFER, false, 10);
    }

    /** Asks the application for one CS key; request is the caller's number for it, the answer goes by key id. */
    public void readCSKeys(int request, final int csKeyId) {
        final State.OtaState state = readKeyState(csKeyId);
        State.setOtaState(state);
        mListener.onOtaStateUpdate(state);
        Request write = new Request(null, BtSmartUuid.OTAU_APPLICATION_READCSKEY, new byte[]{(byte) csKeyId}, csKeyError(csKeyId),
                value -> csKeyRead(csKeyId, value));
        write.awaitsData = true;
        enqueue(write);
    }

    /** Asks for the CS block part of State.getReadCsBlockState(); once every part came, OTA mode can be enabled. */
    public void readNextCsBlock() {
        State.ReadCsBlockState part = State.getReadCsBlockState();
        if (part == null) {
            mListener.onOtauEnabled(true);
            return;
        }
        if (mCsBlockRequested) {
            return;
        }
        int offset = 0;
        int length = BUILD_ID_LENGTH;
        if (part != State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
            CskeyItem item = null;
            for (CskeyItem candidate : mCskeyList) {
                if (candidate.id == part.valueOf()) {
                    item = candidate;
                    break;
                }
            }
            if (item == null) {
                // This build's database lacks the key: it is left out of the image.
                mListener.onOtaMessageUpdate(csKeyError(part.valueOf()));
                setNextReadCsBlockState();
                readNextCsBlock();
                return;
            }
            offset = item.offset;
            length = item.length;
        }
        mCsBlockRequested = true;
        State.setOtaState(State.OtaState.STATE_OTA_READ_CS_BLOCK);
        mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_READ_CS_BLOCK);
        Request write = new Request(null, BtSmartUuid.OTAU_APPLICATION_READCSBLOCK,
                new byte[]{(byte) offset, (byte) (offset >> 8), (byte) length}, 10, value -> {
                    mCsBlockRequested = false;
                    mListener.onCsBlockData(value);
                });
        write.awaitsData = true;
        enqueue(write);
    }

    public void setNextReadCsBlockState() {
        State.ReadCsBlockState part = State.getReadCsBlockState();
        State.ReadCsBlockState[] parts = State.ReadCsBlockState.values();
        State.setReadCsBlockState(part == null || part.ordinal() + 1 == parts.length ? null : parts[part.ordinal() + 1]);
    }

    public ArrayList<CskeyItem> getCskeyList() {
        return mCskeyList;
    }

    public void setCskeyList(ArrayList<CskeyItem> list) {
        mCskeyList = list;
    }

    /** A CS key read from the chip, to merge into the image. */
    public void addMergedCskeyItem(CskeyItem item) {
        synchronized (mMergedCskeyItems) {
            mMergedCskeyItems.add(item);
        }
    }

    /** Restarts the chip in its boot loader: the connection drops and ConnectionHandler connects again. */
    public void enableOTAMode() {
        State.setOtaState(State.OtaState.STATE_OTA_SET_MODE);
        mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_MODE);
        write(BtSmartUuid.OTAU_CURRENT_APP, new byte[]{0}, 6, null);
    }

    // ---- boot loader mode ----

    public void readTransferControlStatus() {
        read(BtSmartUuid.OTAU_TRANSFER_CONTROL, 10, value -> mListener.onOtaTransferControlStatus(status(value)));
    }

    public void registerBootloaderTransferControlNotifiocation() {
        enableNotification(null, BtSmartUuid.OTAU_TRANSFER_CONTROL, false, 8);
    }

    public void readBootloadVersion() {
        read(BtSmartUuid.OTAU_VERSION, 10, value -> mListener.onBootloaderVersionUpdate(text(value)));
    }

    public void readBootloaderSoftwareVersion() {
        read(BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION, 10, value -> mListener.onSoftwareVersionUpdate(text(value)));
    }

    /** Asks the boot loader for one CS key; the next readDataTransferCharacteristic() gives its value. */
    public void readCSKeysFromBootloaderService(int request, final int csKeyId) {
        State.setOtaState(readKeyState(csKeyId));
        write(BtSmartUuid.OTAU_APPLICATION_READCSKEY, new byte[]{(byte) csKeyId}, csKeyError(csKeyId), value -> mPendingCsKey = csKeyId);
    }

    public void readDataTransferCharacteristic() {
        read(BtSmartUuid.OTAU_DATA_TRANSFER, 10, value -> {
            if (mPendingCsKey >= 0) {
                int csKeyId = mPendingCsKey;
                mPendingCsKey = -1;
                csKeyRead(csKeyId, value);
            }
        });
    }

    /** Sets which application the chip runs after the update. */
    public void setApplicationOnChip(int application) {
        write(BtSmartUuid.OTAU_CURRENT_APP, new byte[]{(byte) application}, 12, value -> {
            State.setOtaState(State.OtaState.STATE_OTA_SET_CURRENT_APP);
            mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_CURRENT_APP);
        });
    }

    /** Opens the transfer; once the chip took it, the listener hears STATE_OTA_SET_TRANSFER_CTRL. */
    public void setTransferControlInProgress() {
        write(BtSmartUuid.OTAU_TRANSFER_CONTROL, new byte[]{TRANSFER_IN_PROGRESS, 0}, 10, value -> {
            State.setOtaState(State.OtaState.STATE_OTA_SET_TRANSFER_CTRL);
            mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_TRANSFER_CTRL);
        });
    }

    /**
     * Takes the image to send, with the CS keys added by addMergedCskeyItem merged into its CS key area (the
     * address, trim and roots given are the ones the listener gathered). False when it is no image of this form or
     * a key falls outside it. May run off the main thread.
     */
    public boolean setImageData(byte[] data, String btAddress, int crystalTrim, String identityRoot, String encryptionRoot) {
        if (data == null || data.length <= IMAGE_CS_KEYS_OFFSET
                || !Arrays.equals(Arrays.copyOf(data, IMAGE_MAGIC.length), IMAGE_MAGIC)) {
            Log.w(TAG, "not an image: " + (data == null ? "null" : data.length + " bytes"));
            return false;
        }
        byte[] image = data.clone();
        synchronized (mMergedCskeyItems) {
            for (CskeyItem item : mMergedCskeyItems) {
                int at = IMAGE_CS_KEYS_OFFSET + item.offset;
                if (item.offset < 0 || item.length < 0 || at + item.length > image.length) {
                    Log.w(TAG, "CS key " + item.name + " lies outside the image");
                    return false;
                }
                System.arraycopy(item.value, 0, image, at, item.length);
            }
        }
        CRC32 crc = new CRC32();
        crc.update(image, IMAGE_CS_KEYS_OFFSET, image.length - IMAGE_CS_KEYS_OFFSET);
        long value = crc.getValue();
        for (int i = 0; i < 4; i++) {
            image[IMAGE_CRC_OFFSET + i] = (byte) (value >> (8 * i));
        }
        mImageSent = 0;
        mPercentSent = -1;
        mImage = image;
        return true;
    }

    /**
     * Sends the next chunk of the image, each one after the chip took the one before, telling the listener each new
     * percent sent (0-99); then ends the transfer.
     */
    public void sendNextImageChunk() {
        final byte[] image = mImage;
        if (image == null) {
            return;
        }
        if (mImageSent < image.length) {
            final int length = Math.min(CHUNK_SIZE, image.length - mImageSent);
            int percent = (int) (mImageSent * 100L / image.length);
            if (percent != mPercentSent) {
                mPercentSent = percent;
                mListener.onOtaProgressUpdate(percent, image.length, mImageSent);
            }
            write(BtSmartUuid.OTAU_DATA_TRANSFER, Arrays.copyOfRange(image, mImageSent, mImageSent + length), 7, value -> {
                mImageSent += length;
                sendNextImageChunk();
            });
        } else {
            // The chip answers by a notification of the transfer control.
            write(BtSmartUuid.OTAU_TRANSFER_CONTROL, new byte[]{TRANSFER_COMPLETED, 0}, 7, null);
        }
    }

    // ---- answers ----

    private void onNotified(UUID characteristic, byte[] value) {
        if (BtSmartUuid.OTAU_DATA_TRANSFER.getUuid().equals(characteristic)) {
            if (mRunning != null && mRunning.awaitsData && mRunning.written) {
                finish(mRunning, value);
            }
        } else if (BtSmartUuid.OTAU_TRANSFER_CONTROL.getUuid().equals(characteristic)) {
            short status = status(value);
            mListener.onOtaTransferControlStatus(status);
            if (status == TRANSFER_COMPLETED) {
                State.setOtaState(State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE);
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE);
            } else if (status == TRANSFER_FAILED) {
                mListener.onOtaMessageUpdate(7);
            } else if (status == TRANSFER_ABORTED) {
                State.setOtaState(State.OtaState.STATE_OTA_ABORT_DATA_TRANSFER);
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_ABORT_DATA_TRANSFER);
            } else if (status == TRANSFER_PAUSED) {
                State.setOtaState(State.OtaState.STATE_OTA_PAUSE_DATA_TRANSFER);
                mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_PAUSE_DATA_TRANSFER);
            }
        }
    }

    private void csKeyRead(int csKeyId, byte[] value) {
        if (value == null || value.length == 0) {
            mListener.onOtaMessageUpdate(csKeyError(csKeyId));
            return;
        }
        StringBuilder hex = new StringBuilder();
        switch (csKeyId) {
            case 1:
                for (int i = value.length - 1; i >= 0; i--) {
                    hex.append(String.format("%02X", value[i])).append(i > 0 ? ":" : "");
                }
                mListener.onBtAddressUpdate(hex.toString());
                break;
            case 2:
                mListener.onCrystalTrimUpdate(value.length < 2 ? value[0] & 0xFF : (value[0] & 0xFF) | (value[1] & 0xFF) << 8);
                break;
            case 17:
            case 18:
                for (byte b : value) {
                    hex.append(String.format("%02x", b));
                }
                if (csKeyId == 17) {
                    mListener.onIdentityRootUpdate(hex.toString());
                } else {
                    mListener.onEncryptionRootUpdate(hex.toString());
                }
                break;
            default:
                break;
        }
    }

    private static State.OtaState readKeyState(int csKeyId) {
        switch (csKeyId) {
            case 1: return State.OtaState.STATE_OTA_INIT_READ_BT_ADDRESS;
            case 2: return State.OtaState.STATE_OTA_INIT_READ_XTAL_TRIM;
            case 17: return State.OtaState.STATE_OTA_INIT_READ_IDENTITY_ROOT;
            default: return State.OtaState.STATE_OTA_INIT_READ_ENCRYPTION_ROOT;
        }
    }

    /** The listener's message for a CS key that could not be read. */
    private static int csKeyError(int csKeyId) {
        switch (csKeyId) {
            case 1: return 1;
            case 2: return 2;
            case 17: return 3;
            default: return 4;
        }
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.US_ASCII).trim();
    }

    private static short status(byte[] value) {
        if (value == null || value.length == 0) {
            return -1;
        }
        return (short) ((value[0] & 0xFF) | (value.length > 1 ? (value[1] & 0xFF) << 8 : 0));
    }

    // ---- GATT requests, one at a time ----

    private interface Answer {
        void on(byte[] value);
    }

    private static class Request {
        final UUID service;
        final BtSmartUuid characteristic;
        /** null: a read. */
        final byte[] value;
        final int failMessage;
        final Answer answer;
        boolean notification;
        boolean indication;
        /** A write answered by a notification of the data transfer characteristic. */
        boolean awaitsData;
        boolean written;

        Request(UUID service, BtSmartUuid characteristic, byte[] value, int failMessage, Answer answer) {
            this.service = service;
            this.characteristic = characteristic;
            this.value = value;
            this.failMessage = failMessage;
            this.answer = answer;
        }
    }

    private void read(BtSmartUuid characteristic, int failMessage, Answer answer) {
        enqueue(new Request(null, characteristic, null, failMessage, answer));
    }

    private void write(BtSmartUuid characteristic, byte[] value, int failMessage, Answer answer) {
        enqueue(new Request(null, characteristic, value, failMessage, answer));
    }

    /** failMessage 0: a characteristic the chip may lack, skipped then. */
    private void enableNotification(UUID service, BtSmartUuid characteristic, boolean indication, int failMessage) {
        Request request = new Request(service, characteristic, null, failMessage, null);
        request.notification = true;
        request.indication = indication;
        enqueue(request);
    }

    private void enqueue(Request request) {
        mRequests.add(request);
        next();
    }

    private void next() {
        while (mRunning == null && mGatt != null && !mRequests.isEmpty()) {
            Request request = mRequests.poll();
            if (start(request)) {
                mRunning = request;
            } else if (request.failMessage != 0) {
                Log.w(TAG, "could not ask " + request.characteristic);
                fail(request);
            }
        }
    }

    private boolean start(Request request) {
        BluetoothGattService service = request.service == null ? mService : mGatt.getService(request.service);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(request.characteristic.getUuid());
        if (characteristic == null) {
            return false;
        }
        if (request.notification) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid());
            if (descriptor == null || !mGatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            descriptor.setValue(request.indication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return mGatt.writeDescriptor(descriptor);
        }
        if (request.value == null) {
            return mGatt.readCharacteristic(characteristic);
        }
        characteristic.setValue(request.value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return mGatt.writeCharacteristic(characteristic);
    }

    private void fail(Request request) {
        if (request.characteristic == BtSmartUuid.OTAU_APPLICATION_READCSBLOCK) {
            mCsBlockRequested = false;
        }
        if (request.failMessage != 0) {
            mListener.onOtaMessageUpdate(request.failMessage);
        }
    }

    /** The running request's GATT answer (status 0 = success). */
    private void onAnswer(BluetoothGatt gatt, int status, byte[] value) {
        Request request = mRunning;
        if (gatt != mGatt || request == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mRunning = null;
            fail(request);
            next();
        } else if (request.awaitsData && !request.written) {
            request.written = true;
        } else {
            finish(request, value);
        }
    }

    private void finish(Request request, byte[] value) {
        mRunning = null;
        if (request.answer != null) {
            request.answer.on(value);
        }
        next();
    }

    private void onConnected() {
        State.setState(State.ConnectionState.STATE_CONNECTED);
        if (!mGatt.discoverServices()) {
            mListener.onConnectionStateUpdate(-1);
        }
    }

    /** Tells ConnectionHandler which services, and which characteristics of the OTA service, the chip has. */
    private void onServicesFound() {
        List<BluetoothGattService> services = mGatt.getServices();
        ParcelUuid[] serviceUuids = new ParcelUuid[services.size()];
        for (int i = 0; i < serviceUuids.length; i++) {
            UUID uuid = services.get(i).getUuid();
            serviceUuids[i] = new ParcelUuid(uuid);
            if (mService == null && (BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid().equals(uuid)
                    || BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid().equals(uuid))) {
                mService = services.get(i);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("SERVUUID_ARRAY", serviceUuids);
        if (mService != null) {
            List<BluetoothGattCharacteristic> characteristics = mService.getCharacteristics();
            ParcelUuid[] characteristicUuids = new ParcelUuid[characteristics.size()];
            for (int i = 0; i < characteristicUuids.length; i++) {
                characteristicUuids[i] = new ParcelUuid(characteristics.get(i).getUuid());
            }
            bundle.putParcelableArray("CHARAUUID_ARRAY", characteristicUuids);
        }
        bundle.putBoolean("REFRESH_ATTRIBUTE", false);
        bundle.putBoolean("REFRESH_ATTRIBUTE_DONE", mRefreshing);
        mRefreshing = false;
        Message message = mConnectionHandler.obtainMessage(MESSAGE_CONNECTED);
        message.setData(bundle);
        mConnectionHandler.sendMessage(message);
    }

    private void onDisconnected() {
        mGatt.close();
        mGatt = null;
        mService = null;
        mRequests.clear();
        mRunning = null;
        mCsBlockRequested = false;
        State.setState(State.ConnectionState.STATE_DISCONNECTED);
        mConnectionHandler.sendEmptyMessage(MESSAGE_DISCONNECTED);
    }

    /** GATT calls back on its own threads: everything is handled on the main thread, for the connection open now. */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mMainHandler.post(() -> {
                if (gatt != mGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    onConnected();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onDisconnected();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mMainHandler.post(() -> {
                if (gatt == mGatt) {
                    onServicesFound();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            answer(gatt, status, characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            answer(gatt, status, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            answer(gatt, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            answer(gatt, status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notified(gatt, characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            notified(gatt, characteristic.getUuid(), value);
        }

        private void answer(final BluetoothGatt gatt, final int status, byte[] value) {
            final byte[] copy = value == null ? null : value.clone();
            mMainHandler.post(() -> onAnswer(gatt, status, copy));
        }

        private void notified(final BluetoothGatt gatt, final UUID characteristic, byte[] value) {
            final byte[] copy = value == null ? null : value.clone();
            mMainHandler.post(() -> {
                if (gatt == mGatt) {
                    onNotified(characteristic, copy);
                }
            });
        }
    };
}
