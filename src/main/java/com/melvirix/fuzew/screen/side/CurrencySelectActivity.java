/*
 * Runs the cryptocurrency wallet screen: a two-tab pager to pick or add currencies, and the card
 * round trips that follow each choice. Adding coins writes new CurrencyData rows to Realm, then
 * loops one BLE request at a time: first a public key for each row that lacks one, then an account
 * for each row without accounts, then an exchange-rate fetch, and finally a pager rebuild. Saving
 * the enabled set sends the states to the card, and only when the card confirms are the edited
 * rows written to Realm and the screen closed. If no ERC20 token data is stored, a popup offers to
 * download it.
 */
package com.melvirix.fuzew.screen.side;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.BtsServerUtil;
import com.melvirix.fuzew.util.CreateAccountUtil;
import com.melvirix.fuzew.util.ExchangeRateSync;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.JsonData;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.side.fragment.CurrencySelectAddListFragment;
import com.melvirix.fuzew.screen.side.fragment.CurrencySelectListFragment;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmList;

import java.util.ArrayList;

/**
 * Receives callbacks from both tab fragments: adding coins, opening the custom token screen, and
 * sending the edited currency list to the card.
 */
public class CurrencySelectActivity extends BaseActivity
        implements CurrencySelectAddListFragment.OnFragmentInteractionListener, CurrencySelectListFragment.OnFragmentInteractionListener{

    /**
     * Request code for the custom token screen; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    public static final int CUSTOM_REQUEST_CODE = 9999;
    private final String TAG = this.getClass().getSimpleName();

    @BindView(R.id.currency_select_tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.currency_select_tab_viewpager)
    ViewPager mViewPager;

    private int mFailCountSendEnabled;
    /**
     * Edited list handed over by the list fragment; it reaches Realm only in sendComplete, after
     * the card accepts the new enable states.
     */
    private RealmList<CurrencyData> mBeforeUpdateList;
    private String mEnableJson;
    private String mOrderJson;
    private CustomDialog mERC20FailDialog;
    /**
     * Replaced each time a flow starts; hideLoading dismisses whichever instance is current.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityView(this, R.layout.activity_currency_select, true, R.string.cryptocurrency_wallet, true);
        
        // The pager is built before the token check, so a failure popup appears over a working
        // layout.
        initLayout();
        checkTokens();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == CUSTOM_REQUEST_CODE && resultCode == RESULT_OK) {
            completeAddCoin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog so it is not left attached to a window that is going away.
        hideLoading();
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onBleLostConnected() {

    }

    @Override
    protected void onBleDeviceReady() {

    }

    @Override
    protected void onBleResponse(String api, boolean isSuccess, String errorCode, Object data) {
        // Each BLE reply moves its flow to the next step or ends it with an error dialog; dialog
        // work is posted with runOnUiThread so it runs on the main thread whatever thread delivers
        // the reply.
        if (api.equals("PutCurrencyEnable")) {
            if (isSuccess) {
                sendComplete();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        String message = getString(R.string.error_2013);
                        LogUtil.info(TAG, "2013");
                        
                        CommonUtil.showNoticeDialog(CurrencySelectActivity.this, message);
                    }
                });
            }
        } else if (api.equals("PutCurrencyOrder")) {
            if (isSuccess) {
                sendComplete();
            } else {

                LogUtil.error(TAG, "fail code : " + errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.error_2013);
                        LogUtil.info(TAG, "2013");
                        CommonUtil.showNoticeDialog(CurrencySelectActivity.this, message);
                    }
                });
            }
        } else if (api.equalsIgnoreCase("AddCurrency")) {
            if (isSuccess) {

                if (data instanceof String) {
                    // The reply is JSON holding cc_id, pubkey and chain_code.
                    final JsonObject jsonObject = new JsonParser().parse((String) data).getAsJsonObject();

                    // Without cc_id, or with one that matches no row, nothing is stored, and the
                    // reply is taken as a failure: the same currency would be picked again.
                    boolean stored = false;
                    if (jsonObject.get("cc_id") != null) {

                        int currencyId = jsonObject.get("cc_id").getAsInt();

                        Realm realm = Realm.getDefaultInstance();
                        final CurrencyData currencyData = realm.where(CurrencyData.class)
                                .equalTo("id", Integer.valueOf(currencyId))
                                .findFirst();

                        if (currencyData != null) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // The stored value is the pubkey text directly followed by the
                                    // chain_code text, with no separator.
                                    currencyData.setPublicAndChain(jsonObject.get("pubkey").getAsString() + jsonObject.get("chain_code").getAsString());
                                }
                            });
                            stored = true;
                        }
                        realm.close();
                    }
                    if (!stored) {
                        // Re-enters this method with isSuccess false, so the AddCurrency failure
                        // branch hides the loading dialog, shows error 2011 and ends the loop.
                        onBleResponse(api, false, errorCode, data);
                        return;
                    }

                    try {
                        // Blocks the calling thread for 200 ms before the next card request.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Loops back: the next row still lacking a key is sent, until none remain.
                    sendToCardCurrency();
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        String message = getString(R.string.error_2011);
                        LogUtil.info(TAG, "2011");
                        CommonUtil.showNoticeDialog(CurrencySelectActivity.this, message);
                    }
                });
            }
        }  else if (api.equalsIgnoreCase("AddAccount")) {
            if (isSuccess) {
                // Account loop: each confirmed account leads to the next currency that has none.
                addToDBAccount();
            } else {
                // TODO: account 전송 다시 해야하나...
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        String message = getString(R.string.error_2015);
                        LogUtil.info(TAG, "2015");
                        CommonUtil.showNoticeDialog(CurrencySelectActivity.this, message);
                    }
                });
            }
        }
    }

    /**
     * Final step of a save: the card has accepted the enable states, so the edited rows are
     * written with copyToRealmOrUpdate, which updates existing ids, and the caller is told
     * RESULT_OK.
     */
    private void sendComplete() {
        hideLoading();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(mBeforeUpdateList);
            }
        });
        realm.close();

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initLayout() {

        // The page count comes from the tabs declared in the layout. The method runs again after
        // tokens load and after coins are added, so fresh fragments reread the data.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),mTabLayout.getTabCount());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard opened from the search field before switching pages.
                inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.search).getWindowToken(), 0);
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Position 0 shows the selectable list and position 1 the add list; any other position yields
     * null, so the layout must declare no more than two tabs.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        private int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CurrencySelectListFragment();
                case 1:
                    return new CurrencySelectAddListFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    private void checkTokens() {
        Realm realm = Realm.getDefaultInstance();
        // An empty TokenData table means the token list has never been downloaded.
        if (realm.where(TokenData.class).findAll().size() == 0) {
            showFailDownloadPopup();
        }
        realm.close();
    }

    private void getTokenList(){
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();

        BtsServerUtil.fetchTokens(this, new BtsServerUtil.TokenCallback() {
            @Override
            public void onCompleteGetTokens() {
                if(mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                // A successful download rebuilds the pager so the add tab can list the new tokens.
                initLayout();
            }

            @Override
            public void onFailRequest(String errorMessage) {
                LogUtil.error(TAG, errorMessage);
                if(mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                // On failure the popup comes back, so the user can retry as often as needed.
                showFailDownloadPopup();
            }
        });
    }
    
    private void showFailDownloadPopup() {
        mERC20FailDialog = new CustomDialog.Builder(this)
                .title(R.string.notice)
                .contentSmall(R.string.erc20_data_loading_failed)
                .firstButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mERC20FailDialog.dismiss();
                        // The dialog is dismissed before retrying, so only the loading dialog is
                        // on screen during the download.
                        getTokenList();
                    }
                })
                .isCancelSecondButton(true)
                .build();
        
        mERC20FailDialog.show();
    }

    /**
     * Each item is either a CurrencyData built-in coin or a TokenData ERC20 token. New rows get id
     * max+1, and the same value is passed to the init call. Example: max id 7 and two items give
     * ids 8 and 9, because max is queried again on each pass and already sees 8.
     */
    @Override
    public void onCurrencySelectAddToCard(final ArrayList<Object> list) {

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Object item : list) {
                    Number currentId = realm.where(CurrencyData.class).max("id");
                    // If the table has no rows, max returns null and no item is created; the card
                    // loop below still runs.
                    if (currentId != null) {
                        int currencyIndex = currentId.intValue();

                        if (item instanceof CurrencyData) {
                            CurrencyData currency = (CurrencyData) item;
                            realm.createObject(CurrencyData.class, ++currencyIndex)
                                    .initOffline(currency.getPlatformId(), true, currencyIndex, currency.getDecimal());
                        } else {
                            TokenData token = (TokenData) item;
                            realm.createObject(CurrencyData.class, ++currencyIndex)
                                    .initOnline(CoinType.Erc20.getIndex(), true, currencyIndex, token);
                        }
                    }
                }
            }
        });
        realm.close();
        // Adds exchange entries for the new coins; the new rows have no public key yet, so
        // sendToCardCurrency picks them up.
        ExchangeRateSync.addMissingExchanges();
        sendToCardCurrency();
    }

    /**
     * Builds two payloads from the edited list. Enabled currencies get consecutive enable orders
     * and disabled ones get 0. Example: enabled, disabled, enabled gives 0, 0, 1. The order
     * payload copies each stored getOrder. Only the enable JSON is sent here.
     */
    private void putCurrencyState(){
        ArrayList<JsonData.CurrencyEnableData> enableDataArrayList = new ArrayList<>();
        ArrayList<JsonData.CurrencyOrderData> orderDataArrayList = new ArrayList<>();
        int count = 0;
        for(CurrencyData currencyData:mBeforeUpdateList){
            int ccId = currencyData.getCcId();
            boolean enable = currencyData.isEnable();
            int order;
            if(currencyData.isEnable()){
                order = count;
                count++;
            } else {
                order = 0;
            }
            enableDataArrayList.add(new JsonData.CurrencyEnableData(ccId, enable, order));

            ccId = currencyData.getCcId();
            order = currencyData.getOrder();
            orderDataArrayList.add(new JsonData.CurrencyOrderData(ccId, order));
        }

        Gson gson = new Gson();
        mEnableJson = gson.toJson(new JsonData(enableDataArrayList));
        mOrderJson = gson.toJson(new JsonData(orderDataArrayList));
        bleUpdateCurrencyEnabled(mEnableJson);
    }

    @Override
    public void createCustomToken() {
        Intent customToken = new Intent(this, CustomCurrencyActivity.class);
        // A RESULT_OK return lands in onActivityResult, which runs completeAddCoin.
        startActivityForResult(customToken, CUSTOM_REQUEST_CODE);
    }

    private void sendToCardCurrency(){
        Realm realm = Realm.getDefaultInstance();
        // Matches null, empty and "" keys alike, and takes the lowest id, so rows are sent in
        // creation order.
        CurrencyData currencyData = realm.where(CurrencyData.class)
                .isNull("publicAndChain")
                .or()
                .isEmpty("publicAndChain")
                .or()
                .equalTo("publicAndChain", "")
                .sort("id", Sort.ASCENDING)
                .findFirst();

        if(currencyData!=null){
            bleAddCurrency(currencyData);
        } else {
            LogUtil.error(TAG, "complete send to card");
            // Every row has a key, so the loop moves on to accounts.
            addToDBAccount();
        }
        realm.close();
    }

    private void getExChanges(){
        ExchangeRateSync.fetchExchangeRates(this, new ExchangeRateSync.ExchangeRateCallback() {
            @Override
            public void onComplete(JsonObject data) {
                // Runs on success and on failure alike; failure only adds a message, because the
                // coins are already stored.
                completeAddCoin();
            }

            @Override
            public void onFail() {
                CommonUtil.showMessage(CurrencySelectActivity.this, R.string.exchange_rate_lookup_failed);
                // The coins are added; only their rates are missing.
                completeAddCoin();
            }
        });
    }

    private void completeAddCoin() {
        hideLoading();
        setResult(Activity.RESULT_OK);
        // Returns to the list tab before rebuilding, so the user sees the added coins.
        mTabLayout.getTabAt(0).select();
        initLayout();
    }

    private void addToDBAccount(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                // Lowest-id row with an empty accounts list; the loop ends when no such row is
                // left.
                CurrencyData currencyData = realm.where(CurrencyData.class)
                        .isEmpty("accounts")
                        .sort("id", Sort.ASCENDING)
                        .findFirst();

                if (currencyData != null) {
                    // copyFromRealm hands over a detached copy, so the data stays usable after
                    // realm.close below.
                    CreateAccountUtil.createAccount(CurrencySelectActivity.this, realm.copyFromRealm(currencyData), getString(R.string.untitle_01), new CreateAccountUtil.AccountCallback() {
                        @Override
                        public void onComplete(int accountId) {
                            // The card confirms with an AddAccount reply, which calls
                            // addToDBAccount for the next row.
                            bleAddAccount(accountId);
                        }

                        @Override
                        public void onFail() {
                            LogUtil.error(TAG, "create account fail");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    CommonUtil.showNoticeDialog(CurrencySelectActivity.this, getString(R.string.error_2015));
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

    @Override
    public void onCurrencySelectSendToCard(RealmList<CurrencyData> beforeUpdateList) {
        // Nothing is sent and no loading dialog is shown when there is no card connection.
        if(checkConnectedAndPopup()) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.show();

            // Must be set before putCurrencyState, which reads it, and before the reply reaches
            // sendComplete, which stores it.
            this.mBeforeUpdateList = beforeUpdateList;
            putCurrencyState();
        }
    }

    private void hideLoading(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }
}
