/*
 * Shows exchange rates for a crypto currency picked in a spinner, and saves the chosen crypto and
 * local currency. On create it reads the stored BasicInfo and CurrencyData rows from Realm, fills
 * the spinner with their symbols and starts one rate fetch behind a loading dialog. The fetch
 * reply becomes mExchangeMap, keyed by crypto symbol, which fillExchange and fillPrint read for
 * the selected symbol. A spinner pick or the list adapter's callback only rereads that map. OK
 * writes mCurrentSymbol and mCheckedCountrySymbol back to BasicInfo and closes the screen.
 */
package com.melvirix.fuzew.screen.side;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.ExchangeRateSync;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.side.adapter.ExchangeRateAdapter;
import com.melvirix.fuzew.screen.widget.LoadingDialog;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class ExchangeRateActivity extends BaseActivity implements ExchangeRateAdapter.RecyclerViewItemClickListener {
    private final String TAG = getClass().getSimpleName();
    private final int UPDATE_TIME = 310;
    /**
     * Opened in onCreate and closed in onDestroy; initLayout, the list adapter and submitOk all
     * use this one instance.
     */
    private Realm mRealm;
    private ArrayAdapter mCurrencySpinnerAdapter;
    /**
     * Local currency code checked in the list. It starts as the stored country currency when the
     * adapter is first built, and submitOk saves it.
     */
    private String mCheckedCountrySymbol;
    /**
     * Crypto symbol picked in the spinner. Only the selection listener sets it, so it stays null
     * until the spinner reports a selection.
     */
    private String mCurrentSymbol;
    /**
     * Maps a crypto symbol to its rates, one entry per rate type found in the last fetch reply; it
     * is emptied and refilled on each successful fetch.
     */
    private HashMap<String, ArrayList<ExChangeData>> mExchangeMap = new HashMap<>();
    private ExchangeRateAdapter mExchangeRateAdapter;
    private LoadingDialog mLoadingDialog;
    private BasicInfo mBasicInfo;

    @BindView(R.id.exchange_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.exchange_choose_currency_spinner)
    Spinner mSpinner;

    @BindView(R.id.exchange_print)
    TextView mPrintText;

    @BindView(R.id.btn_ok)
    Button mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_exchange_rate, true, R.string.currency, true);

        mRealm = Realm.getDefaultInstance();
        initLayout();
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

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mRealm.close();
    }

    /**
     * The loading dialog is shown before the fetch starts and is dismissed only by the fetch
     * callback, on success or on failure. The order of the CurrencyData rows becomes the spinner
     * order.
     */
    private void initLayout() {
        mBasicInfo = mRealm.where(BasicInfo.class).findFirst();
        RealmResults<CurrencyData> currencyList = mRealm.where(CurrencyData.class).findAll();

        ArrayList<String> spinnerList = new ArrayList<>();

        for (CurrencyData c : currencyList) {
            spinnerList.add(c.getSymbol());
        }

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        setCoinSpinner(spinnerList);
        setExchange(currencyList);
    }

    /**
     * Preselects the crypto currency saved in BasicInfo; ArrayAdapter.getPosition returns -1 when
     * that symbol is not in the list.
     */
    private void setCoinSpinner(ArrayList<String> list) {
        mCurrencySpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list);
        mSpinner.setAdapter(mCurrencySpinnerAdapter);
        int currencySelection = mCurrencySpinnerAdapter.getPosition(mBasicInfo.getCryptoCurrency());
        mSpinner.setSelection(currencySelection);
        // Each selection rereads mExchangeMap for the new symbol. Until the fetch has filled the
        // map, the list is empty and fillPrint shows the not-found text.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSymbol = mCurrencySpinnerAdapter.getItem(position).toString();

                LogUtil.error(TAG, "mCheckedCountrySymbol : " + mCheckedCountrySymbol);
                // fillExchange runs first because its first call sets mCheckedCountrySymbol, which
                // fillPrint then reads.
                fillExchange(mCurrentSymbol);
                fillPrint(mCheckedCountrySymbol);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the Realm results into a plain list for the async callback to iterate, then asks
     * ExchangeRateSync for the rates.
     */
    private void setExchange(RealmResults<CurrencyData> currencyList) {
        ArrayList<CurrencyData> currencies = new ArrayList<>();
        currencies.addAll(currencyList);

        ExchangeRateSync.fetchExchangeRates(this, new ExchangeRateSync.ExchangeRateCallback() {
            @Override
            public void onComplete(final JsonObject obj) {
                LogUtil.error(TAG, "Exchange Update Complete");
                // A reply that comes after onDestroy finds mRealm closed and the views gone.
                if (isDestroyed()) {
                    return;
                }

                if (mExchangeMap != null && mExchangeMap.size() > 0) {
                    mExchangeMap.clear();
                }

                // The reply is read as one object per crypto symbol, each holding a number per
                // ExchangeType name. A symbol absent from the reply gets no map entry, so its list
                // is empty and its prices read as 0.
                for (CurrencyData data : currencies) {

                    if (obj.get(data.getSymbol()) == null) {
                        continue;
                    }
                    JsonObject rateObj = obj.get(data.getSymbol()).getAsJsonObject();

                    ArrayList<ExChangeData> exChangeList = new ArrayList<>();

                    // Entries follow ExchangeType declaration order, and types the reply lacks are
                    // skipped; a symbol whose object holds two known types yields a two-item list.
                    for (ExChangeData.ExchangeType exchangeType : ExChangeData.ExchangeType.values()) {
                        ExChangeData exChangeData = new ExChangeData();

                        if (rateObj.get(exchangeType.toString()) != null) {
                            exChangeData.setCcId(data.getCcId());
                            exChangeData.setCountrySymbol(exchangeType.name());
                            exChangeData.setPrice(rateObj.get(exchangeType.toString()).getAsDouble());
                            exChangeList.add(exChangeData);
                        }
                    }
                    mExchangeMap.put(data.getSymbol(), exChangeList);
                }

                // Uses whatever symbol the spinner has reported. If none has been reported yet,
                // the null key finds nothing in the HashMap and the list is empty.
                fillExchange(mCurrentSymbol);

                // Prints in the stored country currency, not in the one checked in the list.
                fillPrint(mBasicInfo.getCountryCurrency());

                mLoadingDialog.dismiss();
            }

            @Override
            public void onFail() {
                if (isDestroyed()) {
                    return;
                }
                mLoadingDialog.dismiss();

                CommonUtil.showNoticeDialog(ExchangeRateActivity.this, R.string.exchange_rate_lookup_failed);
            }
        });
    }

    /**
     * getExchangeList never returns null. The first call creates the adapter with the stored
     * country currency, attaches a vertical LinearLayoutManager and seeds mCheckedCountrySymbol.
     * Later calls swap the items and redraw the whole list.
     */
    private void fillExchange(String symbol) {
        ArrayList<ExChangeData> exChangeList = getExchangeList(symbol);

        if (mExchangeRateAdapter != null) {

            mExchangeRateAdapter.setItems(exChangeList);

            mExchangeRateAdapter.notifyDataSetChanged();

        } else {
            if (mCheckedCountrySymbol == null) {
                mCheckedCountrySymbol = mBasicInfo.getCountryCurrency();
            }

            mExchangeRateAdapter = new ExchangeRateAdapter(exChangeList, mRealm, this, mBasicInfo.getCountryCurrency());
            mRecyclerView.setAdapter(mExchangeRateAdapter);

            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(lm);
        }
    }

    /**
     * Builds "1 <crypto>", then the local-currency rate, then the USD rate, each formatted through
     * R.string.currency_equal with the currency's locale symbol. The local part is skipped when
     * symbol is USD (case ignored), so USD is not printed twice: with KRW both parts are added,
     * with usd only the USD part. symbol must not be null.
     */
    private void fillPrint(String symbol) {
        String printStr = String.format("1 %s", mCurrentSymbol);
        if (!symbol.equalsIgnoreCase(ExChangeData.ExchangeType.USD.name())) {
            double price = getPrice(symbol, mCurrentSymbol);
            Locale locale = CurrencyMapping.getLocale(symbol);
            Currency currency = Currency.getInstance(locale);
            printStr += String.format(getString(R.string.currency_equal), currency.getSymbol(locale), CommonUtil.createDecimalFormat().format(price));
        }

        // The USD rate is always shown and decides whether any rate was found
        double price = getPrice(ExChangeData.ExchangeType.USD.name(), mCurrentSymbol);
        Locale locale = Locale.US;
        Currency currency = Currency.getInstance(locale);
        printStr += String.format(getString(R.string.currency_equal), currency.getSymbol(locale), CommonUtil.createDecimalFormat().format(price));

        // A zero USD price, whether from a missing map entry or a missing USD rate, replaces the
        // whole text, local part included.
        if (price == 0.0) {
            mPrintText.setText(getString(R.string.not_found_exchange));
        } else {
            mPrintText.setText(printStr);
        }
    }

    /**
     * Returns the stored list itself, or a new empty list when the symbol has no entry, so callers
     * never get null.
     */
    private ArrayList<ExChangeData> getExchangeList(String symbol) {
        ArrayList<ExChangeData> exChangeList = mExchangeMap.get(symbol);

        if (exChangeList == null) {
            exChangeList = new ArrayList<>();
            return exChangeList;
        }
        return exChangeList;
    }

    /**
     * Looks up the rate list of selectedSymbol and returns the price of the first entry whose
     * country symbol matches symbol, case ignored. It returns 0 when either is missing, which
     * fillPrint treats as not found.
     */
    private double getPrice(String symbol, String selectedSymbol) {
        ArrayList<ExChangeData> exChangeList = mExchangeMap.get(selectedSymbol);

        if (exChangeList == null) {
            return 0;
        }

        double result = 0;
        for (ExChangeData data : exChangeList) {
            if (data.getCountrySymbol().equalsIgnoreCase(symbol)) {
                result = data.getPrice();
                break;
            }
        }

        return result;
    }

    @OnClick(R.id.btn_ok)
    public void submitOk() {
        // Writes both choices to the first BasicInfo row in one Realm transaction, then closes the
        // screen. mCheckedCountrySymbol is saved as it stands, whether or not a list row was
        // checked.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                BasicInfo basicInfo = mRealm.where(BasicInfo.class).findFirst();
                basicInfo.setCountryCurrency(mCheckedCountrySymbol);
                basicInfo.setCryptoCurrency(mCurrentSymbol);
            }
        });

        finish();
    }

    /**
     * The list adapter calls this when a row is checked. Only the symbol is used; the passed price
     * is ignored and the text is rebuilt from mExchangeMap.
     */
    @Override
    public void onCheckedCurrency(final String countrySymbol, double price) {

        mCheckedCountrySymbol = countrySymbol;
        fillPrint(mCheckedCountrySymbol);

    }
}
