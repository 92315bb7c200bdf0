/*
 * Scan, pick, connect: onResume starts a filtered LE scan whose results fill mDeviceList, a tap on
 * a row stops the scan and connects to that card, and BaseActivity's ready callback hands over to
 * the setup screen. mScanner is the shared state; it is non-null only while a scan started here
 * runs, so both onPause and a tap can call stopScan without stopping twice.
 */
package com.melvirix.fuzew.screen.connect;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.connect.adapter.SelectListAdapter;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.sdk.ble.BtsBleManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Connects a card for the first time. With Bluetooth or location off it says so and closes;
 * otherwise it lists the FuzeW cards the LE scan finds, connects to the one chosen and, once the
 * handshake is done, opens the setup (ConfigurationActivity).
 */
public class TurnOnActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Never cleared, so cards found before a pause stay listed when onResume scans again, and the
     * address check keeps them from being added a second time.
     */
    private final ArrayList<ScanResult> mDeviceList = new ArrayList<>();
    private SelectListAdapter mSelectListAdapter;
    /** Set while a scan runs. */
    private BluetoothLeScanner mScanner;

    /** Each card is listed once, in the order found. */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Linear search by Bluetooth address; a card that keeps advertising reports many
            // results, and only its first one is kept.
            for (ScanResult listed : mDeviceList) {
                if (listed.getDevice().getAddress().equals(result.getDevice().getAddress())) return;
            }
            mDeviceList.add(result);
            mSelectListAdapter.notifyDataSetChanged(mDeviceList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_turn_on, false, R.string.turn_on_your_fuzew, true);
        mSelectListAdapter = new SelectListAdapter(this, mDeviceList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopScan();
                // The tapped row's tag is read as its ScanResult, and the scan is stopped before
                // the connect is requested.
                bleConnect(((ScanResult) view.getTag()).getDevice().getAddress());
            }
        });
        RecyclerView deviceList = findViewById(R.id.turn_on_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(mSelectListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtil.isBluetoothOn(this, true, true) && CommonUtil.isGpsOn(this, true, true)) {
            mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
            // Only advertisers of the card's service UUID are reported, so other Bluetooth devices
            // never reach the list.
            ScanFilter cardFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BtsBleManager.UUID_FILTER_CARD)).build();
            mScanner.startScan(Collections.singletonList(cardFilter), new ScanSettings.Builder().build(), mScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    private void stopScan() {
        if (mScanner != null) {
            // stopScan must get the same callback instance that startScan was given; clearing
            // mScanner makes a later call do nothing.
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    @Override
    protected void onBleDeviceReady() {
        changeUIConnected();
        // Started with no extras, unlike EnterSerialActivity, which passes
        // INTENT_CONFIGURATION_STATE.
        startActivity(new Intent(TurnOnActivity.this, ConfigurationActivity.class));
        finish();
    }

    @Override
    protected void onBleLostConnected() {
        changeUIConnected();
    }

    @Override
    protected void onBleResponse(String type, boolean isSuccess, String code, Object result) { }

    @Override
    protected void onBleServiceConnected() { }
}
