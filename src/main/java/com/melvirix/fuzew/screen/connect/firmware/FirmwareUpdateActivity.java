/*
 * Downloads and installs one firmware image on the connected device, showing percent progress,
 * then passes the outcome to FirmwareResultActivity. The version, download URL and firmware type
 * arrive as intent extras. Once the BLE service connects, the MCU and BLE types download the file
 * and updateExecute starts the matching device update, while SE asks the server for APDU data.
 * Progress comes back through onBleResponse as an Integer percent. Reaching 100, or any failure,
 * calls nextActivity, which deletes the downloaded file, stores the new version on success and
 * opens the result screen.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.BtsServerUtil;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.NewVersionInfo;
import com.melvirix.fuzew.screen.data.VersionInfo;

import io.realm.Realm;

import java.io.File;

public class FirmwareUpdateActivity extends BaseActivity {
    private static final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    private String mDownLoadUrl = null;
    private FIRMWARE_TYPE mFirmwareType;

    public enum FIRMWARE_TYPE {
        MCU, BLE, SE, BOOTLOADER
    }
    @BindView(R.id.firmware_update_version) TextView mVersionText;
    @BindView(R.id.firmware_update_name) TextView mFirmwareName;

    @BindView(R.id.progressBar)
    public ProgressBar mCustomProgressBar;
    @BindView(R.id.firmware_update_progressbar_percent) TextView mCustomProgressBarText;
    private File mUpdateFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this,R.layout.activity_firmware_update,false,R.string.firmware_update,true);

        mCustomProgressBar.setProgress(0);
        Intent intent = getIntent();
        String version = intent.getStringExtra("FIRMWARE_VERSION");
        mDownLoadUrl =intent.getStringExtra("FIRMWARE_URL");
        // The FIRMWARE_TYPE extra must be present, because mFirmwareType.name() is called a few
        // lines below.
        mFirmwareType = (FIRMWARE_TYPE)intent.getSerializableExtra("FIRMWARE_TYPE");
        // The version is placed into R.string.version_num before display, and this formatted text
        // is what gets logged below.
        version = String.format(getString(R.string.version_num),version);
        mVersionText.setText(version);
        LogUtil.error(TAG,"update : " + mFirmwareType.name() +"/"+version+"/"+mDownLoadUrl);
        printPercent(0);

        int resId = 0;
        // Picks the label for the target part that is shown through
        // R.string.firmware_update_target.
        switch(mFirmwareType){
            case MCU:
                resId = R.string.mcu;
                break;
            case BLE:
                resId = R.string.ble;
                break;
            case SE:
                resId = R.string.se;
                break;
        }
        mFirmwareName.setText(String.format(getString(R.string.firmware_update_target),getString(resId)));
    }

    @SuppressLint("StringFormatInvalid")
    private void printPercent(int percent){
        mCustomProgressBarText.setText(String.format(getString(R.string.percent),percent));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen calls setIgnoreDisconnectPopup(true); updateExecute sets it to false
        // before a BLE update.
        setIgnoreDisconnectPopup(true);
    }

    @Override
    protected void onBleServiceConnected() {
        // The update starts only once the BLE service is connected. With no URL, the MCU and BLE
        // types start nothing.
        if(mFirmwareType == FIRMWARE_TYPE.MCU || mFirmwareType == FIRMWARE_TYPE.BLE){
            if(mDownLoadUrl != null){
                getUpdateFile(mDownLoadUrl);
            }
        }else if(mFirmwareType == FIRMWARE_TYPE.SE){
            getApduInit();
        }
    }

    @Override
    protected void onBleDeviceReady() { }

    @Override
    protected void onBleLostConnected() { }

    private void getApduInit(){
        Realm realm = Realm.getDefaultInstance();
        NewVersionInfo newVersionInfo = realm.where(NewVersionInfo.class).findFirst();
        // The version string is read before close, because Realm objects cannot be used after
        // their Realm closes.
        String version = newVersionInfo.getNewAppletVersion();
        realm.close();
        BtsServerUtil.requestApdu(this, version, new BtsServerUtil.ApduCallback() {
            @Override
            public void onCompleteGetApdu(byte[] apdu) {

            }

            @Override
            public void onFailRequest(String message) {
                // A failed APDU request shows the server message and reports failure once the
                // dialog is dismissed.
                CommonUtil.showNoticeDialog(FirmwareUpdateActivity.this,message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        nextActivity(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onBleResponse(String tag, final boolean isSuccess, String message, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tag is not checked: any successful response with a result is taken as an
                // Integer percent. For 42, the bar and the text show 42. Only exactly 100 ends as
                // success, and any failure or null result ends as failure.
                if(isSuccess && result != null){
                    int percent = (Integer)result;
                    mCustomProgressBar.setProgress(percent);
                    printPercent(percent);

                    if(percent == 100) {
                        nextActivity(true);
                    }
                }else{
                    nextActivity(false);
                }
            }
        });
    }

    private void getUpdateFile(final String url){
        BtsServerUtil.downloadFile(this, url, new BtsServerUtil.FileCallback() {
            @Override
            public void onCompleteSaveFile(File saveFile) {
                mUpdateFile = saveFile;
                // A completed download that returns a null file is handled like a failed request:
                // a notice is shown, then failure is reported when it is dismissed.
                if(mUpdateFile != null){
                    updateExecute(mUpdateFile.getPath());
                }else{
                    LogUtil.error(TAG,"firmware download fail");
                    CommonUtil.showNoticeDialog(FirmwareUpdateActivity.this,R.string.update_version_data_loading_failed).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            nextActivity(false);
                        }
                    });
                }
            }
            @Override
            public void onFailRequest(String message) {
                LogUtil.error(TAG,"message : " + message);
                CommonUtil.showNoticeDialog(FirmwareUpdateActivity.this,R.string.update_version_data_loading_failed).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        nextActivity(false);
                    }
                });
            }
        });
    }


    public void updateExecute(String filePath) {
        LogUtil.error(TAG,"mFirmwareType : "+mFirmwareType.name());
        switch (mFirmwareType){
            case MCU:
                bleMcuUpdate(filePath);
                break;
            case BLE:
                // Only the BLE update sets setIgnoreDisconnectPopup(false); the MCU update leaves
                // the flag as it is. Any other type reports failure at once.
                setIgnoreDisconnectPopup(false);
                bleBleUpdate(filePath);
                break;
            default:
                nextActivity(false);
                break;
        }

    }

    private void nextActivity(boolean isSuccess){
        // The downloaded image is deleted whatever the outcome, before the result is recorded and
        // the result screen opens.
        if(mUpdateFile != null && mUpdateFile.exists()){
            mUpdateFile.delete();
        }

        updateComplete(isSuccess);
        Intent intent = new Intent(this, FirmwareResultActivity.class);
        // FirmwareResultActivity reads this extra to choose SUCCESS or FAIL.
        intent.putExtra("UPDATE_COMPLATE",isSuccess);
        startActivity(intent);
        finish();
    }

    private void updateComplete(final boolean isSuccess){
        // Nothing is written on failure. On success, one transaction marks that the device
        // versions must be read again and copies the new MCU or BLE version into VersionInfo; for
        // other types only that flag changes.
        if(isSuccess){
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    VersionInfo versionInfo = realm.where(VersionInfo.class).findFirst();
                    NewVersionInfo newVersionInfo = realm.where(NewVersionInfo.class).findFirst();
                    newVersionInfo.setNeedGetDeviceVersion(true);
                    switch (mFirmwareType){
                        case MCU:
                            versionInfo.setMcuVersion(newVersionInfo.getNewMcuVersion());
                            break;
                        case BLE:
                            versionInfo.setBleVersion(newVersionInfo.getNewBleVersion());
                            break;
                    }
                }
            });
            realm.close();
        }
    }


    /**
     * Empty body: the back key cannot interrupt an update in progress.
     */
    @Override
    public void onBackPressed() {

    }
}
