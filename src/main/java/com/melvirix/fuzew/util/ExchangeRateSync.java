/*
 * Fetches and stores coin prices in each country currency: fetchExchangeRates reads the stored
 * currencies' symbols, asks for all of them in one request and, on success, writes each returned
 * price before handing the raw response to the callback. savePrices and addMissingExchanges both
 * go through findOrCreate, so each currency and ExchangeType pair keeps a single row that later
 * fetches overwrite. Every method opens the default Realm and closes it when done, and rows are
 * written only inside executeTransaction.
 */
package com.melvirix.fuzew.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvirix.fuzew.http.FuzewApiClient;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;

import io.realm.Realm;
import io.realm.RealmResults;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps one ExChangeData row (price of one coin in one country currency) per stored currency and ExchangeType.
 */
public class ExchangeRateSync {
    private static final String TAG = ExchangeRateSync.class.getSimpleName();

    public interface ExchangeRateCallback {
        void onComplete(JsonObject response);

        void onFail();
    }

    /** Fetches the prices of every stored currency, stores them and hands on the response {SYMBOL:{USD:..}}. */
    public static void fetchExchangeRates(Context context, final ExchangeRateCallback callback) {
        // Comma-separated symbols in query order, e.g. "BTC,ETH"; with no stored currency the list
        // is empty.
        StringBuilder symbols = new StringBuilder();
        Realm realm = Realm.getDefaultInstance();
        for (CurrencyData currency : realm.where(CurrencyData.class).findAll()) {
            if (symbols.length() > 0) symbols.append(',');
            symbols.append(currency.getSymbol());
        }
        // The Realm is closed before the request goes out, which works because only plain symbol
        // strings were copied out of it.
        realm.close();

        // The country list is every ExchangeType name in enum order, and savePrices looks prices
        // up under those same names.
        StringBuilder countries = new StringBuilder();
        for (ExChangeData.ExchangeType type : ExChangeData.ExchangeType.values()) {
            if (countries.length() > 0) countries.append(',');
            countries.append(type.name());
        }

        new FuzewApiClient(context).getExchangeFromCryptoCompare2(null, symbols.toString(), countries.toString(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx answer or an empty body ends as onFail, and no stored price is
                // changed.
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "exchange response : " + response.code());
                    callback.onFail();
                    return;
                }
                savePrices(response.body());
                callback.onComplete(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogUtil.error(TAG, "exchange request fail : " + t);
                callback.onFail();
            }
        });
    }

    private static void savePrices(final JsonObject prices) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (CurrencyData currency : realm.where(CurrencyData.class).findAll()) {
                    JsonElement rates = prices.get(currency.getSymbol());
                    // A symbol missing from the answer, or answered with something other than an
                    // object, leaves that currency's rows as they were.
                    if (rates == null || !rates.isJsonObject()) continue;
                    for (ExChangeData.ExchangeType type : ExChangeData.ExchangeType.values()) {
                        JsonElement price = rates.getAsJsonObject().get(type.name());
                        // A country the answer leaves out keeps its previous price.
                        if (price != null) {
                            findOrCreate(realm, currency.getCcId(), type).setPrice(price.getAsDouble());
                        }
                    }
                }
            }
        });
        realm.close();
    }

    /** Gives every stored currency a row (price 0) for each ExchangeType it lacks. */
    public static void addMissingExchanges() {
        // Calling this again changes nothing, because rows that already exist are found and left
        // untouched.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<CurrencyData> currencies = realm.where(CurrencyData.class).findAll();
                for (CurrencyData currency : currencies) {
                    for (ExChangeData.ExchangeType type : ExChangeData.ExchangeType.values()) {
                        findOrCreate(realm, currency.getCcId(), type);
                    }
                }
            }
        });
        realm.close();
    }

    /**
     * Must run inside the caller's transaction; a new row gets only its currency id and country
     * name, so its price stays at the default until a fetch sets it.
     */
    private static ExChangeData findOrCreate(Realm realm, int ccId, ExChangeData.ExchangeType type) {
        ExChangeData row = realm.where(ExChangeData.class).equalTo("ccId", ccId).equalTo("countrySymbol", type.name()).findFirst();
        if (row == null) {
            row = realm.createObject(ExChangeData.class);
            row.setCcId(ccId);
            row.setCountrySymbol(type.name());
        }
        return row;
    }
}
