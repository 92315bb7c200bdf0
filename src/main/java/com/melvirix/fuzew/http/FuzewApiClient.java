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
import com.google.gson.o;

import e.b_2;
import e.d_2;
import e.n;

import io.realm.ab;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.ad;
import okhttp3.ae;
import okhttp3.af;
import okhttp3.w;
import okhttp3.x;
import okhttp3.z;

public class FuzewApiClient {
    public static final int HTTP_OK = 200;
    public static final int HTTP_CLIENT_ERROR = 400;
    public static final int HTTP_AUTH_ERROR = 401;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    private static final String TAG = "a";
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
            URL u = new URL("https", apiHost, "");
            return u.toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private String getChangellyBaseUrl() {
        try {
            URL u = new URL("https", "changelly.wallet.example/", "");
            return u.toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private n buildRetrofit(String url, boolean auth) {
        return buildRetrofit(url, auth, null);
    }

    private n buildRetrofit(String url, boolean auth, String contentType) {
        z.a_2 builder = new z.a_2();

        if (auth) {
            builder.a(new w() {
                @Override
                public ae a(w.a_2 chain) throws IOException {
                    return chain.a(addHeaders(chain.a().f(), contentType));
                }
            });
        }

        return new n.a_2()
                .a(url)
                .a(e.a.a.a_2.a())
                .a(builder.c())
                .c();
    }

    private okhttp3.ac addHeaders(okhttp3.ac.a_2 builder) {
        return addHeaders(builder, null);
    }

    private okhttp3.ac addHeaders(okhttp3.ac.a_2 builder, String contentType) {

        String bts_token = loadBtsToken();
        if (bts_token != null && bts_token.length() > 0) {
            builder.b("Authorization", String.format("Bearer %s", bts_token));
        }

        if (contentType != null) {
            builder.b("Content-Type", contentType);
        } else {
            builder.b("Content-Type", "application/json");
        }

        return builder.d();
    }

    private String loadBtsToken() {
        ab realm = ab.z();

        BasicInfo basicInfo = realm.b(BasicInfo.class).j();

        String btsToken = "";
        if (basicInfo != null) {
            btsToken = basicInfo.getBtsToken();
        }

        realm.close();
        return btsToken;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // ********************************** External Server ********************************

    public void getExchange2(String url, int id, String convert, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            b_2<o> call = buildRetrofit(url, false)
                    .a(RetrofitManager.class)
                    .getExchange(id, convert);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void getExchangeFromCryptoCompare2(String url, String from_sym, String to_sym, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = "https://min-api.cryptocompare.com/";
        }

        if (!TextUtils.isEmpty(url)) {
            b_2<o> call = buildRetrofit(url, false)
                    .a(RetrofitManager.class)
                    .getExchangeFromCryptoCompare(from_sym, to_sym);
            if (call != null) {
                call.a(response);
            }
        }
    }

    // ********************************** API Server ********************************
    public void signUp(String url, String password, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .a(RetrofitManager.class);

            AccountCredentials accountCredentials = new AccountCredentials();
            accountCredentials.setUsername(CommonUtil.sha1Hex(CommonUtil.hexToBytes(password)));
            accountCredentials.setPassword(password);
            LogUtil.error(TAG, "username : " + accountCredentials.getUsername());
            b_2<o> call = service.signUp(accountCredentials);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void signIn(String url, String password, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .a(RetrofitManager.class);

            AccountCredentials accountCredentials = new AccountCredentials();
            accountCredentials.setUsername(CommonUtil.sha1Hex(CommonUtil.hexToBytes(password)));
            accountCredentials.setPassword(password);
            b_2<o> call = service.signIn(accountCredentials);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void getVersion2(String url, OtaRequestData otaRequestData, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            b_2<o> call = buildRetrofit(url, true)
                    .a(RetrofitManager.class)
                    .getVersion(otaRequestData);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void getTokenList2(String url, TokenListRequestData tokenListRequestData, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            b_2<o> call = buildRetrofit(url, true)
                    .a(RetrofitManager.class)
                    .getTokenList(tokenListRequestData);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void downloadFile(String url, d_2<af> response) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            throw new MalformedURLException();
        }

        if (!TextUtils.isEmpty(url)) {
            URL full_url = new URL(url);
            String baseUrl = getApiBaseUrl();
            String path = full_url.getPath();
            LogUtil.error(TAG, "jdoe - url : " + baseUrl);
            LogUtil.error(TAG, "jdoe - path : " + path);

            b_2<af> call = buildRetrofit(baseUrl, true)
                    .a(RetrofitManager.class)
                    .fileDownload(path);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void getApdu2(String url, String script_version, String params, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            b_2<o> call;

            if (params != null) {
                call = buildRetrofit(url, true, "application/octet-stream")
                        .a(RetrofitManager.class)
                        .getApdu(script_version, params);
            } else {
                call = buildRetrofit(url, true)
                        .a(RetrofitManager.class)
                        .getApdu(script_version, params);
            }

            if (call != null) {
                call.a(response);
            }
        }
    }

    // ********************************** Push Server ********************************
    public void sendPushInformation(String url, String uuid, String sessionID, String fcmUrl, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = "http://203.0.113.20:8080/";
        }

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .a(RetrofitManager.class);

            String jsonString = "{\n" +
                    "\"uuid\": \"" + escapeJson(uuid) + "\",\n" +
                    "\"sessionID\": \"" + escapeJson(sessionID) + "\",\n" +
                    "\"fcm_url\": \"" + escapeJson(fcmUrl) + "\"\n" +
                    "}";

            ad parameters = ad.a(x.b("application/json"), jsonString);

            b_2<o> call = service.sendPushInformation(parameters);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void disconnectPush2(String url, String sessionID, d_2<o> response) {
        if (TextUtils.isEmpty(url)) {
            url = "http://203.0.113.20:8080/";
        }

        if (!TextUtils.isEmpty(url)) {
            b_2<o> call = buildRetrofit(url, false)
                    .a(RetrofitManager.class)
                    .disconnectPush(sessionID);
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void postChangelly2(ChangellyRequestData changellyRequestData, d_2<o> response) {
        String url = getChangellyBaseUrl();

        if (!TextUtils.isEmpty(url)) {
            RetrofitManager service = buildRetrofit(url, false)
                    .a(RetrofitManager.class);
            LogUtil.error(TAG, "requestData.getMethod() : " + changellyRequestData.getMethod());
            b_2<o> call = service.postChangelly(changellyRequestData);
            LogUtil.error(TAG, service.postChangelly(changellyRequestData).f().a().toString());
            if (call != null) {
                call.a(response);
            }
        }
    }

    public void postChangellyCredentials(boolean auth, String pubkeyHex, d_2<o> response) {
        String url = getChangellyBaseUrl();

        if (!TextUtils.isEmpty(url)) {
            ChangellyRequestData changellyRequestData = new ChangellyRequestData();
            changellyRequestData.initNull();
            changellyRequestData.setUsername(CommonUtil.sha1Hex(CommonUtil.hexToBytes(pubkeyHex)));
            changellyRequestData.setPassword(pubkeyHex);

            b_2<o> call = buildRetrofit(url, false)
                    .a(RetrofitManager.class)
                    .postChangelly(changellyRequestData);

            if (call != null) {
                call.a(response);
            }
        }
    }
}
