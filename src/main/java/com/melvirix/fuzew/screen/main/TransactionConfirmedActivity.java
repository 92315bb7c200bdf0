/*
 * Sends one prepared transfer once the BLE service connects, then closes with a result. onCreate
 * reads the InformData parcel from the launching intent and creates a loading dialog.
 * onBleServiceConnected calls sendCurrency, which builds a BlockChainApi from that data through
 * TxInfoGenerator and starts the send. The listener's success paths finish with RESULT_OK, while
 * most failures show a dialog whose button finishes with RESULT_CANCELED.
 */
package com.melvirix.fuzew.screen.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.blockchain.bitcoin.Bitcoin;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.util.TxInfoGenerator;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.InformData;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TransactionConfirmedActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * 동작과 관련된 Member 정의
     */
    private Context mContext;
    /**
     * Data
     */
    private InformData mInformData;     // 송금에 대한 정보
    /**
     * Shown when sendCurrency starts and dismissed by the listener's branches before a popup
     * appears or the activity finishes.
     */
    private LoadingDialog mLoadingDialog;
    CustomDialog mFailPopupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setActivityView(this, R.layout.activity_transaction_confirmed, true, R.string.confirm, true);

        // Data
        mInformData = getIntent().getParcelableExtra("INFORM_DATA");
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing still-showing dialogs here keeps them from outliving the activity's window,
        // which Android reports as a leaked window.
        if (mFailPopupDialog != null && mFailPopupDialog.isShowing())
            mFailPopupDialog.dismiss();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onBleDeviceReady() {

    }

    /**
     * The only call site of sendCurrency shown, so every call of this callback starts another
     * send.
     */
    @Override
    protected void onBleServiceConnected() {
        // 전송 함수 호출
        sendCurrency();
    }

    @Override
    protected void onBleLostConnected() {

    }

    @Override
    protected void onBleResponse(String type, boolean result, String msg, Object data) {
        LogUtil.error(TAG, "type : " + type + " /  " + result + " / " + msg);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Send Currency
     */
    private void sendCurrency() {

        LogUtil.error(TAG, "r, s : " + mInformData.getSignatures().get(0));

        mLoadingDialog.show();
        BlockChainApi blockChainApi = new TxInfoGenerator().createBlockChainApi(this, mInformData, true);
        // The listener is attached before sendCurrency is called below, so no result can arrive
        // unobserved.
        blockChainApi.setListener(new CommonListener() {
            @Override
            public void success(Object object) {
                // The toast is posted for any result; a result that is not a byte array,
                // JsonObject or JsonArray gets only this toast and leaves the loading dialog up.
                showToast(getString(R.string.send_success));

                // Force show popup.
                if (object instanceof byte[]) {
                    byte[] hash = (byte[]) object;
                    LogUtil.error(TAG, "hash : " + Util.convertHexString(hash));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!isDestroyed() && mLoadingDialog != null && mLoadingDialog.isShowing())
                                mLoadingDialog.dismiss();
                            successPopup();
                        }
                    });

                } else if (object instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) object;
                    if (!isDestroyed())
                        mLoadingDialog.dismiss();

                    if (jsonObject != null) {
                        LogUtil.error(TAG, "jsonObject : " + jsonObject.toString());
                        successPopup();
                    } else {
                        LogUtil.error(TAG, "jsonObject NULL");
                        failPopup();
                    }
                } else if (object instanceof JsonArray) {
                    JsonArray jsonArray = (JsonArray) object;
                    if (!isDestroyed())
                        mLoadingDialog.dismiss();

                    if (jsonArray != null) {
                        LogUtil.error(TAG, "jsonArray : " + jsonArray.toString());
                        successPopup();
                    } else {
                        LogUtil.error(TAG, "jsonArray NULL");
                        failPopup();
                    }
                }
            }

            @Override
            public void fail(Message msg) {
                showToast(getString(R.string.send_fail));

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                // A rate-limit error flips the shared AppConstants.ERROR_STATE_FLAG and shows no
                // popup, so the activity stays open; two such errors in a row restore the flag's
                // earlier value.
                if (msg.what == Bitcoin.ERROR_CODE_LIMIT) {
                    LogUtil.error(TAG, "error limit return 429 y call second server");
                    AppConstants.ERROR_STATE_FLAG = !AppConstants.ERROR_STATE_FLAG;
                } else {

                    // A second dismiss after the check above is harmless when the dialog is
                    // already closed.
                    mLoadingDialog.dismiss();
                    LogUtil.error(TAG, "fail sendCurrency");
                    if (msg.obj instanceof String) {
                        LogUtil.error(TAG, "fail : " + msg.obj);
                    }

                    // The dialog is built on the main thread, like the toast and the byte[] branch.
                    runOnUiThread(TransactionConfirmedActivity.this::failPopup);
                }

            }
        });

        blockChainApi.sendCurrency();
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TransactionConfirmedActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 성공
     */
    private void successPopup() {
        // RESULT_OK is set before finish so the caller receives it with the activity's result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 실패
     */
    private void failPopup() {
        // The dialog's only button closes it and finishes with RESULT_CANCELED; keeping it in
        // mFailPopupDialog lets onDestroy dismiss it.
        mFailPopupDialog = new CustomDialog.Builder(this)
                .title(R.string.fail)
                .contentSmall(R.string.fail_send_inform)
                .firstButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFailPopupDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .build();
        // A destroyed activity has no window to show it in, so the dialog is then built but never
        // shown.
        if (!isDestroyed())
            mFailPopupDialog.show();
    }
}
