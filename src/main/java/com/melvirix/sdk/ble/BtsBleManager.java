package com.melvirix.sdk.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.support.annotation.NonNull;

import com.melvirix.sdk.ble.utils.BLog;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.utils.ParserUtils;
import no.nordicsemi.android.ble.Request;

/**
 * Manages the card's GATT link: checks for the data service, queues the setup requests and
 * forwards written and notified values to the callbacks.
 */
public class BtsBleManager extends LegacyBleManager<BtsBleManagerCallbacks> {
    private static final String TAG = "BtsBleManager";
    public static final UUID UUID_FILTER_CARD = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * These are copied from SmartMultiCardAttributes when the class loads, so later changes to
     * those fields do not reach this class.
     */
    public static UUID UUID_SERVICE = SmartMultiCardAttributes.UUID_SERVICE;
    public static UUID UUID_READ = SmartMultiCardAttributes.UUID_READ;
    public static UUID UUID_WRITE = SmartMultiCardAttributes.UUID_WRITE;
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor.
     */
    public static UUID UUID_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    private BluetoothGattCharacteristic mReadCharacteristic, mWriteCharacteristic;

    public BtsBleManager(Context context) {
        super(context);
    }

    @Override
    protected @NonNull
    BleManagerGattCallback getGattCallback() {
        return newGattCallback(); // ble 2.x calls this from its own constructor, before any field here is set
    }

    /**
     * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
     */
    private BleManagerGattCallback newGattCallback() { return new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            // push inserts at the head, so the returned deque holds the requests in reverse order:
            // Request.newEnableNotificationsRequest(mReadCharacteristic) first, then the write request, then the read one.
            final LinkedList<Request> requests = new LinkedList<>();
            requests.push(Request.newReadRequest(mReadCharacteristic));
            requests.push(Request.newReadRequest(mWriteCharacteristic));
            requests.push(Request.newEnableNotificationsRequest(mReadCharacteristic));
            return requests;

        }

        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (service != null) {
                mReadCharacteristic = service.getCharacteristic(UUID_READ);
                mWriteCharacteristic = service.getCharacteristic(UUID_WRITE);
            }

            // If the service is missing, the characteristic fields are not reassigned and keep
            // their current values.
            boolean writeRequest = false;
            if (mWriteCharacteristic != null) {
                final int rxProperties = mWriteCharacteristic.getProperties();
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            return mWriteCharacteristic != null
                    && mReadCharacteristic != null
                    && writeRequest;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Cleared so that characteristics from a closed connection are not used after a
            // reconnect.
            mWriteCharacteristic = null;
            mReadCharacteristic = null;
        }

        @Override
        protected void onServicesInvalidated() {
            // Required by ble 2.x; onDeviceDisconnected above already clears the characteristics.
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] datas = characteristic.getValue();
            // A null value skips the log.
            if (datas != null) {
                BLog.e(TAG, "Read RX : " + ParserUtils.parse(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] datas = characteristic.getValue();
            // onDataSent fires only when the characteristic has a value; a null value is neither
            // logged nor reported.
            if (datas != null) {
                BLog.e(TAG, "TX : " + ParserUtils.parse(characteristic.getValue()));
                mCallbacks.onDataSent(characteristic.getValue());

            }
        }

        @Override
        public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] datas = characteristic.getValue();
            // Notified values go to onDataReceived; a null value is dropped.
            if (datas != null) {

                BLog.e(TAG, "RX : " + ParserUtils.parse(characteristic.getValue()));
                mCallbacks.onDataReceived(characteristic.getValue());

            }
        }
    }; }

    /**
     * Writes each chunk in list order. Because the method is synchronized, two concurrent calls
     * never interleave their chunks within this loop. It returns false for a null or empty list, or
     * with no write characteristic. A true result only means the writes were issued, not that they
     * completed.
     */
    public synchronized boolean splitWriteCharacteristic(final List<byte[]> bytes) {
        if (bytes == null)
            return false;

        if (bytes.size() == 0)
            return false;

        // After the link dropped there is no characteristic, and every write would be rejected.
        if (mWriteCharacteristic == null)
            return false;

        for (byte[] data : bytes) {
            writeCharacteristic(mWriteCharacteristic, data).enqueue();
        }
        return true;
    }

    public void lowPriority() {
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER).enqueue();
    }

    public void balancePriority() {
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED).enqueue();
    }

    public void highPriority() {
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH).enqueue();
    }


    public void enableLog(boolean enable) {
        // ble 2.5.1's BleManager has no enableLog to forward to.
    }

    @Override
    protected boolean shouldAutoConnect() {
        return true;
    }
}
