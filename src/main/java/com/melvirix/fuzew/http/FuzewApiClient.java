/*
 * Sends the client's HTTP requests. Each public method picks a base URL: the caller's, or a
 * built-in default when the caller passes an empty one. It then builds a fresh Retrofit instance
 * over RetrofitManager and enqueues one asynchronous call, whose result or failure goes to the
 * caller's Callback. Clients built with auth set get an interceptor that, on every request, reads
 * the stored token from Realm through loadBtsToken and adds headers through addHeaders. Request
 * bodies are the data classes serialized by Gson, except the push registration body, which is
 * built by hand with escapeJson. When no base URL can be formed, nothing is sent and the callback
 * is never invoked.
 */
package com.melvirix.fuzew.http;

import android.content.Context;
import android.text.TextUtils;

import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.http.data.AccountCredentials;
import com.melvirix.fuzew.http.data.ChangellyRequestData;
import com.melvirix.fuzew.http.data.OtaRequestData;
import com.melvirix.fuzew.http.data.TokenListRequestData;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.blockchain.common.util.ServerRedirect;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import io.realm.Realm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class FuzewApiClient {
    public static final int HTTP_OK = 200;
    public static final int HTTP_CLIENT_ERROR = 400;
    public static final int HTTP_AUTH_ERROR = 401;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    private static final String TAG = FuzewApiClient.class.getSimpleName();
    /**
     * Host used by getApiBaseUrl. The API-server methods fall back to it when their url argument
     * is empty, and downloadFile always sends to it.
     */
    private String apiHost = "api.wallet.example";
    private String fallbackHost = "203.0.113.10";
    private Context context;

    public FuzewApiClient(Context context) {
        this.context = context;
    }

    /**
     * Return the current API base URL
     *
     * @return The URL.
     */
    private String getApiBaseUrl() {
        try {
            // Built from scheme, host and an empty file, so the result has no path. Endpoint paths
            // in RetrofitManager begin with "/", so they resolve against the host root anyway.
            URL u = new URL("https", apiHost, "");
            return u.toString();
        } catch (MalformedURLException e) {
            // Callers test this with TextUtils.isEmpty and skip the request on null, so their
            // callback is never called.
            return null;
        }
    }

    /**
     * Fixed base URL for postChangelly2 and postChangellyCredentials. The catch exists only
     * because the URL constructor declares a checked exception.
     */
    private String getChangellyBaseUrl() {
        try {
            URL u = new URL("https://changelly.wallet.example/");
            return u.toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Shorthand for a client with no explicit Content-Type; addHeaders turns that into
     * application/json when auth is true.
     */
    private Retrofit buildRetrofit(String url, boolean auth) {
        return buildRetrofit(url, auth, null);
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call, and no client is reused between
     * requests. The OkHttp builder first passes through ServerRedirect.apply, and response bodies
     * are parsed with Gson into the Call's type.
     */
    private Retrofit buildRetrofit(String url, boolean auth, String contentType) {
        OkHttpClient.Builder builder = ServerRedirect.apply(new OkHttpClient.Builder());

        // Without auth no interceptor is added, so neither the Authorization header nor the
        // Content-Type header from addHeaders is sent.
        if (auth) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Runs once per request, on OkHttp's thread, so the token is read from Realm
                    // when the request is sent, not when the client is built. contentType is
                    // captured from this method's argument.
                    return chain.proceed(addHeaders(chain.request().newBuilder(), contentType));
                }
            });
        }

        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(builder.build())
                .build();
    }

    private okhttp3.Request addHeaders(okhttp3.Request.Builder builder) {
        return addHeaders(builder, null);
    }

    /**
     * Adds the bearer token only when one is stored and non-empty. It always adds exactly one
     * Content-Type: the given type, or application/json when that is null.
     */
    private okhttp3.Request addHeaders(okhttp3.Request.Builder builder, String contentType) {

        String bts_token = loadBtsToken();
        if (bts_token != null && bts_token.length() > 0) {
            // Example: a stored token abc becomes the header value "Bearer abc".
            builder.addHeader("Authorization", String.format("Bearer %s", bts_token));
        }

        if (contentType != null) {
            builder.addHeader("Content-Type", contentType);
        } else {
            builder.addHeader("Content-Type", "application/json");
        }

        return builder.build();
    }

    /**
     * Reads the token from the first BasicInfo row of the default Realm. Returns an empty string
     * when there is no row; otherwise returns whatever getBtsToken yields, which addHeaders also
     * checks for null.
     */
    private String loadBtsToken() {
        Realm realm = Realm.getDefaultInstance();

        BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();

        String btsToken = "";
        if (basicInfo != null) {
            btsToken = basicInfo.getBtsToken();
        }

        // Closed before returning, so each call releases the Realm instance it opened on the
        // current thread.
        realm.close();
        return btsToken;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // Null becomes the bare text null. Callers wrap the result in quotes, so the JSON value is
        // the string "null", not a JSON null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled before quotes are escaped; the other order would also double the
        // backslash just added in front of each quote. Example: a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // ********************************** External Server ********************************

    public void getExchange2(String url, int id, String convert, Callback<JsonObject> response) {
        // An empty url means the API host. This exchange-rate request goes out without the auth
        // interceptor.
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        // If the base URL still cannot be formed, nothing is sent and the callback never fires;
        // every method below repeats this guard.
        if (!TextUtils.isEmpty(url)) {
            Call<JsonObject> call = buildRetrofit(url, false)
                    .create(RetrofitManager.class)
                    .getExchange(id, convert);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void getExchangeFromCryptoCompare2(String url, String from_sym, String to_sym, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            // The default base is the public CryptoCompare API. from_sym and to_sym become its
            // fsyms and tsyms query parameters.
            url = "https://min-api.cryptocompare.com/";
        }

        if (!TextUtils.isEmpty(url)) {
            Call<JsonObject> call = buildRetrofit(url, false)
                    .create(RetrofitManager.class)
                    .getExchangeFromCryptoCompare(from_sym, to_sym);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    // ********************************** API Server ********************************
    public void signUp(String url, String password, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            // Built without auth, so no Authorization header is sent even when a token is stored.
            RetrofitManager service = buildRetrofit(url, false)
                    .create(RetrofitManager.class);

            AccountCredentials accountCredentials = new AccountCredentials();
            // The username is derived from the password: the hex string is decoded to bytes and
            // passed to CommonUtil.sha1Hex. signIn builds its username with the same expression.
            accountCredentials.setUsername(CommonUtil.sha1Hex(CommonUtil.hexToBytes(password)));
            // The hex password string itself is sent as the password field.
            accountCredentials.setPassword(password);
            LogUtil.error(TAG, "username : " + accountCredentials.getUsername());
            Call<JsonObject> call = service.signUp(accountCredentials);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void signIn(String url, String password, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .create(RetrofitManager.class);

            AccountCredentials accountCredentials = new AccountCredentials();
            accountCredentials.setUsername(CommonUtil.sha1Hex(CommonUtil.hexToBytes(password)));
            accountCredentials.setPassword(password);
            Call<JsonObject> call = service.signIn(accountCredentials);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void getVersion2(String url, OtaRequestData otaRequestData, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            // Sent with auth, so a stored token goes into the Authorization header. The
            // OtaRequestData body is serialized by Gson under its SerializedName keys.
            Call<JsonObject> call = buildRetrofit(url, true)
                    .create(RetrofitManager.class)
                    .getVersion(otaRequestData);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void getTokenList2(String url, TokenListRequestData tokenListRequestData, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            // Also sent with auth; Gson writes the request under the keys table_version,
            // card_version and platform_name.
            Call<JsonObject> call = buildRetrofit(url, true)
                    .create(RetrofitManager.class)
                    .getTokenList(tokenListRequestData);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    /**
     * Requests the path of the given URL from the API host. Only the path is kept, so the given
     * URL's scheme, host and query are dropped. Example: a URL ending in /files/fw.bin?x=1 fetches
     * /files/fw.bin from the host in apiHost. An empty url throws MalformedURLException instead of
     * falling back.
     */
    public void downloadFile(String url, Callback<ResponseBody> response) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            throw new MalformedURLException();
        }

        if (!TextUtils.isEmpty(url)) {
            // Throws MalformedURLException, passed on to the caller, for a string without a known
            // protocol.
            URL full_url = new URL(url);
            String baseUrl = getApiBaseUrl();
            String path = full_url.getPath();
            LogUtil.error(TAG, "jdoe - url : " + baseUrl);
            LogUtil.error(TAG, "jdoe - path : " + path);

            // fileDownload inserts the path without encoding it, so its slashes reach the server
            // as written.
            Call<ResponseBody> call = buildRetrofit(baseUrl, true)
                    .create(RetrofitManager.class)
                    .fileDownload(path);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void getApdu2(String url, String script_version, String params, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            Call<JsonObject> call;

            // A non-null params body is sent as application/octet-stream; a null one gets the
            // application/json default from addHeaders.
            if (params != null) {
                call = buildRetrofit(url, true, "application/octet-stream")
                        .create(RetrofitManager.class)
                        .getApdu(script_version, params);
            } else {
                call = buildRetrofit(url, true)
                        .create(RetrofitManager.class)
                        .getApdu(script_version, params);
            }

            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    // ********************************** Push Server ********************************
    public void sendPushInformation(String url, String uuid, String sessionID, String fcmUrl, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            // Default push server, used by both push methods; RetrofitManager supplies the
            // /connect/recv and /disconnect/{sessionID} paths.
            url = "https://203.0.113.20:8080/";
        }

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .create(RetrofitManager.class);

            // Hand-built body; escapeJson stops quotes and backslashes in the values from ending a
            // string early. Example: uuid u1, sessionID s"1 and fcmUrl f give {"uuid": "u1",
            // "sessionID": "s\"1", "fcm_url": "f"} across four lines.
            String jsonString = "{\n" +
                    "\"uuid\": \"" + escapeJson(uuid) + "\",\n" +
                    "\"sessionID\": \"" + escapeJson(sessionID) + "\",\n" +
                    "\"fcm_url\": \"" + escapeJson(fcmUrl) + "\"\n" +
                    "}";

            // A RequestBody bypasses the Gson converter, so the string is sent exactly as built.
            RequestBody parameters = RequestBody.create(MediaType.parse("application/json"), jsonString);

            Call<JsonObject> call = service.sendPushInformation(parameters);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void disconnectPush2(String url, String sessionID, Callback<JsonObject> response) {
        if (TextUtils.isEmpty(url)) {
            url = "https://203.0.113.20:8080/";
        }

        if (!TextUtils.isEmpty(url)) {
            // sessionID goes into the path, where Retrofit percent-encodes it, so a slash in it
            // stays inside one path segment.
            Call<JsonObject> call = buildRetrofit(url, false)
                    .create(RetrofitManager.class)
                    .disconnectPush(sessionID);
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    public void postChangelly2(ChangellyRequestData changellyRequestData, Callback<JsonObject> response) {
        // There is no url parameter; the base is always the fixed URL from getChangellyBaseUrl.
        String url = getChangellyBaseUrl();

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .create(RetrofitManager.class);
            LogUtil.error(TAG, "requestData.getMethod() : " + changellyRequestData.getMethod());
            Call<JsonObject> call = service.postChangelly(changellyRequestData);
            // The second call built here only supplies the request URL for the log and is never
            // enqueued, so only one request is sent.
            LogUtil.error(TAG, service.postChangelly(changellyRequestData).request().url().toString());
            if (call != null) {
                call.enqueue(response);
            }
        }
    }

    /**
     * Sends credentials derived from a public-key hex string. The username comes from hexToBytes
     * and then sha1Hex, as in signUp, and the hex string itself is the password.
     */
    public void postChangellyCredentials(boolean auth, String pubkeyHex, Callback<JsonObject> response) {
        String url = getChangellyBaseUrl();

        if (!TextUtils.isEmpty(url)) {
            ChangellyRequestData changellyRequestData = new ChangellyRequestData();
            // Runs before the setters, so the username and password set next are the values that
            // remain.
            changellyRequestData.initNull();
            changellyRequestData.setUsername(CommonUtil.sha1Hex(CommonUtil.hexToBytes(pubkeyHex)));
            changellyRequestData.setPassword(pubkeyHex);

            Call<JsonObject> call = buildRetrofit(url, false)
                    .create(RetrofitManager.class)
                    .postChangelly(changellyRequestData);

            if (call != null) {
                call.enqueue(response);
            }
        }
    }
}
