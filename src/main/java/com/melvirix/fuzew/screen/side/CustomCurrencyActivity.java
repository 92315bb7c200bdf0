/*
 * Adds a user-entered ERC-20 token as a new currency and then walks the card through registering
 * it. confirm validates the four input fields, checks the contract address against stored
 * TokenData and CurrencyData rows and shows a confirmation dialog. That dialog's save listener
 * writes a new CurrencyData row and starts a chain of card calls. sendToCardCurrency and the
 * AddCurrency reply loop until no CurrencyData row lacks publicAndChain; addToDBAccount and the
 * AddAccount reply then loop until no row lacks an account, and getExChanges fetches rates and
 * closes the screen with RESULT_OK. mLoadingDialog stays up across the chain, and hideLoading
 * drops it where a step fails.
 */
package com.melvirix.fuzew.screen.side;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.CreateAccountUtil;
import com.melvirix.fuzew.util.ExchangeRateSync;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.widget.AddTokenDialog;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class CustomCurrencyActivity extends BaseActivity {

    private static final String TAG = "CustomCurrencyActivity";

    @BindView(R.id.address)
    EditText mAddress;

    @BindView(R.id.name)
    EditText mName;

    @BindView(R.id.symbol)
    EditText mSymbol;

    @BindView(R.id.decimal)
    EditText mDecimal;

    @BindView(R.id.info)
    TextView mInfo;

    @BindView(R.id.url)
    TextView mUrl;

    @BindView(R.id.input_layout)
    LinearLayout mInputLayout;

    /**
     * Created when the save button is pressed and kept up through the whole card sequence; the
     * failure branches close it through hideLoading.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Set by checkInput each time validation passes, so it is null before the first confirm; the
     * BLE callbacks read it to enable the save button or close the dialog.
     */
    private AddTokenDialog mAddTokenDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_custom_currency, true, R.string.add_custom_token_title, true);

        mInfo.setText(getString(R.string.token_search_info));
        String originUrl = "http://etherscan.io/tokens";
        // The token_search_url string holds a format slot that receives an anchor tag;
        // Html.fromHtml renders it, and LinkMovementMethod makes the link tappable.
        String htmlUrl = String.format(getString(R.string.token_search_url),
                "<font color=\"#0000f0\"><a href=\"" + originUrl + "\">" + originUrl + "</a></font>");
        mUrl.setText(Html.fromHtml(htmlUrl));
        mUrl.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onBleDeviceReady() {
        // Posted to the UI thread because the dialog's button is a view; the button is re-enabled
        // only while the dialog is open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAddTokenDialog != null && mAddTokenDialog.isShowing()){
                    mAddTokenDialog.enableSaveBtn(true);
                }
            }
        });
    }

    @Override
    protected void onBleLostConnected() {
        // Closes the confirmation dialog when the link drops, so its save button can no longer be
        // pressed.
        if(mAddTokenDialog != null && mAddTokenDialog.isShowing()){
            mAddTokenDialog.dismiss();
        }
    }

    @Override
    protected void onBleResponse(String type, boolean isSuccess, String errCode, Object objResponse) {
        // AddCurrency replies drive the per-currency loop and AddAccount replies drive the
        // per-account loop; other reply types are ignored here.
        if (type.equals("AddCurrency")) {
            if(isSuccess) {
                if(objResponse instanceof  String) {
                    JsonParser jsonParse = new JsonParser();
                    // The reply JSON carries pubkey and chain_code beside cc_id; the two strings
                    // are joined and stored as publicAndChain, which takes the row out of
                    // sendToCardCurrency's query.
                    final JsonObject jResObj = jsonParse.parse(((String) objResponse)).getAsJsonObject();

                    // cc_id is the id of the local CurrencyData row that the card just accepted.
                    // A reply that stores nothing is taken as a failure, since the same currency
                    // would be picked again.
                    boolean stored = false;
                    if(jResObj.get("cc_id") != null){
                        int currencyId = jResObj.get("cc_id").getAsInt();
                        Realm realm = Realm.getDefaultInstance();
                        final CurrencyData currentData = realm.where(CurrencyData.class).equalTo("id", currencyId).findFirst();
                        if(currentData != null) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    currentData.setPublicAndChain(jResObj.get("pubkey").getAsString() + jResObj.get("chain_code").getAsString());
                                }
                            });
                            stored = true;
                        }
                        realm.close();
                    }
                    if(!stored) {
                        // Re-enters with isSuccess false, so the error 2011 branch hides the
                        // loading dialog and shows the notice.
                        onBleResponse(type, false, errCode, objResponse);
                        return;
                    }

                    try {
                        // Short pause before the next card request; sendToCardCurrency then picks
                        // the next row still lacking keys, or moves on to accounts when none
                        // remain.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendToCardCurrency();
                }
            } else {
                // A failure ends the chain: rows that already got keys keep them, and the new row
                // stays stored without publicAndChain.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        LogUtil.info(TAG, "2011");
                        CommonUtil.showNoticeDialog(CustomCurrencyActivity.this, getString(R.string.error_2011));
                    }
                });
            }
        } else if (type.equalsIgnoreCase("AddAccount")) {
            if(isSuccess) {
                // Each accepted account leads back into addToDBAccount, which picks the next row
                // that has no accounts.
                addToDBAccount();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        LogUtil.info(TAG, "2015");
                        CommonUtil.showNoticeDialog(CustomCurrencyActivity.this, getString(R.string.error_2015));
                    }
                });
            }
        }
    }

    @OnClick(R.id.confirm)
    public void confirm(){
        checkInput();
    }

    /**
     * Returns a notice message when the address cannot be added, or null when it can. Rows are
     * copied out of Realm so the instance can be closed before the loops run. The checks run in
     * order: the 30-currency cap, then a case-insensitive match against every TokenData contract
     * address, then against CurrencyData rows that have one. For example, 0xAbC and 0xabc count as
     * the same address.
     */
    private String isCheckAddress(){
        String addr = mAddress.getText().toString();
        Realm realm = Realm.getDefaultInstance();
        ArrayList<TokenData> tokenDataList = (ArrayList<TokenData>) realm.copyFromRealm(realm.where(TokenData.class).findAll());
        ArrayList<CurrencyData> currencyDataList = (ArrayList<CurrencyData>) realm.copyFromRealm(realm.where(CurrencyData.class).findAll());
        realm.close();

        // With 30 rows stored, every address is refused before any matching; with 29 rows, one
        // more is still allowed.
        if(currencyDataList.size() >= 30){
            return String.format(getString(R.string.no_more_addresses_to_use),30);
        }

        for(TokenData tData : tokenDataList){
            if(addr.equalsIgnoreCase(tData.getContractAddress())){
                return getString(R.string.error_have_token);
            }
        }

        for(CurrencyData currencyData : currencyDataList){
            if(currencyData != null && !TextUtils.isEmpty(currencyData.getContractAddress())){
                if(addr.equalsIgnoreCase(currencyData.getContractAddress())){
                    return getString(R.string.error_added_token);
                }
            }
        }

        return null;
    }

    /**
     * Validates each EditText child of mInputLayout in layout order, marks only the first failing
     * field as selected and shows a toast for it. Only when every field passes does it run the
     * address check and open the confirmation dialog.
     */
    private void checkInput(){
        boolean hasError = false;
        for(int i = 0 ; i < mInputLayout.getChildCount() ; i++){
            View v = mInputLayout.getChildAt(i);
            if (v instanceof EditText) {
                // Clears the mark left by an earlier attempt before this field is checked.
                v.setSelected(false);
                EditText edit = (EditText)v;
                String input = edit.getText().toString().trim();
                // Once hasError is set, later fields are still cleared but no longer checked, so
                // only one field is flagged.
                if(TextUtils.isEmpty(input) && hasError == false) {
                    v.setSelected(true);
                    hasError = true;
                    Toast.makeText(this, R.string.error_blanks, Toast.LENGTH_SHORT).show();
                }
                if(!TextUtils.isEmpty(input) && hasError == false) {
                    // Only a field whose input type is exactly TYPE_CLASS_NUMBER gets the range
                    // check; BigInteger parses digit strings of any length, so 18 passes while 19
                    // or 99999999999 is rejected.
                    if(edit.getInputType() == InputType.TYPE_CLASS_NUMBER && new BigInteger(input).compareTo(BigInteger.valueOf(18)) > 0){
                        v.setSelected(true);
                        hasError = true;
                        Toast.makeText(this, R.string.error_decimal, Toast.LENGTH_SHORT).show();
                    }
                    // Every field except the name must contain only ASCII letters and digits, so a
                    // symbol such as AB-C is refused; this check can fire on the same field right
                    // after the decimal check.
                    if (v.getId() != R.id.name && !Pattern.matches("^[a-zA-Z0-9]*$", input)) {
                        v.setSelected(true);
                        hasError = true;
                        Toast.makeText(this, R.string.edit_device_name_fail_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if(hasError == false) {
            String checkAddress = isCheckAddress();
            if (!TextUtils.isEmpty(checkAddress)) {
                new CustomDialog.Builder(this).title(R.string.notice).
                        contentBig(checkAddress).isOKFirstButton(true).build().show();
                return;
            }

            // Runs when the dialog's save button is pressed. It closes the dialog, stops if
            // MyApplication.getEnabled() is false, and otherwise stores the token and starts the
            // card sequence.
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mAddTokenDialog != null && mAddTokenDialog.isShowing()){
                        mAddTokenDialog.dismiss();
                    }

                    if(false == MyApplication.getEnabled()) {
                        return;
                    }

                    mLoadingDialog = new LoadingDialog(CustomCurrencyActivity.this);
                    mLoadingDialog.show();
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The new id is one above the current maximum; for example, ids 0 to 4
                            // give 5. On an empty table max returns null and no row is written,
                            // though the card sequence below still runs.
                            Number maxId = realm.where(CurrencyData.class).max("id");
                            if(maxId != null) {
                                // Creation and modification stamps share one ISO-style timestamp
                                // with milliseconds and a zone offset.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                long now = System.currentTimeMillis();
                                String date = df.format(new Date(now));

                                // The TokenData is unmanaged and is passed to initOnline together
                                // with the Erc20 coin index and the same id.
                                TokenData newToken = new TokenData();
                                newToken.setTokenName(mName.getText().toString());
                                newToken.setContractAddress(mAddress.getText().toString());
                                newToken.setSymbol(mSymbol.getText().toString());
                                newToken.setDecimal(Integer.parseInt(mDecimal.getText().toString()));
                                newToken.setImage("none");
                                newToken.setCreatedDate(date);
                                newToken.setModifiedDate(date);
                                newToken.setChecked(true);

                                // The primary key is passed to createObject, so this id must not
                                // already exist.
                                CurrencyData newCurrency = realm.createObject(CurrencyData.class, maxId.intValue() + 1);
                                newCurrency.initOnline(CoinType.Erc20.getIndex(), true, maxId.intValue() + 1, newToken);
                            }
                        }
                    });
                    realm.close();
                    // The transaction commits first, so the default-instance query in
                    // sendToCardCurrency can see the new row.
                    ExchangeRateSync.addMissingExchanges();
                    sendToCardCurrency();
                }
            };

            // Shows the entered values for a final check; Integer.parseInt needs the decimal field
            // to hold digits.
            mAddTokenDialog = new AddTokenDialog.Builder(this)
                    .setTitle(getString(R.string.add_token_popup_title))
                    .setContractAddr(mAddress.getText().toString())
                    .setName(mName.getText().toString())
                    .setSymbol(mSymbol.getText().toString())
                    .setDecimal(Integer.parseInt(mDecimal.getText().toString()))
                    .setConfirmListener(confirmListener)
                    .setCancelListener(null)
                    .build();

            mAddTokenDialog.show();
            // The save button starts enabled only if MyApplication.getEnabled() holds;
            // onBleDeviceReady turns it on later.
            mAddTokenDialog.enableSaveBtn(MyApplication.getEnabled());
        }
    }

    /**
     * Picks the lowest-id CurrencyData row whose publicAndChain is null or empty and passes it to
     * bleAddCurrency. The AddCurrency reply fills that row and calls back here, so rows are sent
     * one at a time in id order. When no such row is left, the account phase starts.
     */
    private void sendToCardCurrency() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<CurrencyData> query = realm.where(CurrencyData.class);
        final CurrencyData currencyData = query.isNull("publicAndChain").or().
                isEmpty("publicAndChain").or().equalTo("publicAndChain", "").
                sort("id", Sort.ASCENDING).findFirst();
        if (currencyData != null) {
            bleAddCurrency(currencyData);
        } else {
            LogUtil.error(TAG, "complete send to card");
            addToDBAccount();
        }
        realm.close();
    }

    /**
     * Runs on the UI thread and takes the lowest-id row whose accounts list is empty.
     * createAccount gets a detached copy, so the copy outlives the Realm closed below. onComplete
     * passes the new account id to bleAddAccount, and the AddAccount reply returns here until no
     * row lacks an account; getExChanges then ends the flow.
     */
    private void addToDBAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                final CurrencyData currencyData = realm.where(CurrencyData.class).isEmpty("accounts")
                        .sort("id", Sort.ASCENDING).findFirst();

                if(null != currencyData) {
                    CreateAccountUtil.createAccount(CustomCurrencyActivity.this,
                            realm.copyFromRealm(currencyData), getString(R.string.untitle_01), new CreateAccountUtil.AccountCallback() {
                                @Override
                                public void onComplete(int accountId) {
                                    bleAddAccount(accountId);
                                }

                                @Override
                                public void onFail() {
                                    // No further step is started.
                                    LogUtil.error(TAG, "create account fail");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            CommonUtil.showNoticeDialog(CustomCurrencyActivity.this, getString(R.string.error_2015));
                                        }
                                    });
                                }
                            });
                } else {
                    LogUtil.error(TAG, "complete send to card");
                    getExChanges();
                }
                realm.close();
            }
        });
    }

    /**
     * On success, returns RESULT_OK to the caller and closes the screen. On failure, the screen
     * stays open with a message, and the new currency remains stored.
     */
    private void getExChanges() {
        ExchangeRateSync.fetchExchangeRates(this, new ExchangeRateSync.ExchangeRateCallback() {
            @Override
            public void onComplete(JsonObject result) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFail() {
                hideLoading();
                CommonUtil.showMessage(CustomCurrencyActivity.this, R.string.exchange_rate_lookup_failed);
            }
        });
    }

    /**
     * Does nothing when no loading dialog was created or it is already closed.
     */
    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
