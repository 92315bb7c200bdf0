/*
 * Shows the result of a firmware update and then asks the user to restart the device. The
 * UPDATE_COMPLATE extra picks SUCCESS or FAIL, init draws the title, text and image for the
 * current state, and the first OK press moves to RESTART and redraws. A second press opens the
 * notice screen again while VersionChecker still reports a pending update, then closes this screen
 * either way.
 */
package com.melvirix.fuzew.screen.connect.firmware;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.VersionChecker;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.widget.CustomDialog;

public class FirmwareResultActivity extends BaseActivity {
    private static final String TAG = FirmwareResultActivity.class.getSimpleName();
    private CustomDialog mRestartPopup;
    enum State{
        SUCCESS, FAIL, RESTART;
        /**
         * Maps an ordinal back to a state: 0 gives SUCCESS, 1 gives FAIL, and any other number,
         * such as 2 or -1, gives RESTART.
         */
        public static State getState(int number){
            if(SUCCESS.ordinal() == number){
                return SUCCESS;
            }else if(FAIL.ordinal() == number){
                return FAIL;
            }else{
                return RESTART;
            }
        }
    }

    @BindView(R.id.update_result_title) TextView mTitleTextView;
    @BindView(R.id.update_result_content) TextView mContentTextView;
    @BindView(R.id.update_result_image) ImageView mResultImage;
    private State mCurrentState;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this,R.layout.activity_firmware_result,false,R.string.updating_fuzew,true);
        // A missing extra reads as false, so it counts as FAIL.
        if(getIntent().getBooleanExtra("UPDATE_COMPLATE",false)){
            mCurrentState = State.SUCCESS;
        }else{
            mCurrentState = State.FAIL;
        }
        init();
    }

    private void init(){
        if(mCurrentState == State.SUCCESS){
            mTitleTextView.setText(R.string.update_success);
            mContentTextView.setVisibility(View.INVISIBLE);
            mResultImage.setImageResource(R.drawable.reset);
        }else if(mCurrentState == State.FAIL){
            mTitleTextView.setText(R.string.update_failed);
            // The content text is visible only in FAIL. INVISIBLE in the other states keeps its
            // layout space.
            mContentTextView.setVisibility(View.VISIBLE);
            mResultImage.setImageResource(R.drawable.firmware_fail);
        }else if(mCurrentState == State.RESTART){
            mTitleTextView.setText(R.string.please_restart_your_fuzew);
            mContentTextView.setVisibility(View.INVISIBLE);
            mResultImage.setImageResource(R.drawable.bt_connect);
        }
    }

    @OnClick(R.id.ok_btn)
    public void clickOK(){
        if(mCurrentState == State.SUCCESS){
        }else if(mCurrentState == State.FAIL){
        }else if(mCurrentState == State.RESTART){
        }
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onBleDeviceReady() {
        // Requests the device versions through bleGetVersionReq once the device is ready.
        bleGetVersionReq();
    }

    @Override
    protected void onBleLostConnected() {

    }

    @Override
    protected void onBleResponse(String tag, boolean isSuccess, String message, Object result) {
        if ( tag.equalsIgnoreCase("Mcu_update")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips a new restart notice while one is still showing. Dismissing the notice
                    // restarts the app.
                    if(mRestartPopup != null && mRestartPopup.isShowing()) {
                        return;
                    }
                    mRestartPopup = CommonUtil.showNoticeDialog(FirmwareResultActivity.this, R.string.restart_app_msg);
                    mRestartPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            restartApp();
                        }
                    });
                }
            });
        }
    }

    @OnClick(R.id.ok_btn)
    public void clickOk(){
        // Each OK press runs clickOK and then this method. SUCCESS and FAIL both move to RESTART
        // on the first press; only RESTART leaves the screen.
        if(mCurrentState == State.RESTART){
            if(VersionChecker.getUpdateStatus() != VersionChecker.UpdateStatus.NONE){
                startActivity(new Intent(this,FirmwareNoticeActivity.class));
            }
            finish();
        }else{
            mCurrentState = State.RESTART;
            init();
        }
    }




    /**
     * Empty body: the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
