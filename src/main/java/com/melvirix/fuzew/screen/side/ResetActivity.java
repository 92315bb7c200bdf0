/*
 * Lets the user reset the app data, the card, or both, by toggling two rows whose selected flags
 * are the only record of the choice. Next checks the card connection where the card is involved,
 * then asks for confirmation in a dialog. An app reset wipes the local database and restarts at
 * serial entry. A card reset sends a factory reset over BLE, and onBleResponse handles the reply.
 * A full reset asks twice, resets the card and clears the app data once the card reports success.
 */
package com.melvirix.fuzew.screen.side;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.connect.EnterSerialActivity;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;

public class ResetActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private CustomDialog mCustomDialog;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_reset, true, R.string.reset_fuze_w_app, true);

        // Selects the device row at start, so the screen opens on the app-only choice.
        selectApp();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // executeCardReset turns this back off just before the card reset checks the connection.
        setIgnoreDisconnectPopup(true);
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onBleDeviceReady() {

    }

    @Override
    protected void onBleLostConnected() {

    }

    @Override
    protected void onBleResponse(String action, boolean isSuccess, String errorCode, Object data) {

        // Only the factory reset reply is handled, with the action name compared case ignored; a
        // successful card-only reset just closes the loading dialog.
        if (action.equalsIgnoreCase("DoFactoryReset")) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            // A card that refused the reset leaves the app data as it is.
            if (!isSuccess) {
                CommonUtil.showFailDialog(this);
            } else if (isSelected() == SelectState.ALL) {
                // For a full reset the app data is cleared once the card has been reset
                executeAppReset();
            }
        }
    }

    @OnClick(R.id.next_btn)
    public void clickOk() {
        SelectState selected = isSelected();

        boolean isCancelSecondButton = false;
        boolean isEnterPassCode = false;
        String messageText = null;
        // Any choice except app-only, NONE included, stops here when no card is connected.
        if (selected != SelectState.AppOnly
                && !checkConnectedAndPopup()) {
            return;
        }

        // Only the full reset passes true as the second-check flag, which makes the confirm button
        // open a second dialog.
        if (selected == SelectState.ALL) {
            messageText = getString(R.string.reset_app_and_card_dialog);
            isCancelSecondButton = true;
            isEnterPassCode = true;
        } else if (selected == SelectState.AppOnly) {
            messageText = getString(R.string.reset_app_only_dialog);
            isCancelSecondButton = true;
        } else if (selected == SelectState.CardOnly) {
            messageText = getString(R.string.reset_card_info_dialog);
        } else {
            return;
        }

        showDialog(messageText, isCancelSecondButton, isEnterPassCode);
    }

    /**
     * Trace of a full reset: the first confirm sees ALL with isSecondCheck true, closes the dialog
     * and calls this method again with both flags false. The second confirm falls to the else
     * branch and runs executeCardReset, and onBleResponse clears the app data once the card
     * reports success.
     */
    private void showDialog(String contents, boolean isCancelSecondButton, boolean isSecondCheck) {

        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full reset asks for a second confirmation first
                if (isSelected() == SelectState.ALL && isSecondCheck) {

                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                    }

                    String passWithCard = getString(R.string.reset_app_and_card_info_dialog);

                    showDialog(passWithCard, false, false);
                } else if (isSelected() == SelectState.AppOnly) {
                    LogUtil.error(TAG, "appOnly");
                    executeAppReset();
                } else {
                    LogUtil.error(TAG, "else ? card Only? ");
                    // Reached for card-only and for the second confirm of a full reset.
                    executeCardReset();
                }
            }
        };

        // Empty text shows no dialog. Each shown dialog replaces mCustomDialog, which
        // executeCardReset later dismisses.
        if (!TextUtils.isEmpty(contents)) {
            mCustomDialog = new CustomDialog.Builder(this).title(contents).firstButtonListener(confirmListener).isCancelSecondButton(isCancelSecondButton).build();
            mCustomDialog.show();
        }
    }

    /**
     * Toggles the device row together with its children. A click is ignored while this is the only
     * selected row, and selectCard does the same for its row, so at least one row stays selected
     * after onCreate. For example, ALL followed by a device click gives CardOnly, and CardOnly
     * followed by a device click gives ALL.
     */
    @OnClick(R.id.reset_device)
    public void selectApp() {
        if (isSelected() == SelectState.AppOnly) {
            return;
        }
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.reset_device);
        boolean selected = linearLayout.isSelected();

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i);
            v.setSelected(!selected);
        }
        linearLayout.setSelected(!selected);

        setInfo();
    }

    @OnClick(R.id.reset_card)
    public void selectCard() {
        if (isSelected() == SelectState.CardOnly) {
            return;
        }
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.reset_card);
        boolean selected = linearLayout.isSelected();

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i);
            v.setSelected(!selected);
        }
        linearLayout.setSelected(!selected);

        setInfo();
    }

    /**
     * Maps the two rows' selected flags to a choice: both gives ALL, device alone gives AppOnly,
     * card alone gives CardOnly.
     */
    public SelectState isSelected() {

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.reset_device);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.reset_card);

        if (rl1.isSelected() && rl2.isSelected()) {
            return SelectState.ALL;
        }

        if (rl1.isSelected() && !rl2.isSelected()) {
            return SelectState.AppOnly;
        }

        if (!rl1.isSelected() && rl2.isSelected()) {
            return SelectState.CardOnly;
        }

        return SelectState.NONE;
    }

    /**
     * Fills the info panel with the title and text for the current choice, and hides the panel for
     * NONE.
     */
    public void setInfo() {
        SelectState selected = isSelected();

        String title = null;
        String content = null;

        if (selected == SelectState.AppOnly) {
            title = getString(R.string.reset_app_only);
            content = getString(R.string.reset_app_only_info);
        } else if (selected == SelectState.CardOnly) {
            title = getString(R.string.reset_card_only);
            content = getString(R.string.reset_card_only_info);
        } else if (selected == SelectState.ALL) {
            title = getString(R.string.reset_app_and_card);
            content = getString(R.string.reset_app_and_card_info);
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.reset_info);

        if ((TextUtils.isEmpty(title) && TextUtils.isEmpty(content))
                || selected == SelectState.NONE) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            TextView tv1 = (TextView) findViewById(R.id.reset_info_title);
            tv1.setText(title);

            TextView tv2 = (TextView) findViewById(R.id.reset_info_contents);
            tv2.setText(content);
        }
    }

    enum SelectState {
        AppOnly, CardOnly, ALL, NONE
    }

    /**
     * Dismisses the confirmed dialog, then sends the factory reset only if a card is connected.
     * The loading dialog stays up until onBleResponse handles the reply.
     */
    private void executeCardReset() {
        setIgnoreDisconnectPopup(false);

        mCustomDialog.dismiss();

        if (checkConnectedAndPopup()) {
            mLoadingDialog = new LoadingDialog(this, R.string.resetting_application);
            mLoadingDialog.show();

            bleCallFactoryReset();
        }
    }

    /**
     * Clears the local database and starts EnterSerialActivity in a new task with the old task
     * cleared, so no earlier screen stays on the back stack.
     */
    private void executeAppReset() {
        CommonUtil.initDatabase();

        Intent intent = new Intent(ResetActivity.this, EnterSerialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
