/*
 * Drives one wallet account's screen: it shows the balance and fiat value, builds receive QR
 * codes, and runs the send flow, picking the fee input by coin type. The send flow goes through
 * several steps. The fee estimate and the spendable maximum come from BlockChainApi. sendSubmit
 * validates the form and shows a confirm dialog. After a root check, getDigest builds an
 * InformData and fetches signing sources. generateSignature asks the connected device for one
 * signature per source. The final BLE response opens TransactionConfirmedActivity. Realm supplies
 * the account, currency and rates, and the horizontal account strip swaps mAccount in place. The
 * loading dialog is shared by many asynchronous requests, so it is reference-counted through
 * showLoadingDialog and hideLoadingDialog.
 */
package com.melvirix.fuzew.screen.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.bitcoindata.AverageFee;
import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.Txref;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.UnSpent;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.UnSpentFromChain;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.bitbox.UnSpentFromBitbox;
import com.melvirix.blockchain.common.data.bitcoindata.unspent.bitbox.Utxo;
import com.melvirix.blockchain.common.data.rippledata.RippleConst;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.util.Base58Check;
import com.melvirix.fuzew.util.BalanceUtil;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.DigestFetcher;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.util.RootCheckTask;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.data.InformData;
import com.melvirix.fuzew.screen.data.JsonData;
import com.melvirix.fuzew.screen.data.TransactionData;
import com.melvirix.fuzew.screen.main.adapter.HistoryListAdapter;
import com.melvirix.fuzew.screen.main.adapter.TransactionAccountListAdapter;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;
import com.melvirix.fuzew.screen.widget.TextWatcherComma;
import com.melvirix.sdk.wallet.data.BtsW_GetSignatureWithInformation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentResult;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public class TransactionActivity extends BaseActivity implements TransactionAccountListAdapter.RecyclerViewItemClickListener {

    /**
     * Log tag taken from the runtime class name; only used with LogUtil.
     */
    String TAG = getClass().getSimpleName();
    private AccountData mAccount;
    private BasicInfo mBasicInfo;
    private CurrencyData mCurrencyData;
    private Realm mRealm;

    @BindView(R.id.item_account_title)
    TextView mTitleText;
    @BindView(R.id.item_account_index)
    TextView mIndexText;

    @BindView(R.id.item_account_balance)
    TextView mBalanceText;
    @BindView(R.id.item_account_exchange)
    TextView mExchangeText;
    @BindView(R.id.item_account_address)
    TextView mAddressText;

    @BindView(R.id.item_account_copy_address)
    View mCopyAddressView;

    @BindView(R.id.item_account_exchange_default)
    TextView mExchangeDefaultText;

    @BindView(R.id.item_account_qr)
    ImageView mQRView;

    @BindView(R.id.transaction_receive_amount)
    EditText mReceiveAmountEdit;
    @BindView(R.id.transaction_receive_usd)
    EditText mReceiveUsdEdit;

    @BindView(R.id.transaction_receive_generate_qr)
    View mGenerateQRButton;

    @BindView(R.id.transaction_send_amount)
    EditText mSendAmountEdit;

    @BindView(R.id.transaction_send_usd)
    EditText mSendUsdEdit;

    @BindView(R.id.transaction_send_address)
    EditText mSendAddressEdit;

    @BindView(R.id.transaction_send_submit)
    View mSendSubmitButton;

    @BindView(R.id.transaction_send_remove_address)
    View mSendRemoveAddress;

    @BindView(R.id.transaction_send_qr)
    ImageView mSendCaptureView;

    @BindView(R.id.transaction_account_list)
    RecyclerView mAccountList;
    private TransactionAccountListAdapter mAccountListAdapter;
    private LinearLayoutManager mAccountListLayoutManager;
    @BindView(R.id.transaction_account_list_prev)
    View mAccountListPrev;
    @BindView(R.id.transaction_account_list_next)
    View mAccountListNext;

    @BindView(R.id.transaction_parent_layout)
    View mParentLayout;
    @BindView(R.id.transaction_parent_scroll_layout)
    ScrollView mParentScrollView;
    @BindView(R.id.transaction_btn_send)
    View mSendButton;
    @BindView(R.id.transaction_btn_receive)
    View mReceiveButton;
    @BindView(R.id.transaction_send_layout)
    View mSendLayout;
    @BindView(R.id.transaction_receive_layout)
    View mReceiveLayout;

    @BindView(R.id.transaction_history_full_layout)
    ViewGroup mHistoryLayout;
    @BindView(R.id.transaction_history_recyclerview)
    RecyclerView mHistoryListView;

    private LoadingDialog mLoadingDialog;

    private AlertDialog mSendConfirmDialog;

    /**
     * Request code of the QR scanner, taken from the ZXing integrator so onActivityResult can
     * recognise its result.
     */
    private final int REQUEST_BARCODE_SCAN = com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE;
    private final int REQUEST_PERMISSION_CAMERA = 30030;
    /**
     * Request code for TransactionConfirmedActivity; a RESULT_OK clears the send form and
     * refreshes the balance.
     */
    private final int CONFIRM_TRANSACTION_ACTIVITY = 2929;

    /**
     * Transaction being signed; reset to null by sendSubmit and built by getDigest, so the send
     * dialog's dismiss listener can tell whether signing has started.
     */
    private InformData mInform;

    private CustomDialog mCustomDialog;
    /**
     * Rate for the user's chosen country currency; 0 means no rate was found, which disables every
     * fiat field and makes convertAmountToUsd return the not-supported text.
     */
    private double mPrice = 0d;
    /**
     * Rate against USD, used for the secondary "equals" line when the chosen currency is not US
     * dollars; 0 when no USD row exists.
     */
    private double mPriceDefault;

    /**
     * Adapter position currently centred in the account strip; the prev and next arrows step one
     * position away from it.
     */
    private int mCurrentPosition = 0;

    private DecimalFormat mDecimalFormat;

    @BindView(R.id.transaction_send_spendable_amount)
    TextView mSendSpendableAmountText;
    @BindView(R.id.transaction_send_spendable_symbol)
    TextView mSendSpendableSymbolText;

    @BindView(R.id.transaction_fee_bitcoin_layout)
    View mFeeBitcoinLayout;
    @BindView(R.id.transaction_fee_erc20_layout)
    View mFeeERC20Layout;
    @BindView(R.id.transaction_fee_bitcoin_fast)
    RadioButton mFeeBitcoinFast;
    @BindView(R.id.transaction_fee_bitcoin_average)
    RadioButton mFeeBitcoinAverage;
    @BindView(R.id.transaction_fee_erc20_gas_price)
    EditText mFeeGasPriceEditText;
    @BindView(R.id.transaction_fee_erc20_gas_limit)
    EditText mFeeGasLimitEditText;
    @BindView(R.id.transaction_fee_erc20_gas_price_layout)
    View mFeeGasPriceLayout;
    @BindView(R.id.transaction_fee_erc20_gas_spinner)
    Spinner mFeeGasPriceSpinner;

    @BindView(R.id.transaction_erc20_question_text)
    TextView mGasGuideText;
    @BindView(R.id.transaction_erc20_about_fee)
    TextView mAboutERC20Fee;

    private EditTextWatcher mReceiveAmountTextWatcher;
    private EditTextWatcher mReceiveUsdTextWatcher;
    private EditTextWatcher mSendAmountTextWatcher;
    private EditTextWatcher mSendUsdTextWatcher;

    @BindView(R.id.transaction_send_destination_tag_layout)
    View mDestinationTagLayout;
    @BindView(R.id.transaction_send_destination_tag)
    EditText mDestinationTag;

    CoinType mCoinType;

    AverageFee mAverageFee;
    /**
     * Number of failed getAverageFee calls in a row; allows exactly one automatic retry and is
     * reset on success or after the second failure.
     */
    int mFailCountGetAverageFee = 0;

    @BindView(R.id.transaction_send_spendable_layout)
    View mSpendableLayout;

    /**
     * Fee in the coin's base unit, as a decimal integer string, from the last spendable estimate
     * or from a send of the full maximum; null means the normal fast or average fee is used.
     */
    private String mMaxSpendableFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Realm stays open for the whole activity, because mAccount and mCurrencyData are live
        // objects read throughout; onDestroy closes it.
        mRealm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        // The id is read as an int extra and widened to long; a missing extra gives 0, which
        // matches no account, and mAccount would then be null on the next lines.
        long accountId = intent.getIntExtra("ACCOUNT_ID", 0);

        mBasicInfo = mRealm.where(BasicInfo.class).findFirst();

        mAccount = mRealm.where(AccountData.class).equalTo("id", accountId).findFirst();
        mCurrencyData = mRealm.where(CurrencyData.class).equalTo("id", mAccount.getCcId()).findFirst();
        mCoinType = CurrencyMapping.getCoinType(mCurrencyData.getPlatformId());

        // Price for this currency in the country currency chosen in BasicInfo; a missing row is
        // treated as "no rate" through mPrice == 0.
        ExChangeData priceData = mRealm.where(ExChangeData.class).equalTo("ccId", mAccount.getCcId()).equalTo("countrySymbol", mBasicInfo.getCountryCurrency()).findFirst();
        if (priceData != null) {
            mPrice = priceData.getPrice();
        } else {
            mPrice = 0;
        }

        ExChangeData priceDefaultData = mRealm.where(ExChangeData.class).equalTo("ccId", mAccount.getCcId()).equalTo("countrySymbol", ExChangeData.ExchangeType.USD.name()).findFirst();
        if (priceDefaultData != null) {
            mPriceDefault = priceDefaultData.getPrice();
        } else {
            mPriceDefault = 0;
        }

        // The pattern keeps as many fraction digits as the currency has decimals, for example
        // "#.########" for 8.
        mDecimalFormat = getDecimalFormat(mCurrencyData.getDecimal());

        // The layout has to be set before notFoundExchange and the other fill methods, since they
        // all write into the bound views.
        setActivityView(this, R.layout.activity_transaction, true, mCurrencyData.getName(), true);
        notFoundExchange(mPrice == 0);

        // The text watchers are attached last, so the clearing done by fillData(true) runs before
        // any of them are attached.
        setAccountList();
        fillData(true);
        setEditTextListener();
    }

    /**
     * With no rate, the fiat labels and fields show not-found or not-supported text and are
     * disabled. Otherwise the balance is valued as balance × mPrice, and the USD line is added
     * only when the locale is not Locale.US. Both fiat fields are then cleared. clearEdit calls
     * this to reset the fiat fields, so it also restores their enabled state.
     */
    private void notFoundExchange(boolean isUnSupported) {
        if (isUnSupported) {
            mExchangeText.setText(R.string.not_found_exchange);
            mExchangeDefaultText.setVisibility(View.GONE);
            mReceiveUsdEdit.setText(R.string.not_supported);
            mSendUsdEdit.setText(R.string.not_supported);
        } else {
            Locale currentLocale = CurrencyMapping.getLocale(mBasicInfo.getCountryCurrency());

            // The balance string is parsed to double and multiplied by the rate. For example, a
            // balance of 1.5 at a rate of 200.5 gives 300.75.
            BigDecimal currencyPrice = new BigDecimal(Double.valueOf(mAccount.getBalance()) * mPrice);

            mExchangeDefaultText.setVisibility(View.VISIBLE);

            mExchangeText.setText(String.format(getString(R.string.print_currency), Currency.getInstance(currentLocale).getSymbol(currentLocale), CommonUtil.createDecimalFormat().format(currencyPrice)));

            if (currentLocale == Locale.US) {
                mExchangeDefaultText.setVisibility(View.GONE);
            } else {
                mExchangeDefaultText.setVisibility(View.VISIBLE);
                BigDecimal currencyDefaultPrice = new BigDecimal(Double.valueOf(mAccount.getBalance()) * mPriceDefault);
                mExchangeDefaultText.setText(String.format(getString(R.string.currency_equal), Currency.getInstance(Locale.US).getSymbol(Locale.US), CommonUtil.createDecimalFormat().format(currencyDefaultPrice)));
            }

            mReceiveUsdEdit.setText("");
            mSendUsdEdit.setText("");
        }

        mReceiveUsdEdit.setEnabled(!isUnSupported);
        mSendUsdEdit.setEnabled(!isUnSupported);
    }

    /**
     * Builds a DecimalFormat pattern of "#", then "." and one "#" per decimal place; decimal 0
     * gives "#" with no fraction part.
     */
    private DecimalFormat getDecimalFormat(int decimal) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("#");
        if (decimal > 0) {
            stringBuilder.append(".");
        }
        for (int i = 0; i < decimal; i++) {
            stringBuilder.append("#");
        }

        return new DecimalFormat(stringBuilder.toString());
    }


    /**
     * Attaches every input listener. The amount↔fiat watchers are only created here:
     * EditTextFocusChangeListener adds each one while its field has focus.
     * CheckEmptyEditTextWatcher(true) watches the send and gas fields, and (false) watches the
     * receive fields. TextWatcherComma limits the amount fields to the currency's decimals and the
     * fiat fields to 4.
     */
    private void setEditTextListener() {
        ((TextView) findViewById(R.id.transaction_fee_info)).setText(String.format(getString(R.string.btc_mining_fee), mCurrencyData.getSymbol()));

        mSendAddressEdit.addTextChangedListener(new AddressEditTextWatcher());

        mReceiveAmountEdit.setOnFocusChangeListener(new EditTextFocusChangeListener());
        mReceiveUsdEdit.setOnFocusChangeListener(new EditTextFocusChangeListener());

        mSendAmountEdit.setOnFocusChangeListener(new EditTextFocusChangeListener());
        mSendUsdEdit.setOnFocusChangeListener(new EditTextFocusChangeListener());


        mReceiveAmountTextWatcher = new EditTextWatcher(false, true);
        mReceiveUsdTextWatcher = new EditTextWatcher(false, false);
        mSendAmountTextWatcher = new EditTextWatcher(true, true);
        mSendUsdTextWatcher = new EditTextWatcher(true, false);

        mSendAddressEdit.addTextChangedListener(new CheckEmptyEditTextWatcher(true));
        mSendAmountEdit.addTextChangedListener(new CheckEmptyEditTextWatcher(true));
        mSendUsdEdit.addTextChangedListener(new CheckEmptyEditTextWatcher(true));

        mFeeGasLimitEditText.addTextChangedListener(new CheckEmptyEditTextWatcher(true));
        mFeeGasPriceEditText.addTextChangedListener(new CheckEmptyEditTextWatcher(true));

        mReceiveAmountEdit.addTextChangedListener(new CheckEmptyEditTextWatcher(false));
        mReceiveUsdEdit.addTextChangedListener(new CheckEmptyEditTextWatcher(false));


        mReceiveAmountEdit.addTextChangedListener(new TextWatcherComma(mReceiveAmountEdit, mCurrencyData.getDecimal()));
        mReceiveUsdEdit.addTextChangedListener(new TextWatcherComma(mReceiveUsdEdit, 4));

        mSendAmountEdit.addTextChangedListener(new TextWatcherComma(mSendAmountEdit, mCurrencyData.getDecimal()));
        mSendUsdEdit.addTextChangedListener(new TextWatcherComma(mSendUsdEdit, 4));
    }

    /**
     * Recomputes whether the send button or the receive QR button is enabled after any watched
     * field changes. mIsSend picks which of the two buttons is evaluated.
     */
    private class CheckEmptyEditTextWatcher implements TextWatcher {
        boolean mIsSend;

        CheckEmptyEditTextWatcher(boolean isSend) {
            mIsSend = isSend;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogUtil.error(TAG, "afterTextChange : " + editable);
            if (mIsSend) {
                if (mCoinType == CoinType.Erc20 || mCoinType == CoinType.Ethereum) {
                    // For Ethereum and ERC20, the amount and gas price must be positive and the
                    // fiat field is not checked. Spinner position 3 (custom entry) also needs a
                    // positive gas limit, but only for Ethereum.
                    boolean feePossible = isPositive(mSendAmountEdit, mFeeGasPriceEditText);
                    if (mCoinType == CoinType.Ethereum && mFeeGasPriceSpinner.getSelectedItemPosition() == 3) {
                        feePossible = isPositive(mSendAmountEdit, mFeeGasLimitEditText, mFeeGasPriceEditText);
                    }

                    if (!isEmpty(mSendAddressEdit) && feePossible) {
                        mSendSubmitButton.setEnabled(true);
                    } else {
                        mSendSubmitButton.setEnabled(false);
                    }
                } else if (mCoinType == CoinType.BitCoin || mCoinType == CoinType.LiteCoin || mCoinType == CoinType.DogeCoin || mCoinType == CoinType.Dash || mCoinType == CoinType.BitCoinCash) {
                    // Without a rate the fiat field holds the "not supported" text, so only the amount counts.
                    if (!isEmpty(mSendAddressEdit) && isPositive(mSendAmountEdit) && (mPrice == 0 || isPositive(mSendUsdEdit))) {
                        mSendSubmitButton.setEnabled(true);
                    } else {
                        mSendSubmitButton.setEnabled(false);
                    }
                } else if (mCoinType == CoinType.Ripple) {
                    if (!isEmpty(mSendAddressEdit) && isPositive(mSendAmountEdit) && (mPrice == 0 || isPositive(mSendUsdEdit))) {
                        mSendSubmitButton.setEnabled(true);
                    } else {
                        mSendSubmitButton.setEnabled(false);
                    }
                }
            } else {
                // The receive QR button needs both receive fields to be positive, the fiat one only
                // when there is a rate.
                if (isPositive(mReceiveAmountEdit) && (mPrice == 0 || isPositive(mReceiveUsdEdit))) {
                    mGenerateQRButton.setEnabled(true);
                } else {
                    mGenerateQRButton.setEnabled(false);
                }
            }
        }
    }


    /**
     * Returns true as soon as any field is blank after trimming; a field holding only spaces
     * counts as empty.
     */
    private boolean isEmpty(EditText... editTextList) {
        for (EditText editText : editTextList) {
            if (editText.getText().toString().trim().length() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only if every field is non-blank, parses as a BigDecimal once commas are
     * removed, and is strictly above zero. For example, "1,000" passes, while "0", "-1" and "abc"
     * each return false. Called with no fields, it returns true.
     */
    private boolean isPositive(EditText... editTextList) {
        for (EditText editText : editTextList) {
            if (editText.getText().toString().trim().length() > 0) {
                int compareResult = 0;
                try {
                    String amountStr = getStringWithOutComma(editText);
                    BigDecimal amount = new BigDecimal(amountStr);

                    compareResult = amount.compareTo(BigDecimal.ZERO);
                } catch (NumberFormatException e) {
                    return false;
                }
                if (compareResult <= 0) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Fiat fields are reset through notFoundExchange instead of being blanked, so they get back
     * the not-supported text when there is no rate. Every call also drops mMaxSpendableFee,
     * because a fee computed for the old amount must not be reused.
     */
    private void clearEdit(EditText... editTextList) {
        for (EditText editText : editTextList) {
            if (editText.getId() == R.id.transaction_receive_usd || editText.getId() == R.id.transaction_send_usd) {
                notFoundExchange(mPrice == 0);
            } else {
                editText.setText("");
            }
        }

        mMaxSpendableFee = null;
    }

    /**
     * Redraws the account-specific parts of the screen for the current mAccount. It runs on start,
     * after a refresh, and after an account is picked from the strip. The strip only lists
     * accounts with the same ccId, so mCoinType never changes here, and the coin-specific layouts
     * made visible below are never hidden again.
     */
    private void fillData(boolean isFirst) {
        if (isFirst) {
            // Only the first fill switches to the receive tab and resets the spendable label;
            // later fills keep the tab the user is on.
            mReceiveButton.performClick();
            fillMaxSpendable(null);
        }

        clearEdit(mSendAddressEdit, mSendAmountEdit, mSendUsdEdit, mFeeGasLimitEditText, mFeeGasPriceEditText);
        // Account indexes are 0-based and shown 1-based with two digits, so index 0 is shown as
        // "01".
        mIndexText.setText(String.format(Locale.getDefault(), "%02d", mAccount.getIndex() + 1));
        mTitleText.setText(mAccount.getTitle());
        String balance = CommonUtil.createDecimalFormat(mCurrencyData.getDecimal()).format(new BigDecimal(mAccount.getBalance()));
        String fillTemp = "<font color=\"#4a4a4a\"><big><b>%s</b></big></font>&#160;&#160;<font color=\"#4a4a4a\"><small><b>%s</b></small></font>";
        mBalanceText.setText(Html.fromHtml(String.format(fillTemp, balance, mCurrencyData.getSymbol())));
        mAddressText.setText(mAccount.getAddress());

        mQRView.setImageResource(R.drawable.qr_thumb);

        mReceiveUsdEdit.setHint(mBasicInfo.getCountryCurrency());
        mSendUsdEdit.setHint(mBasicInfo.getCountryCurrency());

        notFoundExchange(mPrice == 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mHistoryListView.getContext(), LinearLayoutManager.VERTICAL, false);
        mHistoryListView.setLayoutManager(layoutManager);

        RealmList<TransactionData> transactionDataList = new RealmList<>();

        // Transactions are sorted newest first by timeStamp and copied into a new list for the
        // adapter.
        transactionDataList.addAll(mAccount.getTransactions().sort("timeStamp", Sort.DESCENDING));

        HistoryListAdapter historyListAdapter = new HistoryListAdapter(transactionDataList, mCurrencyData, mAccount.getAddress());
        mHistoryListView.setAdapter(historyListAdapter);

        if (mCoinType == CoinType.BitCoin || mCoinType == CoinType.LiteCoin || mCoinType == CoinType.DogeCoin || mCoinType == CoinType.Dash || mCoinType == CoinType.BitCoinCash) {
            mFeeBitcoinLayout.setVisibility(View.VISIBLE);
        } else if (mCoinType == CoinType.Erc20 || mCoinType == CoinType.Ethereum) {
            mFeeERC20Layout.setVisibility(View.VISIBLE);
            if (mCoinType == CoinType.Erc20) {
                mFeeGasLimitEditText.setVisibility(View.VISIBLE);
                mFeeGasLimitEditText.setHint(R.string.erc20_gas_limit_hint);
                mSpendableLayout.setVisibility(View.GONE);
                mAboutERC20Fee.setVisibility(View.VISIBLE);
                mAboutERC20Fee.setText(String.format(getString(R.string.about_erc20_transaction_fee), mCurrencyData.getSymbol()));
                mGasGuideText.setText(R.string.erc20_gas_guide);
            } else {
                mFeeGasLimitEditText.setVisibility(View.GONE);
            }

            // Ethereum and ERC20 share the fee spinner, whose selection is handled by
            // selectSpinner.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.string_eth_erc20_fee_array));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFeeGasPriceSpinner.setAdapter(adapter);

        } else if (mCoinType == CoinType.Ripple) {
            mDestinationTagLayout.setVisibility(View.VISIBLE);
            mDestinationTag.setText("");
        }
    }

    /**
     * A null amount falls back to a default string resource, which has to parse as a BigDecimal.
     * When the amount is positive, tapping the label copies it into the amount field and its fiat
     * value into the fiat field; otherwise the tap does nothing. setOnClickListener replaces any
     * click listener the label had before.
     */
    private void fillMaxSpendable(String maxSpendableAmount) {
        if (maxSpendableAmount == null) {
            maxSpendableAmount = getString(R.string.spendable_description_default);
        }
        BigDecimal amount = new BigDecimal(maxSpendableAmount);
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            mSendSpendableAmountText.setOnClickListener(view -> {
                            mSendUsdEdit.setText(convertAmountToUsd(amount.toString(), false));
                            mSendAmountEdit.setText(amount.toString());
            });
        } else {
            mSendSpendableAmountText.setOnClickListener(null);
        }

        mSendSpendableAmountText.setText(maxSpendableAmount);
        mSendSpendableSymbolText.setText(mCurrencyData.getSymbol());
    }

    @OnClick({R.id.item_account_address, R.id.item_account_copy_address})
    public void copyToClipboard() {
        CommonUtil.copyToClipboard(this, mAddressText.getText().toString());
    }

    @OnClick(R.id.transaction_send_qr)
    public void captureQR() {
        // Without the camera permission, this call only requests it; onRequestPermissionsResult
        // then starts the scan.
        int permissionChecked = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionChecked != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CAMERA);

        } else {
            com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(this);
            integrator.setCaptureActivity(QRCaptureActivity.class);
            // limit bar code type to QR_CODE
            integrator.setDesiredBarcodeFormats(new String[]{"QR_CODE"});
            // show bar code scanner
            integrator.initiateScan();
        }

    }

    @OnClick(R.id.transaction_send_remove_address)
    public void removeAddress() {
        mSendAddressEdit.getText().clear();
    }


    /**
     * For Ethereum and ERC20 the spendable request needs a positive balance and both gas fields
     * filled in; otherwise the tap is ignored. The other coins request it straight away.
     */
    @OnClick(R.id.transaction_send_spendable_amount)
    public void clickMaxSpendable() {
        if (mCoinType == CoinType.Erc20 || mCoinType == CoinType.Ethereum) {
            if ((new BigDecimal(mAccount.getBalance()).compareTo(BigDecimal.ZERO) == 1) &&
                    mFeeGasPriceEditText.getText().toString().trim().length() > 0 &&
                    mFeeGasLimitEditText.getText().toString().trim().length() > 0) {
                getSpendable();

            }
        } else {
            getSpendable();
        }
    }

    /**
     * Asks the API for the unspent or spendable amount of the address, using the fee rate that
     * matches the coin type. The success result is a base-unit string scaled down by 10^decimal,
     * so "150000000" with 8 decimals shows as 1.5. Dividing by a power of ten always ends, so the
     * exact divide cannot throw.
     */
    private void getSpendable() {
        showLoadingDialog();
        BlockChainApi api = new BlockChainApi(TransactionActivity.this, AppConstants.ENABLED_FLAG);

        api.setCoinKeyToken(mCoinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setAddress(mAccount.getAddress());
        if (mCoinType == CoinType.Ripple) {
            api.setGasPrice(RippleConst.DEFAULT_FEE.toString());
        } else if (mCoinType == CoinType.Ethereum) {
            api.setAmount(mAccount.getBalance());
            api.setGasPrice(mFeeGasPriceEditText.getText().toString().trim());
            api.setGasLimit(mFeeGasLimitEditText.getText().toString().trim());
        } else {
            // Bitcoin-family coins read mAverageFee here; until getAverageFee has set it there is
            // no rate to estimate with.
            if (mAverageFee == null) {
                hideLoadingDialog();
                CommonUtil.showShortMessage(this, R.string.average_fee_fail);
                return;
            }
            // The Fast radio button picks the high rate and anything else picks the medium rate.
            api.setGasPrice(String.valueOf(mFeeBitcoinFast.isChecked() ? mAverageFee.getHighFee() : mAverageFee.getMediumFee()));
        }
        api.setListener(new CommonListener() {
            @Override
            public void success(Object o) {
                hideLoadingDialog();
                LogUtil.error(TAG, "o : " + o);

                BigDecimal gasSpendable = new BigDecimal((String) o).divide(BigDecimal.TEN.pow(mCurrencyData.getDecimal()));
                fillMaxSpendable(gasSpendable.toString());
            }

            @Override
            public void fail(Message msg) {
                LogUtil.error(TAG, "fail getSpendable");
                LogUtil.error(TAG, "message.obj : " + msg.obj);
                LogUtil.error(TAG, "message.arg1 : " + msg.arg1);
                LogUtil.error(TAG, "message.arg2 : " + msg.arg2);
                LogUtil.error(TAG, "message.replyTo : " + msg.replyTo);
                LogUtil.error(TAG, "message.what : " + msg.what);

                if (msg.obj instanceof ResponseBody) {
                    try {
                        LogUtil.error(TAG, ((ResponseBody) msg.obj).string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // On failure the label shows 0, which also removes its tap action through
                // fillMaxSpendable.
                fillMaxSpendable("0");
                hideLoadingDialog();
            }
        });
        api.getCoinUnSpent(mCoinType);
        LogUtil.error(TAG, "requested getCoinUnSpent");
    }

    /**
     * Same conversion as getSpendable, but uses the Ripple-specific endpoint. On failure the label
     * is left as it was.
     */
    private void getSpendableRipple() {
        showLoadingDialog();
        BlockChainApi api = new BlockChainApi(TransactionActivity.this, AppConstants.ENABLED_FLAG);

        api.setCoinKeyToken(mCoinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setAddress(mAccount.getAddress());
        api.setListener(new CommonListener() {
            @Override
            public void success(Object o) {
                hideLoadingDialog();

                BigDecimal gasSpendable = new BigDecimal((String) o).divide(BigDecimal.TEN.pow(mCurrencyData.getDecimal()));
                fillMaxSpendable(gasSpendable.toString());
            }

            @Override
            public void fail(Message msg) {
                if (msg.obj instanceof ResponseBody) {
                    try {
                        LogUtil.error(TAG, ((ResponseBody) msg.obj).string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
            }
        });
        api.getSpendableForRipple();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureQR();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_BARCODE_SCAN) {
            // A cancelled scan returns something other than RESULT_OK and is ignored.
            if (resultCode == RESULT_OK) {
                IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                LogUtil.error(TAG, "content : " + scanResult.getContents());
                LogUtil.error(TAG, "formatName : " + scanResult.getFormatName());
                String address = scanResult.getContents();
                fillSendAmountFromQR(address);
            }

        } else if (requestCode == CONFIRM_TRANSACTION_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // After a confirmed send, the form and spendable label are reset and the balance
                // is refreshed, which also pushes the new balance to the card.
                clearEdit(mSendAddressEdit, mSendAmountEdit, mSendUsdEdit, mFeeGasLimitEditText, mFeeGasPriceEditText);
                fillMaxSpendable(null);
                clickRefresh();
            } else {
                LogUtil.error(TAG, "FAIL CONFIRM TRANSACTION ACTIVITY");
            }
        }
    }

    /**
     * Expects "name:address?query". The name must equal the currency name, ignoring case, except
     * for ERC20, where any name is accepted. For example, "bitcoin:1Abc?amount=0.25" fills address
     * "1Abc" and amount "0.25". Text without exactly one colon opens a type-mismatch dialog, and
     * its first button parses the raw text as "address?query". Any exception while parsing ends
     * the method without a message.
     */
    private void fillSendAmountFromQR(String address) {
        try {
            if (address != null && address.trim().length() > 0) {
                String valueAfterColon[] = address.split(":");

                if (valueAfterColon.length == 2) {

                    if (mCoinType != CoinType.Erc20 && !valueAfterColon[0].equalsIgnoreCase(mCurrencyData.getName())) {
                        mCustomDialog = new CustomDialog.Builder(this)
                                .title(R.string.qr_code_different_type)
                                .firstButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (mCustomDialog != null && mCustomDialog.isShowing()) {
                                            mCustomDialog.dismiss();
                                        }
                                    }
                                }).build();
                        mCustomDialog.show();

                        return;
                    }

                    // The query is cut off at the first "?". When there is a query, case 2 fills
                    // the amount and then falls through into case 1 to fill the address.
                    String[] amountValue = valueAfterColon[1].split("\\?");

                    switch (amountValue.length) {
                        case 2:
                            // Every character other than digits, "." and "?" is removed, so
                            // "amount=0.25" becomes "0.25".
                            String amount = amountValue[1].replaceAll("[^\\.?\\d]*", "");
                            mSendAmountEdit.setText(amount);
                            mSendUsdEdit.setText(convertAmountToUsd(amount, false));
                            // Setting the address on the next line fires CheckEmptyEditTextWatcher
                            // again, and that call decides the button's final enabled state.
                            mSendSubmitButton.setEnabled(true);
                        case 1:
                            mSendAddressEdit.setText(amountValue[0]);
                            break;

                        default:
                            break;
                    }

                } else {
                    mCustomDialog = new CustomDialog.Builder(this)
                            .title(String.format(getString(R.string.error_qr_type), mCurrencyData.getSymbol()))
                            .firstButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                                        mCustomDialog.dismiss();
                                    }

                                    String[] amountValue = address.split("\\?");

                                    switch (amountValue.length) {
                                        case 2:
                                            String amount = amountValue[1].replaceAll("[^\\.?\\d]*", "");

                                            mSendAmountEdit.setText(amount);
                                            mSendUsdEdit.setText(convertAmountToUsd(amount, false));
                                            mSendSubmitButton.setEnabled(true);

                                        case 1:
                                            mSendAddressEdit.setText(amountValue[0]);

                                        default:
                                            break;
                                    }
                                }
                            })
                            .secondButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                                        mCustomDialog.dismiss();
                                    }
                                }
                            }).build();
                    mCustomDialog.show();

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the not-supported text when there is no rate and an empty-string resource for blank
     * input; text that is not a number throws NumberFormatException. mPrice goes through new
     * BigDecimal(double), so its exact binary value is used.
     */
    private String convertAmountToUsd(String amount, boolean fromUsdToAmount) {
        if (mPrice == 0) {
            return getString(R.string.not_supported);
        }

        if (amount != null && amount.trim().length() > 0) {
            BigDecimal amountBigDecimal = new BigDecimal(amount);
            BigDecimal rateBigDecimal = new BigDecimal(mPrice);

            String computeResult;
            if (!fromUsdToAmount) {
                // amount -> usd
                computeResult = amountBigDecimal.multiply(rateBigDecimal).setScale(4, BigDecimal.ROUND_CEILING).stripTrailingZeros().toPlainString();
            } else {
                // usd -> amount
                computeResult = amountBigDecimal.divide(rateBigDecimal, mCurrencyData.getDecimal(), BigDecimal.ROUND_CEILING).setScale(mCurrencyData.getDecimal(), BigDecimal.ROUND_CEILING).toPlainString();
            }
            return computeResult;
        } else {
            return getResources().getString(R.string.empty);
        }
    }

    /**
     * Builds the item list for the horizontal account strip. With up to four accounts, a fixed
     * layout from the table is used inside a padded list of placeholder entries. With more, every
     * account is listed once, and the adapter is given the real and dummy sizes it uses for
     * centring. User scrolling is turned off, so the strip only moves through setCenterPosition.
     */
    private void setAccountList() {
        // Row n-1 is used when there are n accounts. Each of its five slots holds a position in
        // listAccountData, or -1 for an empty slot.
        int[][] initLastAndCurrent = {
                {-1, -1, 0, -1, -1},
                {-1, -1, 0, 1, -1},
                {-1, 2, 0, 1, -1},
                {-1, 3, 0, 1, 2},
        };

        int listMaxCount = initLastAndCurrent.length;

        RealmResults<AccountData> listAccountData = mRealm.where(AccountData.class).equalTo("ccId", mAccount.getCcId()).findAll();

        ArrayList<TransactionAccountListAdapter.AccountIndex> accountIndexList = new ArrayList<>();
        if (listAccountData.size() <= listMaxCount) {
            // listMaxCount × 3 = 12 placeholders are created. The chosen row then fills slots 4 to
            // 8, so with 3 accounts the row {-1, 2, 0, 1, -1} puts them at positions 5, 6 and 7.
            for (int i = 0; i < listMaxCount * 3; i++) {
                accountIndexList.add(new TransactionAccountListAdapter.AccountIndex(-1, true));
            }

            int position = 0;
            for (int i = 0; i < initLastAndCurrent[listAccountData.size() - 1].length; i++) { // 5 times
                int value = initLastAndCurrent[listAccountData.size() - 1][i];
                if (value >= 0) {
                    // The slot whose table value equals the current account's index becomes the
                    // one to centre.
                    if (value == mAccount.getIndex()) { // current
                        position = i;
                    }
                    accountIndexList.set(i + listMaxCount, new TransactionAccountListAdapter.AccountIndex(listAccountData.get(value).getIndex(), false));
                }
            }

            int finalPosition = position;
            // Centring is posted so it runs after the RecyclerView has been laid out and can
            // report its visible items.
            mAccountList.post(new Runnable() {
                @Override
                public void run() {
                    setCenterPosition(listMaxCount + finalPosition);
                }
            });
        } else {

            // The arrows are shown only for six or more accounts; with exactly five they stay
            // hidden.
            if (listAccountData.size() > initLastAndCurrent.length + 1) {
                mAccountListPrev.setVisibility(View.VISIBLE);
                mAccountListNext.setVisibility(View.VISIBLE);
            }

            for (AccountData account : listAccountData) {
                accountIndexList.add(new TransactionAccountListAdapter.AccountIndex(account.getIndex(), false));
            }

            mAccountList.post(new Runnable() {
                @Override
                public void run() {
                    setCenterPosition(mAccount.getIndex() + (mAccountListAdapter.getRealSize() * (int) Math.ceil(mAccountListAdapter.getDummySize() / 2)));
                }
            });
        }


        // Horizontal scrolling is switched off, so only scrollToPositionWithOffset in
        // setCenterPosition moves the strip.
        mAccountListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mAccountList.setLayoutManager(mAccountListLayoutManager);
        mAccountListAdapter = new TransactionAccountListAdapter(this, listMaxCount, accountIndexList, mAccount.getIndex(), this);
        mAccountList.setAdapter(mAccountListAdapter);
    }

    @OnClick(R.id.transaction_account_list_prev)
    public void clickPrevAccountList() {
        // Moves to the next higher adapter position; the next arrow moves to the next lower one.
        movePosition(mCurrentPosition + 1);
    }

    @OnClick(R.id.transaction_account_list_next)
    public void clickNextAccountList() {
        movePosition(mCurrentPosition - 1);
    }

    /**
     * Positions outside the adapter and placeholder entries are ignored. Otherwise the row's index
     * view is clicked, so the switch runs through the same click path as a tap on the row instead
     * of changing mAccount here.
     */
    private void movePosition(int position) {
        if (mAccountListAdapter.getRealPositionItem(position) == null) {
            return;
        }

        if (mAccountListAdapter.getRealPositionItem(position).isEmpty()) {
            return;
        }


        if (mAccountList.findViewHolderForAdapterPosition(position) != null &&
                mAccountList.findViewHolderForAdapterPosition(position).itemView != null &&
                mAccountList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_account_index_id) != null) {
            mAccountList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_account_index_id).performClick();
        }
    }

    /**
     * Confirm button of the send dialog. Signing only starts through getDigest once the root check
     * reports a non-rooted device.
     */
    class VerificationDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Confirmed: the card keeps showing the send, so the dismiss listener is dropped first.
            mCustomDialog.setOnDismissListener(null);
            mCustomDialog.dismiss();
            showLoadingDialog();
            checkRoot(new RootCheckTask.RootCheckListener() {
                @Override
                public void onCheckRootFinished(boolean isRoot) {
                    if (isRoot) {
                        hideLoadingDialog();
                        detectedRoot();
                    } else {
                        getDigest();
                    }
                }
            });

        }
    }

    /**
     * Shows the account's own address as a QR code of a payment URI with no amount.
     */
    @OnClick(R.id.item_account_qr)
    public void clickThumbQR() {
        mCustomDialog = new CustomDialog.Builder(this)
                .title(String.format(getString(R.string.your_current_wallet_address), mAccount.getTitle()))
                .address(mAccount.getAddress())
                .qr(getQRCode(CommonUtil.buildPaymentUri(mCurrencyData, mAccount.getAddress(), null)))
                .build();
        mCustomDialog.show();
    }

    @OnClick(R.id.item_account_title)
    public void clickEditTitle() {
        mCustomDialog = new CustomDialog.Builder(this)
                .title(String.format(getString(R.string.edit_address_name), mAccount.getTitle()))
                .isEditText(true)
                .hint(R.string.enter_address_name)
                .isCancelSecondButton(true)
                .firstButtonListener(new EditTitleListener())
                .build();

        mCustomDialog.addAccountNameLengthFilter();
        mCustomDialog.show();
    }

    /**
     * Saves a new account title. An empty entry is ignored and the dialog stays open. The change
     * is written inside a Realm transaction, because mAccount is a managed object.
     */
    class EditTitleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mCustomDialog == null) {
                return;
            }

            if (mCustomDialog.getEditTextString().length() <= 0) {
                return;
            }

            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mAccount.setTitle(mCustomDialog.getEditTextString());
                }
            });

            mTitleText.setText(mCustomDialog.getEditTextString());
            mCustomDialog.dismiss();
        }
    }

    /**
     * The loading dialog shown here is hidden by sendBalanceToCard when the card link is off, or
     * by the PutAllAccounts response when it is on.
     */
    @OnClick(R.id.transaction_btn_refresh)
    public void clickRefresh() {
        showLoadingDialog();
        BalanceUtil.refreshBalance(this, mAccount.getId(), () -> {
            fillData(false);
            sendBalanceToCard();
        });
    }

    /**
     * When the app is enabled, sends the account's balance, its USD value and date to the card as
     * JSON. The USD value is balance × USD rate with two decimals in Locale.US, so 1.5 at 200.5
     * becomes "300.75"; with no USD rate it becomes " N/A".
     */
    private void sendBalanceToCard() {
        if (MyApplication.getEnabled()) {
            ExChangeData usdData = mRealm.where(ExChangeData.class).equalTo("ccId", mAccount.getCcId()).equalTo("countrySymbol", ExChangeData.ExchangeType.USD.name()).findFirst();
            double price = usdData != null ? usdData.getPrice() : 0;
            String balanceUsd = price == 0 ? " N/A" : String.format(Locale.US, "%.2f", Double.valueOf(mAccount.getBalance()) * price);
            ArrayList list = new ArrayList<>();
            list.add(new JsonData.PutAccountData(mAccount.getId(), String.valueOf(mAccount.getBalance()), balanceUsd, mAccount.getDateString()));
            bleUpdateBalance(new Gson().toJson(new JsonData(list)));
        } else {
            hideLoadingDialog();
        }
    }

    @OnClick({R.id.transaction_question_receive, R.id.transaction_question_send})
    public void clickQuestion() {
        // This branch is chosen by ccId compared with CoinType.Erc20's index, not by mCoinType.
        // Korean locales use a format string that takes the symbol twice.
        if (mAccount.getCcId() == CoinType.Erc20.getIndex()) {
            String symbol = mCurrencyData.getSymbol();
            String contentText = getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(Locale.KOREAN.getLanguage()) ?
                    String.format(getString(R.string.dialog_erc20_about_transaction_fee_kor), symbol, symbol) :
                    String.format(getString(R.string.dialog_erc20_about_transaction_fee), symbol);

            mCustomDialog = new CustomDialog.Builder(this)
                    .title(R.string.notice)
                    .contentSmall(contentText)
                    .isOKFirstButton(true)
                    .build();
            mCustomDialog.show();
        } else {
            mCustomDialog = new CustomDialog.Builder(this).title(R.string.spendable).contentBig(R.string.transaction_send_spendable_question).build();
            mCustomDialog.show();
        }
    }


    /**
     * Runs the root check as an AsyncTask; the listener is called when it finishes.
     */
    private void checkRoot(RootCheckTask.RootCheckListener rootCheckListener) {
        // root check
        RootCheckTask rootCheckTask = new RootCheckTask(this, rootCheckListener);
        rootCheckTask.execute(true);
    }


    /**
     * Every send first passes a root check; a rooted device goes to detectedRoot and the loading
     * dialog is dismissed.
     */
    @OnClick(R.id.transaction_send_submit)
    public void clickSendSubmit() {
        showLoadingDialog();
        LogUtil.error(TAG, "start check Root");
        checkRoot(new RootCheckTask.RootCheckListener() {
            @Override
            public void onCheckRootFinished(boolean isRoot) {
                LogUtil.error(TAG, "finish check Root");
                if (isRoot) {
                    hideLoadingDialog();
                    detectedRoot();
                } else {
                    sendSubmit();
                }
            }
        });
    }

    /**
     * Validates the form before the confirm dialog is shown. Each rejection hides the loading
     * dialog and returns.
     */
    private void sendSubmit() {
        BigDecimal ownBalance = new BigDecimal(mAccount.getBalance());
        BigDecimal sendBalance = new BigDecimal(getStringWithOutComma(mSendAmountEdit));

        // ERC20 에서는 0 이어도 동작함.
        if (ownBalance.compareTo(sendBalance) == -1 || (ownBalance.compareTo(sendBalance) == 0 && mCoinType != CoinType.Erc20)) {
            String message_not_enough_spend_amount = getString(R.string.enough_balance_for_send);
            hideLoadingDialog();
            CommonUtil.showErrorDialog(this, String.format(message_not_enough_spend_amount, mCurrencyData.getSymbol()));
            return;
        }

        // mAverageFee is set by getAverageFee when the send tab is opened. For Ripple it is an
        // empty AverageFee, so this check passes there too.
        if (mAverageFee == null) {
            CommonUtil.showMessage(this, "not received average fee");
            hideLoadingDialog();
            return;
        }
        mInform = null;

        if (mCoinType == CoinType.Erc20 || mCoinType == CoinType.Ethereum) {
            if (mAccount.getAddress().equalsIgnoreCase(mSendAddressEdit.getText().toString().trim())) {
                hideLoadingDialog();
                CommonUtil.showMessage(this, R.string.cant_send_currency_to_myself);

                return;
            }

            if (!CommonUtil.isValidEthAddress(mSendAddressEdit.getText().toString().trim())) {
                hideLoadingDialog();
                showInvalidAddress();
                return;
            }

            if (mCoinType == CoinType.Erc20) {
                // An ERC20 transfer pays its fee from the Ethereum account with the same address,
                // so that account must exist and hold a positive balance.
                AccountData ethAccount = mRealm.where(AccountData.class)
                        .equalTo("ccId", CoinType.Ethereum.getIndex())
                        .equalTo("address", mAccount.getAddress()).findFirst();

                boolean isNotFoundEth = false;

                boolean isEnoughFee = false;

                if (ethAccount != null) {
                    isEnoughFee = (new BigDecimal(ethAccount.getBalance()).compareTo(BigDecimal.ZERO) > 0);
                } else {
                    isNotFoundEth = true;
                }

                if (isNotFoundEth || !isEnoughFee) {
                    showNoneFeeAccount();
                    hideLoadingDialog();
                    return;
                }
            }

        } else if ((mCoinType == CoinType.BitCoin ||
                mCoinType == CoinType.LiteCoin ||
                mCoinType == CoinType.Dash ||
                mCoinType == CoinType.DogeCoin) &&
                !Base58Check.isValidAddress(mSendAddressEdit.getText().toString().trim())) {
            hideLoadingDialog();
            showInvalidAddress();
            return;
        }


        if (mCoinType == CoinType.Ripple) {
            if (mAccount.getAddress().equalsIgnoreCase(mSendAddressEdit.getText().toString().trim())) {
                hideLoadingDialog();
                CommonUtil.showMessage(this, R.string.cant_send_currency_to_myself);

                return;
            }
        }

        // Shows the pending send on the card before the confirm dialog opens; the dismiss listener
        // in showSendDialog sends the matching hide call.
        bleTransactionInformation(mAccount.getId(), false, true, CommonUtil.formatBalance(getStringWithOutComma(mSendAmountEdit)));
        showSendDialog();
    }

    /**
     * Builds the confirm dialog with from and to addresses and the current local date and time.
     * The amount is shown without commas.
     */
    private void showSendDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_send, null);
        TextView fromAddressText = (TextView) view.findViewById(R.id.layout_dialog_send_from_address);
        TextView toAddressText = (TextView) view.findViewById(R.id.layout_dialog_send_to_address);
        TextView dateText = (TextView) view.findViewById(R.id.layout_dialog_send_date);
        TextView timeText = (TextView) view.findViewById(R.id.layout_dialog_send_time);

        fromAddressText.setText(mAccount.getAddress());
        toAddressText.setText(mSendAddressEdit.getText().toString());

        Date date = new Date(System.currentTimeMillis());
        dateText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date));
        timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date));

        mCustomDialog = new CustomDialog.Builder(this)
                .title(getResources().getString(R.string.send_to).toUpperCase())
                .currencyValue(String.format(getString(R.string.print_currency), getStringWithOutComma(mSendAmountEdit), mCurrencyData.getSymbol()))
                .customView(view)
                .firstButtonListener(new VerificationDialogListener())
                .isCancelSecondButton(true)
                .build();
        mCustomDialog.show();
        mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs only when the user left without confirming (the confirm button drops this
                // listener), so the card display is hidden. After confirming, signing owns the card.
                if (mInform == null) {
                    LogUtil.error(TAG, "send hide Packet");
                    showLoadingDialog();
                    bleTransactionInformation(mAccount.getId(), false, false, CommonUtil.formatBalance(getStringWithOutComma(mSendAmountEdit)));
                } else {
                    LogUtil.error(TAG, "not send hide Packet");
                }
            }
        });
    }


    /**
     * Fee help dialog. BitCoin gets its own text and a link to the fee-rate page. The other coins
     * in this family share the Litecoin text and have no link.
     */
    @OnClick(R.id.transaction_fee_bitcoin_question)
    public void clickBitcoinQuestion() {
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_fee_btc, null);

        ((TextView) view.findViewById(R.id.dialog_fee_title)).setText(String.format(getString(R.string.btc_mining_fee), mCurrencyData.getSymbol()));

        if (mCoinType == CoinType.BitCoin) {
            ((TextView) view.findViewById(R.id.dialog_fee_info)).setText(String.format(getString(R.string.dialog_fee_btc_msg1), getString(R.string.bitcoin)));
            view.findViewById(R.id.dialog_fee_url_info).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_fee_url).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_fee_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_bitcoinfees))));
                }
            });
        } else if (mCoinType == CoinType.LiteCoin || mCoinType == CoinType.DogeCoin || mCoinType == CoinType.Dash || mCoinType == CoinType.BitCoinCash) {
            ((TextView) view.findViewById(R.id.dialog_fee_info)).setText(String.format(getString(R.string.dialog_fee_btc_msg1), getString(R.string.litecoin)));
            view.findViewById(R.id.dialog_fee_url_info).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_fee_url).setVisibility(View.GONE);
        }


        mCustomDialog = new CustomDialog.Builder(this)
                .customView(view).isOKFirstButton(true)
                .build();
        mCustomDialog.show();
    }

    /**
     * Help dialog for gas fees, with different layouts for ERC20 and Ethereum; both link to the
     * gas-price page.
     */
    @OnClick(R.id.transaction_fee_erc20_question)
    @SuppressLint("StringFormatInvalid")
    public void clickERC20Question() {
        View view;
        if (mCoinType == CoinType.Erc20) {
            view = getLayoutInflater().inflate(R.layout.layout_dialog_fee_erc20, null);
        } else {
            view = getLayoutInflater().inflate(R.layout.layout_dialog_fee_eth, null);
        }

        view.findViewById(R.id.dialog_fee_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_ethgasstation))));
            }
        });

        mCustomDialog = new CustomDialog.Builder(this)
                .customView(view)
                .customViewWithOutMargin(true).isOKFirstButton(true)
                .build();

        mCustomDialog.show();
    }

    @OnClick(R.id.transaction_send_question)
    public void clickERC20SendInformation() {
        mCustomDialog = new CustomDialog.Builder(this)
                .title(R.string.eth_send_information)
                .contentSmall(R.string.dialog_eth_send_information)
                .isOKFirstButton(true)
                .build();
        mCustomDialog.show();
    }

    /**
     * Fills the gas fields from the spinner: 1 = high fee, 2 = medium fee, 3 = custom entry.
     * Positions 1 and 2 read mAverageFee; before it is set they leave the gas price empty, which
     * keeps send disabled.
     */
    @OnItemSelected(R.id.transaction_fee_erc20_gas_spinner)
    public void selectSpinner(Spinner parent, int position) {
        // Ethereum hides the gas limit and fills in a default limit for positions 1 and 2. For
        // ERC20 the limit field is left empty, and getDigest later replaces an empty limit with
        // its own default.
        String defaultGasLimit = "";
        if (mCoinType == CoinType.Ethereum) {
            mFeeGasLimitEditText.setVisibility(View.GONE);
            defaultGasLimit = "21000";
        }
        // Every selection first hides the custom-entry layout and restores the normal box
        // background; case 3 brings them back. Position 0 only performs this reset.
        mFeeGasPriceLayout.setVisibility(View.GONE);
        mFeeGasLimitEditText.setBackgroundResource(R.drawable.round_transaction_box);
        switch (position) {
            case 1: // High
                mFeeGasPriceEditText.setText(mAverageFee == null ? "" : String.valueOf(mAverageFee.getHighFee()));
                mFeeGasLimitEditText.setText(defaultGasLimit);
                break;
            case 2: // Medium
                mFeeGasPriceEditText.setText(mAverageFee == null ? "" : String.valueOf(mAverageFee.getMediumFee()));
                mFeeGasLimitEditText.setText(defaultGasLimit);
                break;
            case 3:
                mFeeGasLimitEditText.setBackgroundResource(R.drawable.round_transaction_top_box);
                mFeeGasPriceEditText.setText("");
                mFeeGasLimitEditText.setText("");
                mFeeGasPriceLayout.setVisibility(View.VISIBLE);
                if (mCoinType == CoinType.Ethereum) {
                    mFeeGasLimitEditText.setVisibility(View.VISIBLE);
                    // A custom Ethereum fee makes the earlier spendable value stale, so the label
                    // is reset to its default.
                    fillMaxSpendable(null);
                }
                break;
        }
    }

    /**
     * Collects everything the signer needs into mInform, then asks DigestFetcher for the data to
     * sign. Once mInform is non-null, the send dialog's dismiss listener no longer sends the hide
     * call.
     */
    private void getDigest() {
        mInform = new InformData(
                mAccount.getId(),
                mAccount.getCcId(),
                mAccount.getPlatformId(),
                mAccount.getAddress(),
                mSendAddressEdit.getText().toString().trim(),
                getStringWithOutComma(mSendAmountEdit),
                mCurrencyData.getDecimal(),
                System.currentTimeMillis()
        );


        if (mCoinType == CoinType.Erc20 || mCoinType == CoinType.Ethereum) {
            mInform.setGasPrice(mFeeGasPriceEditText.getText().toString());
            mInform.setGasLimit(mFeeGasLimitEditText.getText().toString());
            if (mCoinType == CoinType.Erc20) {
                mInform.setContractAddress(mCurrencyData.getContractAddress());
                // An empty gas limit becomes "200000" for ERC20 and "21000" for Ethereum.
                if (mInform.getGasLimit().isEmpty()) {
                    mInform.setGasLimit("200000");
                }
            } else {
                if (mInform.getGasLimit().isEmpty()) {
                    mInform.setGasLimit("21000");
                }
            }

            LogUtil.error(TAG, "limit : " + mInform.getGasLimit());
            LogUtil.error(TAG, "gas : " + mInform.getGasPrice());

        } else if (mCoinType == CoinType.BitCoin || mCoinType == CoinType.LiteCoin || mCoinType == CoinType.DogeCoin || mCoinType == CoinType.Dash || mCoinType == CoinType.BitCoinCash) {
            mInform.setIndex(mAccount.getIndex());
            CurrencyData currencyData = mRealm.where(CurrencyData.class).equalTo("id", mAccount.getCcId()).findFirst();
            String addressAndPublicKeyOfCoin = currencyData.getPublicAndChain();
            mInform.setPublicKey(addressAndPublicKeyOfCoin);

            // Reads the spendable maximum back from the label, so the label must hold a number;
            // fillMaxSpendable always writes one.
            BigDecimal maxSpendableAmountBtc = new BigDecimal(mSendSpendableAmountText.getText().toString().trim());
            BigDecimal sendAmount = new BigDecimal(getStringWithOutComma(mSendAmountEdit));
            // BitCoinCash gets an explicit fee rate, while the other coins get only the fast flag.
            if (mCoinType == CoinType.BitCoinCash) {
                if (mFeeBitcoinFast.isChecked()) {
                    mInform.setFees(String.valueOf(mAverageFee.getHighFee()));
                } else {
                    mInform.setFees(String.valueOf(mAverageFee.getMediumFee()));
                }
            } else {
                mInform.setFast(mFeeBitcoinFast.isChecked());
            }

            LogUtil.error(TAG, "mInform.getFees : " + mInform.getFees());
            LogUtil.error(TAG, "sendAmount : " + sendAmount.toString());
            LogUtil.error(TAG, "max : " + maxSpendableAmountBtc.toString());

            int compareToSendMax = sendAmount.compareTo(maxSpendableAmountBtc);

            // An amount above the shown maximum is rejected only while mMaxSpendableFee is set,
            // that is, after an estimate. The field is cleared first, so a second attempt goes
            // through with the normal fee.
            if (compareToSendMax == 1) {
                if (mMaxSpendableFee != null) {
                    mMaxSpendableFee = null;
                    hideLoadingDialog();
                    CommonUtil.showMessage(this, R.string.not_enough_value);
                    return;
                }
            }

            if (compareToSendMax == 0) {
                LogUtil.error(TAG, "amount == max before : " + mMaxSpendableFee);
                // Sending exactly the maximum makes everything that remains the fee, in base
                // units. For example, a balance of 0.01 with a max of 0.0099626 and 8 decimals
                // gives (0.01 − 0.0099626) × 10^8 = 3740.
                mMaxSpendableFee = new BigDecimal(mAccount.getBalance()).subtract(sendAmount).multiply(BigDecimal.TEN.pow(mCurrencyData.getDecimal())).toBigInteger().toString();
                LogUtil.error(TAG, "amount == max after : " + mMaxSpendableFee);
            } else {
                mMaxSpendableFee = null;
            }

            if (mMaxSpendableFee != null) {
                LogUtil.error(TAG, "mMaxSpendableFee : " + mMaxSpendableFee);
                mInform.setFees(mMaxSpendableFee);
            } else {
                mInform.setFast(mFeeBitcoinFast.isChecked());
            }
        } else if (mCoinType == CoinType.Ripple) {
            mInform.setIndex(mAccount.getIndex());
            CurrencyData currencyData = mRealm.where(CurrencyData.class).equalTo("id", mAccount.getCcId()).findFirst();
            String publicAndAddress = currencyData.getPublicAndChain();
            mInform.setPublicKey(publicAndAddress);
            mInform.setFees(RippleConst.DEFAULT_FEE.toString());
            String destinationTag = mDestinationTag.getText().toString();

            // A destination tag is optional. When one is entered it must parse as a long;
            // otherwise the card display is hidden and signing stops.
            if (destinationTag.trim().length() > 0) {
                mInform.setDestinationTag(true);
                try {
                    long tagId = Long.parseLong(destinationTag);
                    mInform.setDestinationTag(tagId);
                } catch (NumberFormatException e) {
                    CommonUtil.showShortMessage(this, R.string.receiving_address_is_invalid);
                    hideLoadingDialog();
                    bleTransactionInformation(mAccount.getId(), false, false, CommonUtil.formatBalance(getStringWithOutComma(mSendAmountEdit)));
                    return;
                }
            }
        }

        DigestFetcher.requestDigest(this, mInform, new DigestFetcher.DigestCallback() {
            @Override
            public void complete(ArrayList<String> sigSources, TxJson txJson) {
                LogUtil.error(TAG, "complete digest ");
                String jsonData = (txJson != null) ? (new Gson().toJson(txJson)) : null;
                mInform.setSigSources(sigSources);
                mInform.setJsonData(jsonData);
                generateSignature();
            }

            @Override
            public void fail(String error_message) {
                CommonUtil.showMessage(TransactionActivity.this, error_message);
                hideLoadingDialog();
                showLoadingDialog();
                bleTransactionInformation(mAccount.getId(), false, false, CommonUtil.formatBalance(getStringWithOutComma(mSendAmountEdit)));
                // Request getting digest fail
            }
        });
    }

    /**
     * Requests one signature per signing source. The number of signatures already received is the
     * index of the next source. Every source except the last goes through bleGetSignature, and its
     * response adds the signature and calls this method again. The last source uses
     * bleGetSignatureWithInformation and opens the check-code dialog. For example, three sources
     * give two GetSignature round trips and then one GetSignatureWithInform.
     */
    private void generateSignature() {
        if (mInform.getSignatures().size() < mInform.getSigSources().size()) {
            // 아직 못받은거 있음

            int index = mInform.getSignatures().size();
            String signatureSource = mInform.getSigSources().get(index);
            // The seed comes from the current time and is sent with the request. The same seed and
            // source are used for the check code, so the code on screen matches this request.
            byte seed[] = Util.longToBytes(System.currentTimeMillis());
            byte sigSource[] = Util.convertByteArray(signatureSource);
            final BtsW_GetSignatureWithInformation packet = new BtsW_GetSignatureWithInformation(mInform.getAccountId(), CommonUtil.formatBalance(mInform.getAmount()), mInform.getDate(), seed, sigSource);
            if ((index + 1) == mInform.getSigSources().size()) {
                // 마지막 임!
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOTPDialog(seed, sigSource);
                    }
                });

                bleGetSignatureWithInformation(packet);
            } else {


                bleGetSignature(packet);
            }
        }
    }

    // SEND DIALOG CUSTOMIZED
    private void showOTPDialog(byte[] seed, byte[] sigSource) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sending, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.sending_digest);

        // +Byte Array To Hex String for Debug
        LogUtil.error(TAG, "seed : " + CommonUtil.bytesToHex(seed));
        LogUtil.error(TAG, "digest : " + CommonUtil.bytesToHex(sigSource));
        textView.setText(CommonUtil.generateCheckCode(seed, sigSource));
        // -Byte Array To Hex String for Debug

        dialogBuilder.setView(dialogView);
        mSendConfirmDialog = dialogBuilder.create();
        mSendConfirmDialog.setCancelable(false); // Lock back button
        mSendConfirmDialog.setCanceledOnTouchOutside(false); // Lock touch
        mSendConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSendConfirmDialog.show();
    }

    @OnClick(R.id.transaction_btn_receive)
    public void clickReceive() {
        mReceiveButton.setSelected(true);
        mSendButton.setSelected(false);

        mSendLayout.setVisibility(View.GONE);
        mReceiveLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.transaction_btn_send)
    public void clickSend() {
        // The send tab opens only if checkConnectedAndPopupForSend allows it. The fee estimate is
        // fetched again each time the tab opens.
        if (checkConnectedAndPopupForSend()) {
            mSendButton.setSelected(true);
            mReceiveButton.setSelected(false);

            mSendLayout.setVisibility(View.VISIBLE);
            mReceiveLayout.setVisibility(View.GONE);
            getAverageFee();
        }
    }

    /**
     * When the card link is enabled, the payment request is shown on the card; the
     * ShowTransactionInform response hides the loading dialog. Closing the QR dialog sends the
     * matching hide call.
     */
    @OnClick(R.id.transaction_receive_generate_qr)
    public void generateQR() {
        if(MyApplication.getEnabled()) {
            showLoadingDialog();
            bleTransactionInformation(mAccount.getId(), true, true, CommonUtil.formatBalance(getStringWithOutComma(mReceiveAmountEdit)));
        }
        showDialogGenerateQR();
    }

    private void showDialogGenerateQR() {
        // With an amount, the QR encodes a payment URI carrying that amount without commas;
        // without one, only the address is encoded.
        if (mReceiveAmountEdit.getText().toString().trim().length() > 0) {
            mCustomDialog = new CustomDialog.Builder(this)
                    .title(getString(R.string.payment_request))
                    .currencyValue(String.format(getString(R.string.print_currency), mReceiveAmountEdit.getText().toString(), mCurrencyData.getSymbol()))
                    .address(mAccount.getAddress())
                    .qr(getQRCode(CommonUtil.buildPaymentUri(mCurrencyData, mAccount.getAddress(), getStringWithOutComma(mReceiveAmountEdit))))
                    .build();


        } else {
            mCustomDialog = new CustomDialog.Builder(this)
                    .title(String.format(getString(R.string.your_current_wallet_address), mAccount.getTitle()))
                    .address(mAccount.getAddress())
                    .qr(getQRCode(CommonUtil.buildPaymentUri(mCurrencyData, mAccount.getAddress(), null)))
                    .build();
        }
        mCustomDialog.show();
        mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(MyApplication.getEnabled()) {
                    showLoadingDialog();
                    bleTransactionInformation(mAccount.getId(), true, false, CommonUtil.formatBalance(getStringWithOutComma(mReceiveAmountEdit)));
                }
            }
        });
    }

    /**
     * The QR bitmap size comes from the qrcode_width and qrcode_height dimension resources,
     * truncated to whole pixels.
     */
    private Bitmap getQRCode(String accountAddress) {
        return CommonUtil.encodeQrCode(accountAddress, (int) getResources().getDimension(R.dimen.qrcode_width), (int) getResources().getDimension(R.dimen.qrcode_height));
    }

    @OnClick(R.id.transaction_btn_history)
    public void getHistory() {
        showLoadingDialog();
        // The history is refreshed before the panel is toggled, so the list is redrawn from the
        // updated transactions.
        BalanceUtil.refreshHistory(this, mAccount.getId(), () -> {
            fillData(false);
            hideLoadingDialog();
            showHistory();
        });
    }

    /**
     * With no transactions, a notice is shown and the panel is not toggled. Otherwise the panel
     * slides down when visible and up when hidden.
     */
    @OnClick(R.id.transaction_btn_full_history)
    public void showHistory() {
        if (mAccount.getTransactions() == null || mAccount.getTransactions().size() == 0) {
            mCustomDialog = new CustomDialog.Builder(this).title(getString(R.string.notice)).contentSmall(R.string.there_is_no_payment_history).isOKFirstButton(true).build();
            mCustomDialog.show();

            return;
        }

        Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.anim_up);
        Animation animationDown = AnimationUtils.loadAnimation(this, R.anim.anim_down);
        if (mHistoryLayout.getVisibility() == View.VISIBLE) {
            mHistoryLayout.setAnimation(animationDown);
            mHistoryLayout.setVisibility(View.GONE);

        } else {

            mHistoryLayout.setAnimation(animationUp);
            mHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showNoneFeeAccount() {
        mCustomDialog = new CustomDialog.Builder(this)
                .title(R.string.notice)
                .contentBig(R.string.none_fee_account)
                .isOKFirstButton(true)
                .build();
        mCustomDialog.show();
    }


    private void showInvalidAddress() {
        mCustomDialog = new CustomDialog.Builder(this)
                .title(R.string.notice)
                .contentBig(R.string.receiving_address_is_invalid)
                .isOKFirstButton(true)
                .build();
        mCustomDialog.show();
    }


    /**
     * Positions past the real size wrap around and are moved into the middle copy of the padded
     * list. The list is then scrolled so the target sits near the centre of the visible items. For
     * example, if positions 0 to 4 are fully visible, middle is ceil(4/2) = 2, and position 6 is
     * scrolled to position 4.
     */
    private void setCenterPosition(int position) {

        if (position > mAccountListAdapter.getRealSize()) {
            position %= mAccountListAdapter.getRealSize();
            position += (int) (mAccountListAdapter.getRealSize() * (Math.ceil(mAccountListAdapter.getDummySize() / 2)));
        }

        mCurrentPosition = position;

        int middle = (int) Math.ceil((mAccountListLayoutManager.findLastCompletelyVisibleItemPosition() - mAccountListLayoutManager.findFirstCompletelyVisibleItemPosition()) / 2d);

        mAccountListLayoutManager.scrollToPositionWithOffset(position - middle, 0);
    }


    /**
     * Fetches the high and medium fee rates for this coin, then starts the matching spendable
     * estimate: Litecoin's own path, or the shared Bitcoin-family path. Ethereum and ERC20 store
     * the rates without an estimate. For Ripple, an empty AverageFee is stored without a request,
     * only so that sendSubmit's null check passes.
     */
    final void getAverageFee() {
        if (mCoinType == CoinType.Ripple) {
            mAverageFee = new AverageFee();
            return;
        }
        showLoadingDialog();
        BlockChainApi api = new BlockChainApi(TransactionActivity.this, AppConstants.ENABLED_FLAG);

        api.setCoinKeyToken(mCoinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setListener(new CommonListener() {
            @Override
            public void success(Object result) {
                LogUtil.error(TAG, "o : " + result);

                if (result instanceof AverageFee) {
                    mAverageFee = (AverageFee) result;
                }
                mFailCountGetAverageFee = 0;

                if (mAverageFee != null) {
                    // the fee radio buttons keep their fee values for the spendable calculation
                    mFeeBitcoinFast.setTag(mAverageFee.getHighFee());
                    mFeeBitcoinAverage.setTag(mAverageFee.getMediumFee());

                    if (mCoinType == CoinType.LiteCoin) {
                        getLitecoinSpendable();
                    } else if (mCoinType == CoinType.BitCoin || mCoinType == CoinType.DogeCoin || mCoinType == CoinType.Dash || mCoinType == CoinType.BitCoinCash) {
                        getBitcoinSpendable();
                    }
                }
                // The spendable calls above showed the dialog again, so this hide only brings the
                // count back down by one. For example, the count goes 1, 2, 1, and then 0 when the
                // estimate returns.
                hideLoadingDialog();
            }

            @Override
            public void fail(Message msg) {
                hideLoadingDialog();
                if (mFailCountGetAverageFee < 1) {
                    // retry once
                    mFailCountGetAverageFee++;
                    getAverageFee();
                } else {
                    mFailCountGetAverageFee = 0;
                    CommonUtil.showShortMessage(TransactionActivity.this, R.string.average_fee_fail);
                }
            }
        });
        api.getCoinAverageFee(mCoinType);
    }

    /**
     * Estimates the spendable maximum from unspent outputs and the chosen fee rate, and stores the
     * estimated fee in mMaxSpendableFee. AppConstants.ERROR_STATE_FLAG selects both the sub-source
     * and the parser. A failure with what ≥ 400 flips that shared static flag, so the next request
     * goes to the other source.
     */
    private void getBitcoinSpendable() {
        showLoadingDialog();
        BlockChainApi api = new BlockChainApi(TransactionActivity.this, AppConstants.ENABLED_FLAG);

        api.setCoinKeyToken(mCoinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setSub(AppConstants.ERROR_STATE_FLAG);
        api.setAddress(mAccount.getAddress());
        api.setListener(new CommonListener() {
            @Override
            public void success(Object result) {
                Gson gson = new Gson();
                if (mAverageFee == null) {
                    CommonUtil.showShortMessage(TransactionActivity.this, R.string.average_fee_fail);
                    hideLoadingDialog();
                    return;
                }

                double price = mFeeBitcoinFast.isChecked() ? mAverageFee.getHighFee() : mAverageFee.getMediumFee();

                BigInteger totalBalance = BigInteger.ZERO;
                int utxos_size = 0;

                if (mCoinType == CoinType.BitCoinCash) {
                    if (result instanceof JsonObject) {
                        UnSpentFromBitbox unSpentFromBitbox = gson.fromJson(((JsonObject) result).toString(), UnSpentFromBitbox.class);

                        BigInteger totalSpendable = BigInteger.ZERO;
                        int inputs = 0;
                        for (Utxo utxo : unSpentFromBitbox.getUtxos()) {
                            // For BitCoinCash, unconfirmed outputs are skipped and neither their
                            // value nor their count is used.
                            if (utxo.getConfirmations().compareTo(BigInteger.ZERO) == 0)
                                continue;

                            totalSpendable = totalSpendable.add(utxo.getSatoshis());
                            inputs++;
                        }

                        // For example, two confirmed inputs at rate 2 give (148 × 2 + 44) × 2 =
                        // 680.
                        String maxFee = String.valueOf((int) ((148 * inputs + (34 + 10)) * price));

                        BigInteger maxSpendableFee = new BigInteger(maxFee);
                        mMaxSpendableFee = maxSpendableFee.toString();
                        String maxTempBal = totalSpendable.subtract(maxSpendableFee).toString();
                        String maxSpendableAmount = CommonUtil.satoshiToCoin(maxTempBal).toString();
                        fillMaxSpendable(maxSpendableAmount);
                    }

                } else {
                    if (result instanceof JsonObject) {
                        String results = ((JsonObject) result).toString();
                        if (AppConstants.ERROR_STATE_FLAG) {
                            UnSpentFromChain unSpentFromChain = gson.fromJson(results, UnSpentFromChain.class);
                            if (unSpentFromChain.getUnspentOutputs() != null) {
                                for (UnSpentFromChain.UnspentOutput unspentOutputs : unSpentFromChain.getUnspentOutputs()) {
                                    String txOutputNValue = unspentOutputs.getValue();
                                    BigInteger balance = new BigInteger(txOutputNValue);
                                    totalBalance = totalBalance.add(balance);
                                }
                                utxos_size = unSpentFromChain.getUnspentOutputs().size();
                            }
                        } else {
                            UnSpent unSpent = gson.fromJson(results, UnSpent.class);

                            if (unSpent != null && unSpent.getTxrefs() != null) {
                                for (Txref txrefs : unSpent.getTxrefs()) {
                                    String txOutputNValue = txrefs.getValue();
                                    BigInteger balance = new BigInteger(txOutputNValue);
                                    totalBalance = totalBalance.add(balance);
                                }
                                utxos_size = unSpent.getTxrefs().size();
                            }
                        }

                        // estimated fee: 148 bytes per input plus 78 bytes
                        String maxFee = String.valueOf((int) (price * ((utxos_size * 148) + 78)));
                        BigInteger maxSpendableFee = new BigInteger(maxFee);
                        BigInteger spendableSatoshi = totalBalance.subtract(maxSpendableFee);

                        // If the fee uses up the whole balance, a message is shown and the label
                        // and mMaxSpendableFee are left unchanged.
                        if (spendableSatoshi.compareTo(BigInteger.ZERO) <= 0) {
                            CommonUtil.showMessage(TransactionActivity.this, R.string.not_enough_value);
                        } else {
                            mMaxSpendableFee = maxSpendableFee.toString();
                            String maxSpendableAmount = Util.satoshiToBtc(spendableSatoshi.toString()).toString();
                            fillMaxSpendable(maxSpendableAmount);
                        }
                    }
                }
                hideLoadingDialog();
            }

            @Override
            public void fail(Message msg) {
                if (msg.what >= 400) {
                    AppConstants.ERROR_STATE_FLAG = !AppConstants.ERROR_STATE_FLAG;
                }

                if (msg.obj instanceof ResponseBody) {
                    try {
                        LogUtil.error(TAG, ((ResponseBody) msg.obj).string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
            }
        });
        api.getCoinUnSpent(mCoinType);
    }

    /**
     * Same estimate as getBitcoinSpendable for Litecoin, except that the rate comes from the
     * radio-button tags instead of mAverageFee. The flag selects the parser the same way: true
     * uses UnSpentFromChain and false uses UnSpent.
     */
    private void getLitecoinSpendable() {
        showLoadingDialog();
        BlockChainApi api = new BlockChainApi(TransactionActivity.this, AppConstants.ENABLED_FLAG);

        api.setCoinKeyToken(CoinType.LiteCoin, "YOUR_BLOCKCHAIN_API_KEY");
        api.setSub(AppConstants.ERROR_STATE_FLAG);
        api.setAddress(mAccount.getAddress());

        api.setListener(new CommonListener() {
            @Override
            public void success(Object result) {
                if (result instanceof JsonObject) {
                    String results = ((JsonObject) result).toString();

                    Gson gson = new Gson();
                    if (mFeeBitcoinFast.getTag() == null || mFeeBitcoinAverage.getTag() == null) {
                        CommonUtil.showMessage(TransactionActivity.this, "not received average fee");
                        return;
                    }

                    double price = mFeeBitcoinFast.isChecked() ? Double.valueOf(mFeeBitcoinFast.getTag().toString()) : Double.valueOf(mFeeBitcoinAverage.getTag().toString());

                    BigInteger totalBalance = BigInteger.ZERO;
                    int utxos_size = 0;
                    if (!AppConstants.ERROR_STATE_FLAG) {
                        UnSpent unSpent = gson.fromJson(results, UnSpent.class);
                        if (unSpent != null && unSpent.getTxrefs() != null) {
                            for (Txref txrefs : unSpent.getTxrefs()) {
                                String txOutputNValue = txrefs.getValue();
                                BigInteger balance = new BigInteger(txOutputNValue);
                                totalBalance = totalBalance.add(balance);
                            }
                            utxos_size = unSpent.getTxrefs().size();
                        }
                    } else {
                        UnSpentFromChain unSpentFromChain = gson.fromJson(results, UnSpentFromChain.class);
                        if (unSpentFromChain.getUnspentOutputs() != null) {
                            for (UnSpentFromChain.UnspentOutput unspentOutputs : unSpentFromChain.getUnspentOutputs()) {
                                String txOutputNValue = unspentOutputs.getValue();
                                BigInteger balance = new BigInteger(txOutputNValue);
                                totalBalance = totalBalance.add(balance);
                            }
                            utxos_size = unSpentFromChain.getUnspentOutputs().size();
                        }
                    }

                    // estimated fee: 148 bytes per input plus 78 bytes
                    String maxFee = String.valueOf((int) (price * ((utxos_size * 148) + 78)));
                    BigInteger maxSpendableFee = new BigInteger(maxFee);
                    BigInteger spendableSatoshi = totalBalance.subtract(maxSpendableFee);

                    if (spendableSatoshi.compareTo(BigInteger.ZERO) <= 0) {
                        CommonUtil.showMessage(TransactionActivity.this, R.string.not_enough_value);
                    } else {
                        mMaxSpendableFee = maxSpendableFee.toString();
                        String maxSpendableAmount = Util.satoshiToBtc(spendableSatoshi.toString()).toString();
                        fillMaxSpendable(maxSpendableAmount);
                    }
                }
                hideLoadingDialog();
            }

            @Override
            public void fail(Message msg) {
                if (msg.what >= 400) {
                    AppConstants.ERROR_STATE_FLAG = !AppConstants.ERROR_STATE_FLAG;
                }

                if (msg.obj instanceof ResponseBody) {
                    try {
                        LogUtil.error(TAG, ((ResponseBody) msg.obj).string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
            }
        });
        api.getCoinUnSpent(CoinType.LiteCoin);
    }

    /**
     * Switches the screen to the tapped account of the same currency. If the Realm is already
     * closed, the id stays 0 and the lookup below finds no account.
     */
    @Override
    public void onItemClick(int position, int index) {
        // 복수개 지정
        clearEdit(mSendAddressEdit, mSendAmountEdit, mSendUsdEdit, mFeeGasLimitEditText, mFeeGasPriceEditText);

        long accountId = 0;
        if (!mRealm.isClosed()) {
            accountId = mRealm.where(AccountData.class).equalTo("ccId", mAccount.getCcId()).equalTo("index", index).findFirst().getId();
        } else {
            LogUtil.error(TAG, "close realm");
        }
        setCenterPosition(position);
        mAccount = mRealm.where(AccountData.class).equalTo("id", accountId).findFirst();
        setToolbarTitle(mAccount.getTitle());
        fillData(false);
    }

    /**
     * Keeps an amount field and its fiat field in step. It is attached only while its own field
     * has focus, so the setText on the other field does not set off that field's watcher and start
     * a loop.
     */
    private class EditTextWatcher implements TextWatcher {
        String mBeforeText;
        boolean mIsSend;
        boolean mIsAmount;

        EditTextWatcher(boolean isSend, boolean isAmount) {
            mIsSend = isSend;
            mIsAmount = isAmount;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mBeforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 입력 패턴이 불완전할 경우 앞에 0을 붙임.
            CharSequence changeCs = (s.toString().startsWith(".") || s.toString().startsWith(",")) ? "0" + s : s;
            changeCs = getStringWithOutComma(changeCs.toString());
            if (mIsAmount) {
                // 수량 -> USD
                EditText editText = mIsSend ? mSendUsdEdit : mReceiveUsdEdit;

                String price = convertAmountToUsd(changeCs.toString(), false);

                editText.setText(price);
            } else {
                // USD -> 거래 가능 수량
                EditText editText = mIsSend ? mSendAmountEdit : mReceiveAmountEdit;

                String price = convertAmountToUsd(changeCs.toString(), true);
                editText.setText(price);
            }

            // If the text does not fit checkPattern, the amount field gets back its text from
            // before the edit, and the cursor moves back one place when that position is above 0.
            if (!checkPattern(changeCs.toString())) {
                EditText editText = mIsSend ? mSendAmountEdit : mReceiveAmountEdit;
                int pos = editText.getSelectionStart() - 1;
                editText.setText(mBeforeText);
                if (pos > 0) editText.setSelection(pos);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Adds each field's conversion watcher when it gains focus and removes it when it loses focus.
     */
    private class EditTextFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if (isFocus) {
                if (mReceiveAmountEdit == view) mReceiveAmountEdit.addTextChangedListener(mReceiveAmountTextWatcher);
                if (mReceiveUsdEdit == view) mReceiveUsdEdit.addTextChangedListener(mReceiveUsdTextWatcher);
                if (mSendAmountEdit == view) mSendAmountEdit.addTextChangedListener(mSendAmountTextWatcher);
                if (mSendUsdEdit == view) mSendUsdEdit.addTextChangedListener(mSendUsdTextWatcher);
            } else {
                if (mReceiveAmountEdit == view) mReceiveAmountEdit.removeTextChangedListener(mReceiveAmountTextWatcher);
                if (mReceiveUsdEdit == view) mReceiveUsdEdit.removeTextChangedListener(mReceiveUsdTextWatcher);
                if (mSendAmountEdit == view) mSendAmountEdit.removeTextChangedListener(mSendAmountTextWatcher);
                if (mSendUsdEdit == view) mSendUsdEdit.removeTextChangedListener(mSendUsdTextWatcher);
            }
        }
    }

    /**
     * While the address field has text, the scan button is replaced by the clear button, with 300
     * ms fades. When the field is empty again, each fade is set only if that view has no animation
     * yet.
     */
    private class AddressEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);

            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            if (s.length() > 0) {
                mSendCaptureView.setVisibility(View.GONE);
                mSendCaptureView.setAnimation(fadeOut);

                mSendRemoveAddress.setVisibility(View.VISIBLE);
                mSendRemoveAddress.setAnimation(fadeIn);
            } else {
                if (mSendCaptureView.getAnimation() == null)
                    mSendCaptureView.setAnimation(fadeIn);

                if (mSendRemoveAddress.getAnimation() == null)
                    mSendRemoveAddress.setAnimation(fadeOut);

                mSendCaptureView.setVisibility(View.VISIBLE);
                mSendRemoveAddress.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Every call that reaches show adds one to the count; nothing is counted once the activity is
     * destroyed.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        if (!isDestroyed()) {
            mLoadingDialog.show();
            mLoadingDialogStackSize++;
            LogUtil.error(TAG, "showLoadingDialog stack : " + mLoadingDialogStackSize);
        }
    }

    /**
     * Number of open show requests; the dialog is dismissed only when it falls to zero or below,
     * or when a hide is forced.
     */
    private int mLoadingDialogStackSize = 0;

    /**
     * A forced hide, used in onDestroy, dismisses the dialog whatever the count. Either way the
     * count goes back to 0 when the dialog is dismissed.
     */
    private void hideLoadingDialog(boolean force) {
        mLoadingDialogStackSize--;
        LogUtil.error(TAG, "hideLoadingDialog force : " + force + ", stack : " + mLoadingDialogStackSize);
        if (force || mLoadingDialogStackSize <= 0) {
            if (!isDestroyed() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialogStackSize = 0;
        }
    }

    final void hideLoadingDialog() {
        hideLoadingDialog(false);
    }

    /**
     * Matches up to 100 integer digits with an optional fraction of up to the currency's decimals,
     * the empty string, or a lone ".". For example, with 8 decimals "1.123" matches and
     * "1.123456789" does not.
     */
    private boolean checkPattern(String s) {
        String pattern = "[0-9]{0,100}+((\\.[0-9]{0," + mCurrencyData.getDecimal() + "})?)||(\\.)?";
        return Pattern.compile(pattern).matcher(s).matches();
    }

    /**
     * Trims and removes grouping commas, so " 1,234.5 " becomes "1234.5".
     */
    private String getStringWithOutComma(String s) {
        return s.trim().replace(",", "");
    }

    private String getStringWithOutComma(Editable e) {
        return getStringWithOutComma(e.toString());
    }

    private String getStringWithOutComma(EditText e) {
        return getStringWithOutComma(e.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the Realm invalidates mAccount and mCurrencyData, so no callback should read
        // them after this point.
        mRealm.close();

        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }

        hideLoadingDialog(true);
    }

    @Override
    protected void onBleDeviceReady() {
        LogUtil.error(TAG, "connected");
    }

    /**
     * When the device disconnects, any signing or other dialog is closed, and the screen returns
     * to the receive tab if the send tab was selected.
     */
    @Override
    protected void onBleLostConnected() {
        LogUtil.error(TAG, "onBleLostConnected");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    if (mSendConfirmDialog != null && mSendConfirmDialog.isShowing()) {
                        mSendConfirmDialog.dismiss();
                    }
                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                    }
                }

                if (mSendButton.isSelected()) {
                    clickReceive();
                }
            }
        });
    }

    @Override
    protected void onBleServiceConnected() {
    }

    @Override
    protected void onBleResponse(String command, boolean isSuccess, final String errorCode, Object o) {

        LogUtil.error(TAG, "ble command : " + command + " isSuccess : " + isSuccess);
        // A failed command hides the loading dialog once. The known commands are mapped to an
        // error message, which is shown on the UI thread; unknown commands fail with only the log.
        if (!isSuccess) {
            LogUtil.error(TAG, "fail ble command : " + command);
            LogUtil.error(TAG, "fail ble command code : " + (errorCode == null ? "null" : errorCode));

            hideLoadingDialog();

            String errorMessage = null;

            if (command.equalsIgnoreCase("GetSignatureWithInform")) {
                LogUtil.info(TAG, "2017");
                errorMessage = getString(R.string.error_2017);
            } else if (command.equalsIgnoreCase("GetSignature")) {
                LogUtil.info(TAG, "2018");
                errorMessage = getString(R.string.error_2018);
            } else if (command.equalsIgnoreCase("ShowTransactionInform")) {
                LogUtil.info(TAG, "201B");
                errorMessage = getString(R.string.error_201B);
            } else if (command.equalsIgnoreCase("PutAllAccounts")) {
                LogUtil.info(TAG, "2016");
                errorMessage = getString(R.string.error_2016);
            }

            if (errorMessage != null) {
                final String finalErrorMessage = errorMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showErrorDialog(TransactionActivity.this, finalErrorMessage);
                    }
                });
            }

            return;
        }

        if (command.equalsIgnoreCase("GetSignatureWithInform")) {
            hideLoadingDialog();
            if (mSendConfirmDialog != null && mSendConfirmDialog.isShowing()) {
                mSendConfirmDialog.dismiss();
            }

            String signature = (new JsonParser()).parse((String) o).getAsJsonObject().get("signature").getAsString();
            LogUtil.error(TAG, "receive signature : " + signature);

            // An empty signature means the signing was cancelled, so a notice is shown instead of
            // the confirmation screen.
            if(signature.length() != 0) {
                String s = Util.subtractSignatureS(signature);
                LogUtil.error(TAG, "convert signature : " + s);

                // 성공하는 경우 inform을 상위 액티비티로 넘겨줌.
                mInform.getSignatures().add(s);
                Intent intent = new Intent(this, TransactionConfirmedActivity.class);
                intent.putExtra("INFORM_DATA", mInform);
                startActivityForResult(intent, CONFIRM_TRANSACTION_ACTIVITY);
            } else {
                showCancelTransactionPopup();
            }
        } else if (command.equalsIgnoreCase("GetSignature")) {
            String signature = (new JsonParser()).parse((String) o).getAsJsonObject().get("signature").getAsString();
            LogUtil.error(TAG, "receive signature : " + signature);
            String s = Util.subtractSignatureS(signature);
            LogUtil.error(TAG, "convert signature : " + s);
            // Each intermediate signature is added in request order, then the next source is
            // requested.
            mInform.getSignatures().add(s);
            generateSignature();
        } else if (command.equalsIgnoreCase("ShowTransactionInform")) {
            hideLoadingDialog();
        } else if (command.equalsIgnoreCase("PutAllAccounts")) {
            // Opens and closes its own Realm instance to mark the account as sent to the card.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mAccount.setSentToCard(true);
                }
            });
            realm.close();
            hideLoadingDialog();
        }
    }

    private void showCancelTransactionPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCustomDialog = new CustomDialog.Builder(TransactionActivity.this).title(R.string.notice).contentBig(R.string.transaction_cancelled).isOKFirstButton(true).build();
                mCustomDialog.show();
            }
        });
    }
}
