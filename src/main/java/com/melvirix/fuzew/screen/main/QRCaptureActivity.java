/*
 * Runs a barcode scan screen: the layout's DecoratedBarcodeView is driven by a CaptureManager,
 * which takes its settings from the launching intent and is passed every lifecycle, saved-state,
 * permission and key event the activity gets.
 */
package com.melvirix.fuzew.screen.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;

import butterknife.BindView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.UIBaseActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class QRCaptureActivity extends UIBaseActivity {

    @BindView(R.id.decorated_barcode)
    DecoratedBarcodeView mBarcodeScannerView;

    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this,
                R.layout.activity_qrcapture,
                true,
                R.string.qr_scan);


        // mBarcodeScannerView is used here, so it must already be bound at this point.
        mBarcodeScannerView.getStatusView().setGravity(Gravity.CENTER);

        capture = new CaptureManager(this, mBarcodeScannerView);
        // Settings come from the intent, and savedInstanceState lets the manager restore its state
        // after recreation; decode then starts the scan.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Forwarded so CaptureManager can act on the camera permission result.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; default handling runs only if it does not consume
        // it.
        return mBarcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
