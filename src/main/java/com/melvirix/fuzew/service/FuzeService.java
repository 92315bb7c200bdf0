package com.melvirix.fuzew.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.sdk.ManipulatorCallback;
import com.melvirix.sdk.ManipulatorManager;
import com.melvirix.sdk.ble.BtsBleManager;
import com.melvirix.sdk.ble.BtsBleManagerCallbacks;
import com.melvirix.sdk.ble.ota.csr.PerformOtaUpdateRequest;
import com.melvirix.sdk.ble.ota.csr.UpdateListener;
import com.melvirix.sdk.ble.ota.nordic.NordicDfu;
import com.melvirix.sdk.common.Util;
import com.melvirix.sdk.common.api.CommonTag;

import java.util.List;

/**
 * The card link, bound by every screen's BLEViewModel: it owns the BLE manager and the packet
 * manager, writes the packets of each command, hands the written and notified packets to the
 * packet manager, and reports link events and answers to the registered callbacks.
 */
public class FuzeService extends Service implements BtsBleManagerCallbacks, ManipulatorCallback {
    private static final String TAG = "FuzeService";

    private final IBinder mBinder = new LocalBinder();
    private BtsBleManager mBleManager;
    private ManipulatorManager mManipulatorManager;
    private FuzeBLEServiceCallbacks mCallbacks;

    public class LocalBinder extends Binder {

        public boolean isConnected() {
            return mBleManager.isConnected();
        }

        /** One listener at a time: the screen in front registers its view model again. */
        public void registerCallback(FuzeBLEServiceCallbacks callbacks) {
            mCallbacks = callbacks;
        }

        public void connect(BluetoothDevice device) {
            mBleManager.connect(device).enqueue();
        }

        public void disconnect() {
            mBleManager.disconnect().enqueue();
        }

        public void sendPackets(List<byte[]> packets) {
            sendPackets(packets, true, true, false);
        }

        /**
         * newPacket false reuses the last command tag, hasResponse false reports success once the
         * one packet is sent. isBigData (true for MCU update groups) changes nothing here.
         */
        public void sendPackets(List<byte[]> packets, boolean newPacket, boolean hasResponse, boolean isBigData) {
            mManipulatorManager.initSend(packets, newPacket, hasResponse);
            mBleManager.splitWriteCharacteristic(packets);
        }

        // The threshold calls come before and between MCU update groups. What they tuned is not
        // known; every packet here is one write, sent in order, so there is nothing to set.
        public void setThreshold(int threshold) {
        }

        public void prepareThresholdForBigData() {
        }

        public void thresholdForBigData() {
        }

        public void highPriority() {
            mBleManager.highPriority();
        }

        /** BLE-chip update from the file at path; progress comes back as tag 0xFE with a percent. */
        public void bleUpdate(String path) {
            new PerformOtaUpdateRequest(FuzeService.this).OtaUpdate(getBluetoothDevice(), path, new UpdateListener() {
                @Override
                public void progress(int progress) {
                    mCallbacks.onDataReceived(CommonTag.BLE_OTA_UPDATE, true, null, progress);
                }

                @Override
                public void complete(boolean success) {
                    mCallbacks.onDataReceived(CommonTag.BLE_OTA_UPDATE, success, null, success ? 100 : 0);
                }
            });
        }

        public void bleUpdateNordic(Uri fileStreamUri, String path) {
            BluetoothDevice device = getBluetoothDevice();
            new NordicDfu(FuzeService.this, device.getAddress(), false, device.getName(), fileStreamUri, path).start();
        }

        public BluetoothDevice getBluetoothDevice() {
            return mBleManager.getBluetoothDevice();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBleManager = new BtsBleManager(this);
        mBleManager.setGattCallbacks(this);
        mManipulatorManager = new ManipulatorManager(this);
        // BLEViewModel passes API_TYPE.X, with which no answer is turned into JSON: this link speaks W.
        mManipulatorManager.setApi(ManipulatorManager.API_TYPE.W);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBleManager.close();
    }

    // BtsBleManagerCallbacks

    @Override
    public void onDataSent(byte[] data) {
        mManipulatorManager.checkSuccessSent(data);
        mCallbacks.onRawPacketSent(Util.encodeHexString(data));
    }

    @Override
    public void onDataReceived(byte[] data) {
        mManipulatorManager.checkSuccessReceived(data);
        mCallbacks.onRawPacketReceived(Util.encodeHexString(data));
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        mCallbacks.onDeviceConnecting();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        mCallbacks.onDeviceConnected();
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        mCallbacks.onDeviceDisconnecting();
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        mCallbacks.onDeviceDisconnected();
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        mCallbacks.onDeviceDisconnected();
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        mCallbacks.onDeviceReady();
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
    }

    @Override
    public void onBonded(BluetoothDevice device) {
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        LogUtil.error(TAG, message + " (" + errorCode + ")");
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        LogUtil.error(TAG, "the device has no card data service");
    }

    // ManipulatorCallback

    @Override
    public void onSuccessSent(byte tag) {
    }

    /**
     * A write that timed out or did not match. It also comes after a command sent with no
     * response expected (DoFactoryReset), which was already reported as a success.
     */
    @Override
    public void onFailSent(byte tag, int error) {
        LogUtil.error(TAG, "send failed, tag " + tag + " : " + ManipulatorManager.errorToString(error));
        mCallbacks.onSendFailDisconnect();
    }

    @Override
    public void onSuccessReceived(byte tag, String json) {
        mCallbacks.onDataReceived(tag, true, "9000", json);
    }

    @Override
    public void onFailReceived(byte tag, int error, String json, String code) {
        mCallbacks.onDataReceived(tag, false, code, json);
    }
}
