/*
 * Scans a barcode with a DecoratedBarcodeView from activity_qrcapture, handing control to a
 * CaptureManager that is set up from the launching intent and then kept in step with the
 * activity's lifecycle, saved state, permission results and key presses.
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

public class TempQRCaptureActivity extends UIBaseActivity {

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

        // Centers the scanner's status text; mBarcodeScannerView has to be bound before this
        // point.
        mBarcodeScannerView.getStatusView().setGravity(Gravity.CENTER);

        capture = new CaptureManager(this, mBarcodeScannerView);
        // Reads scan options from the intent and restores any saved state before decode begins
        // scanning.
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
        // Each lifecycle call is passed on after super, so the manager follows the activity's
        // state.
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Lets CaptureManager react to the camera permission answer.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the scanner view first and reach default handling only when it leaves them
        // unconsumed.
        return mBarcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
