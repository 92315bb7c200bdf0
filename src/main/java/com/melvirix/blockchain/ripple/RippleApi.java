package com.melvirix.blockchain.ripple;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.blockchain.common.util.ServerRedirect;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Thin rippled JSON-RPC client (account_info, account_tx, submit). Every request is asynchronous,
 * and its result goes only to the callback passed in. A url argument that is not empty replaces
 * the public server of the network.
 */
public class RippleApi {

    public static final String TAG = "RippleApi";

    public static final String HTTPS = "https";

    /**
     * Public rippled JSON-RPC servers. No Ripple host is named elsewhere in the app.
     */
    private static final String MAINNET_HOST = "s1.ripple.com";
    private static final String TESTNET_HOST = "s.altnet.rippletest.net";
    private static final int JSON_RPC_PORT = 51234;

    public Context mContext;

    public boolean mIsMainnet;

    public RippleApi(Context context, boolean isMainnet) {
        mContext = context;
        mIsMainnet = isMainnet;
    }

    /**
     * Returns null if the host does not form a URL.
     */
    private String getUrl() {
        try {
            return new URL(HTTPS, mIsMainnet ? MAINNET_HOST : TESTNET_HOST, JSON_RPC_PORT, "/").toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private Retrofit getBuilder(String url) {
        int timeOut = 15;

        OkHttpClient client = ServerRedirect.apply(new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut + 5, TimeUnit.SECONDS))
                .build();

        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    /**
     * ledgerIndex is "validated" for settled balances or "current" for the next Sequence. An
     * unfunded account is answered with status "error" and error "actNotFound".
     */
    public void getAccountInfo(String url, String address, String ledgerIndex, Callback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("account", address);
        params.addProperty("ledger_index", ledgerIndex);
        params.addProperty("strict", true);

        request(url, "account_info", params, callback);
    }

    /**
     * The account's latest transactions over all validated ledgers, newest first.
     */
    public void getAccountTx(String url, String address, int limit, Callback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("account", address);
        params.addProperty("ledger_index_min", -1);
        params.addProperty("ledger_index_max", -1);
        params.addProperty("limit", limit);

        request(url, "account_tx", params, callback);
    }

    /**
     * txBlob is the signed transaction as hex.
     */
    public void submit(String url, String txBlob, Callback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("tx_blob", txBlob);

        request(url, "submit", params, callback);
    }

    private void request(String url, String method, JsonObject params, Callback<JsonObject> callback) {
        if (TextUtils.isEmpty(url)) {
            url = getUrl();
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        JsonArray paramArray = new JsonArray();
        paramArray.add(params);

        JsonObject body = new JsonObject();
        body.addProperty("method", method);
        body.add("params", paramArray);

        Call<JsonObject> call = getBuilder(url).create(RippleManager.class).request(body);
        call.enqueue(callback);
    }
}
