/*
 * Shows the notice before a device firmware update and, when OK is pressed, checks that both the
 * device and the phone have enough battery before opening the update screen. The OK button is
 * enabled and disabled from the BLE connection callbacks. A press asks for the device battery
 * state. The GetBatteryStat branch of onBleResponse needs a reading above 50, then
 * checkPhoneBattery needs the phone at 20 percent or more, and goActivity reads the stored version
 * records to choose the MCU or BLE firmware to install. A failing step shows a notice dialog and
 * leaves the user on this screen.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.util.VersionChecker;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.NewVersionInfo;
import com.melvirix.fuzew.screen.data.VersionInfo;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

public class FirmwareNoticeActivity extends BaseActivity {
    private final String TAG = FirmwareNoticeActivity.class.getSimpleName();
    private CustomDialog mRestartPopup;
    @BindView(R.id.ok_btn) Button mOkBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this,R.layout.activity_firmware_notice,false,R.string.firmware_update,true);
        // Shown only on Samsung phones whose model string contains N960; both checks ignore case.
        if(Build.BRAND.equalsIgnoreCase("SAMSUNG") && Build.MODEL.toUpperCase().contains("N960")){
            CommonUtil.showNoticeDialog(this,R.string.update_setting_notice);
        }
    }


    @Override
    protected void onBleServiceConnected() {
        // On service connection the button starts from MyApplication.getEnabled(). Later
        // device-ready and lost-connection callbacks set it to true or false.
        changeEnable(MyApplication.getEnabled());
    }

    @Override
    protected void onBleDeviceReady() {
        changeEnable(true);
    }

    @Override
    protected void onBleLostConnected() {
        changeEnable(false);
    }

    @Override
    protected void onBleResponse(String tag, boolean isSuccess, String message, Object result) {
        if ( tag.equalsIgnoreCase("Mcu_update")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Repeated Mcu_update responses do not stack dialogs: while one restart notice
                    // is up, new ones are skipped. Dismissing it restarts the app.
                    if(mRestartPopup != null && mRestartPopup.isShowing()) {
                        return;
                    }
                    mRestartPopup = CommonUtil.showNoticeDialog(FirmwareNoticeActivity.this, R.string.restart_app_msg);
                    mRestartPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            restartApp();
                        }
                    });
                }
            });
        }else if(tag.equalsIgnoreCase("GetBatteryStat")){
            if(isSuccess && result instanceof String){
                String json = (String)result;
                JsonObject object = new JsonParser().parse(json).getAsJsonObject();
                int batteryLevel = object.get("residual_capacity").getAsInt();
                // The device must report more than 50. A residual_capacity of exactly 50 shows the
                // low-battery notice.
                if(batteryLevel > 50){
                    checkPhoneBattery();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showNoticeDialog(FirmwareNoticeActivity.this,R.string.low_battery_message_for_firmware_update);

                        }
                    });
                }
            }else{
                // A failed request, or a result that is not a String, is logged and shown as error
                // 2001.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info(TAG,"2001");
                        CommonUtil.showNoticeDialog(FirmwareNoticeActivity.this,getString(R.string.error_2001));
                    }
                });
            }
        }
    }

    /**
     * 현재 응용프로그램이 실행될 폰의 배터리 상태를 확인함
     */
    private void checkPhoneBattery(){
        try{
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything to listen.
            Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // level * 100 is integer math done before the float division. For example, level 15 on
            // scale 50 gives 1500 / 50.0 = 30.0, which passes the 20 percent check.
            float batteryPct = level * 100 / (float)scale;
            LogUtil.info("","jdoe - batteryPct : "+batteryPct);
            if(batteryPct >= 20){
                goActivity();
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showNoticeDialog(FirmwareNoticeActivity.this,R.string.low_battery_message_for_phone);

                    }
                });
            }
        }catch (Exception e){
            // Any exception while reading the battery, such as a missing broadcast, is treated as
            // low phone battery.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showNoticeDialog(FirmwareNoticeActivity.this,R.string.low_battery_message_for_phone);

                }
            });
        }
    }

    private void changeEnable(final boolean enable){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread lets the BLE callbacks call changeEnable from any thread while the
                // button itself is changed on the UI thread.
                mOkBtn.setEnabled(enable);
            }
        });
    }

    @OnClick(R.id.ok_btn)
    public void clickOk(){
        bleGetBatteryStat();
    }

    private void goActivity(){
        NewVersionInfo newVersionInfo;
        Realm realm = Realm.getDefaultInstance();
        newVersionInfo = realm.where(NewVersionInfo.class).findFirst();
        // Without a NewVersionInfo record there is nothing to install, so the screen just closes.
        if (newVersionInfo == null){
            realm.close();
            finish();
            return;
        }
        Intent intent = new Intent(FirmwareNoticeActivity.this, FirmwareUpdateActivity.class);
        VersionInfo versionInfo = realm.where(VersionInfo.class).findFirst();
        // MCU is checked first, so when both MCU and BLE are out of date only the MCU update
        // starts. When neither is out of date, no screen opens and this one closes.
        if (VersionChecker.needsFirmwareUpdate(versionInfo.getMcuVersion(), newVersionInfo.getNewMcuVersion())){
            intent.putExtra("FIRMWARE_VERSION", newVersionInfo.getNewMcuVersion());
            intent.putExtra("FIRMWARE_URL", newVersionInfo.getNewMcuUrl());
            intent.putExtra("FIRMWARE_TYPE", FirmwareUpdateActivity.FIRMWARE_TYPE.MCU);
            startActivity(intent);
        }else if(VersionChecker.needsFirmwareUpdate(versionInfo.getBleVersion(), newVersionInfo.getNewBleVersion())){
            intent.putExtra("FIRMWARE_VERSION", newVersionInfo.getNewBleVersion());
            intent.putExtra("FIRMWARE_URL", newVersionInfo.getNewBleUrl());
            intent.putExtra("FIRMWARE_TYPE", FirmwareUpdateActivity.FIRMWARE_TYPE.BLE);
            startActivity(intent);
        }
        // The extras are read before the Realm is closed, because Realm objects cannot be read
        // after their Realm closes.
        realm.close();
        finish();
    }


    /**
     * Empty body: the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
