/*
 * Runs the one-time setup of a paired card once the Bluetooth service connects, then lets the user
 * go on to naming the card. The steps run one after another. start seeds the default currencies.
 * sendToCardCurrency sends each currency that lacks key data to the card, one per AddCurrency
 * reply. addToDBAccount creates an account for each currency and sends it to the card, one per
 * AddAccount reply. Exchange rates and the token list are fetched next, and completeConfiguration
 * saves the result once all four flags are set and a device is known. A failed card reply shows an
 * error, calls errorProcess and returns to serial entry when the dialog closes.
 */
package com.melvirix.fuzew.screen.connect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.BLEInfo;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.side.EditCardNameActivity;
import com.melvirix.fuzew.screen.widget.LoadingDialog;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.util.BtsServerUtil;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.CreateAccountUtil;
import com.melvirix.fuzew.util.ExchangeRateSync;
import com.melvirix.fuzew.util.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.Sort;

public class ConfigurationActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    @BindView(R.id.btn_ok)
    /**   configuration ok btn */
    Button mOkButton;
    /**   configuration state txt */
    @BindView(R.id.configuration_state)
    TextView mConfigurationState;

    /**   loading dialog*/
    private LoadingDialog mLoadingDialog;

    /**
     * Held open from onCreate to onDestroy and used only by completeConfiguration; the other
     * methods open and close their own instances.
     */
    private Realm mRealm;

    /**   exchange update complete flag */
    private boolean mIsCompleteExchange = false;

    /**   currency adding complete flag */
    private boolean mIsCompleteCurrency = false;

    /**   account adding complete flag */
    private boolean mIsCompleteAccount = false;

    /**   get currency list complete flag */
    private boolean mIsCompleteGetCurrencyList = false;

    private int mCurrencyId;

    private int mAddAccountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, a fresh setup; false switches the title and the status text to the
        // restore wording.
        boolean configurationState = getIntent().getBooleanExtra( "INTENT_CONFIGURATION_STATE", true);
        setActivityView( this, R.layout.activity_configuration, false, !configurationState ? R.string.configure_restore : R.string.configure, true  );
        if (!configurationState) {
            mConfigurationState.setText( R.string.restoring_your_fuzew );
        }
        mLoadingDialog = new LoadingDialog(ConfigurationActivity.this);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Override
    protected void onBleServiceConnected() {
        // Setup starts only after the BLE service is connected, since every step of the chain
        // sends commands to the card.
        start();
    }

    /** first start */
    private void start() {
        Realm realm = Realm.getDefaultInstance();
        BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
        // Skipped once configuration has been completed, so reconnecting after success does not
        // repeat the setup; ENABLED_FLAG is set first, so init takes its main-net branch.
        if (!basicInfo.isCompleteConfiguration()) {
            AppConstants.ENABLED_FLAG = true;
            mLoadingDialog.show();
            init();
            sendToCardCurrency();
        }
        realm.close();
    }

    @Override
    protected void onBleResponse(String command, boolean responseResult, String code, Object response) {
        // AddCurrency replies drive the currency loop: each successful reply stores the returned
        // key data on the matching currency and asks sendToCardCurrency for the next one.
        if (command.equalsIgnoreCase( "AddCurrency" )) {
            if (responseResult) {
                if (response instanceof String) {
                    final JsonObject jo = new JsonParser().parse((String) response).getAsJsonObject();
                    // cc_id selects the CurrencyData row, which stores pubkey and chain_code
                    // joined together; once publicAndChain is non-empty, the row no longer matches
                    // the query in sendToCardCurrency, and that is what moves the loop forward.
                    if (jo.get("cc_id") != null) {
                        int ccId = jo.get("cc_id").getAsInt();
                        Realm realm = Realm.getDefaultInstance();
                        final CurrencyData currentData = realm.where(CurrencyData.class).equalTo("id", ccId).findFirst();
                        if (currentData != null) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    currentData.setPublicAndChain(jo.get("pubkey").getAsString() + jo.get("chain_code").getAsString());
                                }
                            });
                        }
                        realm.close();
                    }
                    try {
                        // Pauses 200 ms on the calling thread before the next AddCurrency command
                        // is sent.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendToCardCurrency();
                }
            } else {
                LogUtil.error( TAG, "PACKET ERROR");
                // The dialog and the reset run on the UI thread; closing the dialog sends the user
                // back to serial entry.
                ConfigurationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info(TAG, "2011");
                        CommonUtil.showNoticeDialog(ConfigurationActivity.this, ConfigurationActivity.this.getString(R.string.error_2011)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                goEnterSerialActivity();
                            }
                        });
                        errorProcess();
                    }
                });
            }
        } else if (command.equalsIgnoreCase( "AddAccount" )) {
            // A successful AddAccount reply re-enters addToDBAccount, which picks the next
            // currency that still has no account.
            if (responseResult) {
                addToDBAccount();
            } else {
                ConfigurationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info(TAG, "2015");
                        CommonUtil.showNoticeDialog(ConfigurationActivity.this, ConfigurationActivity.this.getString(R.string.error_2015)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                goEnterSerialActivity();
                            }
                        });
                        errorProcess();
                    }
                });
            }
        }
    }

    /** Move to edit card name screen by configuration complete */
    @OnClick(R.id.btn_ok)
    public void clickOK() {
        Intent intent = new Intent(ConfigurationActivity.this, EditCardNameActivity.class);
        // Passes INTENT_INITIALIZE_CONFIG as true so the name screen is launched in its
        // initial-configuration mode.
        intent.putExtra( "INTENT_INITIALIZE_CONFIG", true );
        startActivity(intent);
        finish();
    }

    /**
     * Runs init and initExchanges in the background, then starts the currency loop from
     * onPostExecute on the main thread.
     */
    class InitCurrencyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            init();
            initExchanges();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            sendToCardCurrency();
        }
    }

    private void init() {
        LogUtil.error( TAG, "start init");
        Realm realm = Realm.getDefaultInstance();
        // Seeding happens only when no currency exists (max id is null or 0), so calling init
        // again leaves existing data alone.
        Number ccId = realm.where(CurrencyData.class).max("id");
        if (ccId == null || ccId.intValue() == 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Creates three currencies with fixed ids from CurrencyMapping: FXT as an
                    // ERC20 token, then BTC and ETH. ENABLED_FLAG chooses the token's contract
                    // address and is also saved as BasicInfo's main-net setting.
                    CurrencyData currencyData = realm.createObject(CurrencyData.class, CurrencyMapping.FXT);
                    currencyData.initOffline( CoinType.Erc20.getIndex(), true, 0, 18);
                    currencyData.setPlatformName( "ERC20" );
                    if (AppConstants.ENABLED_FLAG) {
                        currencyData.setContractAddress("0x1829aa045e21e0d59580024a951db48096e01782");
                    } else {
                        currencyData.setContractAddress("0x7997d8be01fb5ca48430cb5906f584a68c5a2bc6");
                    }
                    CurrencyData btcCurrencyData = realm.createObject(CurrencyData.class, CurrencyMapping.BTC);
                    btcCurrencyData.initOffline( CoinType.BitCoin.getIndex(), true, 1, 8);
                    CurrencyData ethCurrencyData = realm.createObject(CurrencyData.class, CurrencyMapping.ETH);
                    ethCurrencyData.initOffline( CoinType.Ethereum.getIndex(), true, 2, 18);
                    BasicInfo basicInfo = realm.where( BasicInfo.class ).findFirst();
                    basicInfo.setMainNet(AppConstants.ENABLED_FLAG);
                }
            });
        }
        realm.close();

        LogUtil.error( TAG, "start end");
    }

    private void initExchanges() {
        // Gives a currency without a price (FXT) its USD row, which later account refreshes read.
        ExchangeRateSync.addMissingExchanges();
    }

    /** add currency list send to card */
    private void sendToCardCurrency() {
        Realm realm = Realm.getDefaultInstance();
        // Picks the lowest-id currency whose publicAndChain is null or empty, so currencies go to
        // the card in id order, one per round trip.
        CurrencyData currencyData = realm.where(CurrencyData.class)
                .isNull("publicAndChain").or()
                .isEmpty("publicAndChain").or()
                .equalTo("publicAndChain","")
                .sort("id", Sort.ASCENDING)
                .findFirst();

        if (currencyData != null) {
            LogUtil.error( TAG, "add currency send to card");
            bleAddCurrency( currencyData );
        } else {
            LogUtil.error( TAG, "complete currency send to card" );
            mIsCompleteCurrency = true;
            initExchanges();
            addToDBAccount();
        }
        realm.close();
    }

    /** add account list send to card */
    private void addToDBAccount() {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there, so this method can be reached from any caller.
        ConfigurationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                // Picks the lowest-id currency with no accounts yet; createAccount receives a
                // detached copy, which stays usable after this Realm is closed.
                CurrencyData currencyData = realm.where(CurrencyData.class).isEmpty("accounts").sort("id", Sort.ASCENDING).findFirst();
                if (currencyData != null) {
                    CreateAccountUtil.createAccount(ConfigurationActivity.this, realm.copyFromRealm(currencyData), getString(R.string.untitle_01),
                            new CreateAccountUtil.AccountCallback() {
                                @Override
                                public void onComplete(int accountId) {
                                    // The new account id is sent to the card, and the card's
                                    // AddAccount reply continues the loop.
                                    bleAddAccount(accountId);
                                }

                                @Override
                                public void onFail() {
                                    LogUtil.error( TAG, "create account fail");
                                    // Told as a failed AddAccount: the setup cannot go on.
                                    ConfigurationActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showNoticeDialog(ConfigurationActivity.this, ConfigurationActivity.this.getString(R.string.error_2015)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    goEnterSerialActivity();
                                                }
                                            });
                                            errorProcess();
                                        }
                                    });
                                }
                            });
                } else {
                    LogUtil.error( TAG, "complete account send to card" );
                    // Every currency now has an account: the account stage ends and rate fetching
                    // starts.
                    mIsCompleteAccount = true;
                    getExchangeData();
                }
                realm.close();
            }
        });
    }

    /** get currency exchange rate */
    private void getExchangeData() {
        // Both outcomes set the flag and continue, so a failed rate request does not stop the
        // setup.
        ExchangeRateSync.fetchExchangeRates(ConfigurationActivity.this, new ExchangeRateSync.ExchangeRateCallback() {
            @Override
            public void onComplete(JsonObject responseObject) {
                LogUtil.error( TAG,"Exchange Update Complete");
                mIsCompleteExchange = true;
                getTokenList();
            }

            @Override
            public void onFail() {
                LogUtil.error( TAG,"Exchange Update Fail");
                mIsCompleteExchange = true;
                getTokenList();
            }
        });
    }

    /** get currency list infos */
    private void getTokenList() {
        // As with rates, success and failure both mark the stage done and try to finish the setup.
        BtsServerUtil.fetchTokens(this, new BtsServerUtil.TokenCallback() {
            @Override
            public void onCompleteGetTokens() {
                mIsCompleteGetCurrencyList = true;
                completeConfiguration();
            }

            @Override
            public void onFailRequest(String message) {
                LogUtil.error( TAG, message);
                mIsCompleteGetCurrencyList = true;
                completeConfiguration();
            }
        });
    }

    /** configuration complete state update */
    private void completeConfiguration() {
        // All four stages must be done and a Bluetooth device must be known; otherwise nothing is
        // saved and the loading dialog stays up.
        if (mIsCompleteCurrency && mIsCompleteAccount && mIsCompleteExchange && mIsCompleteGetCurrencyList && getBluetoothDevice() != null) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    BasicInfo basicInfo = realm.where( BasicInfo.class ).findFirst();
                    // Sets FXT as the chosen crypto currency and USD as the country currency,
                    // marks setup complete, and records the device's address and name in a new
                    // BLEInfo row.
                    basicInfo.setCryptoCurrency( CurrencyMapping.getSymbol( CurrencyMapping.FXT ) );
                    basicInfo.setCountryCurrency( ExChangeData.ExchangeType.USD.toString() );
                    basicInfo.setCompleteConfiguration( true );
                    BLEInfo bleInfo = realm.createObject( BLEInfo.class );
                    bleInfo.setDeviceAddress(ConfigurationActivity.this.getBluetoothDevice().getAddress());
                    bleInfo.setDeviceName(ConfigurationActivity.this.getBluetoothDevice().getName());
                }
            });

            mLoadingDialog.dismiss();
            // Enabling OK lets the user continue through clickOK to the card naming screen.
            mOkButton.setEnabled(true);
        }
    }

    /** if any error occurred, reset the app with the stored mutual auth */
    private void errorProcess() {
        Realm realm = Realm.getDefaultInstance();
        BasicInfo basicInfo = realm.where( BasicInfo.class ).findFirst();
        // The reset runs only when a mutual auth was already created and uses the stored value;
        // otherwise an error just shows the dialog.
        if (basicInfo != null && basicInfo.isCreatedMutualAuth()) {
            factoryResetAppWithoutMutual(basicInfo.getMutualAuth());
        }
        realm.close();
    }

    private void goEnterSerialActivity() {
        Intent intent = new Intent(ConfigurationActivity.this, EnterSerialActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so serial entry becomes the only screen and
        // back cannot return to this unfinished setup.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Nothing is done on these BLE events here; setup starts only from onBleServiceConnected.
     */
    @Override
    protected void onBleDeviceReady() { }

    @Override
    protected void onBleLostConnected() { }
}
