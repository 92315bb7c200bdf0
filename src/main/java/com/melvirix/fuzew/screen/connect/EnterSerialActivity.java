package com.melvirix.fuzew.screen.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.util.CommonUtil;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * The way back in after the app or the card was reset or a setup failed: connects the card whose
 * serial number (its Bluetooth address, printed on the card) the user enters. Once the handshake is
 * done it asks the card whether it already holds a setup (ConfigStat) and opens ConfigurationActivity
 * to restore that setup or to make a new one.
 */
public class EnterSerialActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_enter_serial, false, R.string.enter_serial, true);
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String serial = ((EditText) findViewById(R.id.enter_serial_edit)).getText().toString().trim();
                if (isBLEConnected() && serial.equalsIgnoreCase(getBluetoothDevice().getAddress())) {
                    // A reset leaves the link to this card up, and connecting it again brings no ready event: the handshake runs on the link.
                    bleGetVersionReq();
                } else if (!bleConnect(serial.toUpperCase(Locale.US))) {
                    CommonUtil.showNoticeDialog(EnterSerialActivity.this, R.string.invalid_serial);
                }
            }
        });
    }

    @Override
    protected void onBleDeviceReady() {
        changeUIConnected();
        bleGetConfigurationState();
    }

    /** The card answers ConfigStat with {"configured": true} when it already holds a setup. */
    @Override
    protected void onBleResponse(String type, boolean isSuccess, String code, Object result) {
        if ("ConfigStat".equals(type)) {
            boolean configured = isSuccess && new JsonParser().parse((String) result).getAsJsonObject().get("configured").getAsBoolean();
            Intent intent = new Intent(EnterSerialActivity.this, ConfigurationActivity.class);
            intent.putExtra("INTENT_CONFIGURATION_STATE", !configured);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onBleLostConnected() {
        changeUIConnected();
    }

    @Override
    protected void onBleServiceConnected() { }
}
