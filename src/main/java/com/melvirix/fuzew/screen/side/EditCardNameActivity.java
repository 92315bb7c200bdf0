/*
 * Lets the user rename the card: the new name is typed and sent with blePutDeviceName, and once
 * the PutDeviceName reply succeeds it is written to the stored VersionInfo row. The
 * INTENT_INITIALIZE_CONFIG extra marks a setup pass, in which the back arrow is hidden, the OK
 * button stays enabled and a blank name goes straight to MainActivity. clickOk is reached from the
 * button, the keyboard Done action or Enter. mLoadingDialog stays up from the moment the name is
 * sent until a reply arrives.
 */
package com.melvirix.fuzew.screen.side;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.VersionInfo;
import com.melvirix.fuzew.screen.main.MainActivity;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;

import io.realm.Realm;

public class EditCardNameActivity extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();

    private LoadingDialog mLoadingDialog;
    @BindView(R.id.edit_card_name_edit)
    EditText mCardNameEdit;

    @BindView(R.id.edit_card_name_btn)
    Button mOkBtn;
    /**
     * Held so the success dialog's own button can dismiss it.
     */
    private CustomDialog mCustomDialog;

    /**
     * True during the setup pass; the text watcher, the success dialog and clickOk all read it.
     */
    private boolean initConfigration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_edit_card_name, true, R.string.edit_fuze_w_name, true);

        initConfigration = getIntent().getBooleanExtra("INTENT_INITIALIZE_CONFIG", false);
        if(initConfigration) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mOkBtn.setEnabled(true);
        }

        mCardNameEdit.setPrivateImeOptions("defaultInputmode=english;");
        // Names longer than 15 characters cannot be typed or pasted; the IME option asks the
        // keyboard for English input.
        mCardNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        mCardNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME Done action and a hardware Enter key, which arrives with a
                // null-safe event check and is taken on key-down only, as key-up comes too.
                // Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCardNameEdit.getWindowToken(), 0);
                    clickOk();
                }
                return false;
            }
        });

        // Expects a VersionInfo row to exist. A blank stored device name is first replaced with
        // the hardware_wallet string, so the hint shows a name.
        Realm realm = Realm.getDefaultInstance();
        final VersionInfo dInfo = realm.where(VersionInfo.class).findFirst();
        if(dInfo.getDeviceName() == null || dInfo.getDeviceName().length() == 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    dInfo.setDeviceName(getString(R.string.hardware_wallet));
                }
            });
        }
        mCardNameEdit.setHint(dInfo.getDeviceName());
        realm.close();

        mCardNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Outside setup, an empty field disables OK, for example after the typed text is
                // cleared; during setup OK stays enabled so a blank name can skip renaming.
                if(s.length() == 0 && !initConfigration){
                    mOkBtn.setEnabled(false);
                } else {
                    mOkBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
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
    protected void onBleResponse(final String type, final boolean isSuccess, String errCode, Object objResponse) {
        LogUtil.error(TAG, "type : "+type + " / " + isSuccess);
        // The loading dialog is closed for every reply type before any branch runs.
        if(null!=mLoadingDialog && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }

        if (type.equalsIgnoreCase("PutDeviceName")) { // 카드 이름 변경
            if(isSuccess) {
                // The dialog's button closes it and leaves the screen, opening MainActivity first
                // during the setup pass.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title;
                        int msg;
                        if(isSuccess){
                            title = getString(R.string.success);
                            msg = R.string.edit_device_name_success_msg;
                        }else {
                            title = getString(R.string.notice);
                            msg = R.string.edit_device_name_fail_msg;
                        }

                        mCustomDialog = new CustomDialog.Builder(EditCardNameActivity.this)
                                .title(title)
                                .contentSmall(msg)
                                .firstButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(mCustomDialog != null && mCustomDialog.isShowing()){
                                            mCustomDialog.dismiss();
                                        }
                                        if(initConfigration) {
                                            goMainActivity();
                                        }
                                        finish();
                                    }
                                })
                                .build();
                        mCustomDialog.show();
                    }
                });

                // The name is read again from the field, trimmed the same way clickOk trimmed it,
                // and saved in the same VersionInfo row the hint came from.
                Realm realm = Realm.getDefaultInstance();
                final VersionInfo dInfo = realm.where(VersionInfo.class).findFirst();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        dInfo.setDeviceName(mCardNameEdit.getText().toString().trim());
                    }
                });
                realm.close();
            } else {
                // Nothing is stored on failure, so the saved name stays as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info(TAG, "2003");
                        CommonUtil.showNoticeDialog(EditCardNameActivity.this, getString(R.string.error_2003));
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless checkConnectedAndPopup returns true. A non-blank trimmed name is sent
     * with a loading dialog up; for example, "  Card 1 " is sent as "Card 1". A blank name is
     * ignored outside setup and skips straight to MainActivity during setup.
     */
    @OnClick(R.id.edit_card_name_btn)
    public void clickOk() {
        if(checkConnectedAndPopup()) {
            if(mCardNameEdit.getText().toString().trim().length() > 0){
                mLoadingDialog = new LoadingDialog(this);
                mLoadingDialog.show();
                blePutDeviceName(mCardNameEdit.getText().toString().trim());
                LogUtil.error(TAG, "mCardNameEdit.getText().toString() : " + mCardNameEdit.getText().toString());
            } else {
                if(initConfigration) {
                    goMainActivity();
                    finish();
                }
            }
        }
    }

    private void goMainActivity(){
        Intent intentMain = new Intent(this, MainActivity.class);
        startActivity(intentMain);
    }
}
