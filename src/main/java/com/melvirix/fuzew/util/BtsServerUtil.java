/*
 * Every server call except downloadFile first passes through signIn, which uses the stored token
 * if there is one and otherwise signs in, or signs up, with the card's key and saves the token.
 * Answers come through JsonCallback, which splits them into success with a body or failure with a
 * text, and clears the stored token on 401 so the next call signs in again. Token and version
 * answers are written to Realm before the caller's callback runs. Version info stored from the
 * card feeds both the token request and the version request.
 */
package com.melvirix.fuzew.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvirix.fuzew.http.FuzewApiClient;
import com.melvirix.fuzew.http.data.OtaRequestData;
import com.melvirix.fuzew.http.data.TokenListRequestData;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.NewVersionInfo;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.data.TokenJsonData;
import com.melvirix.fuzew.screen.data.VersionInfo;

import java.io.File;
import java.net.MalformedURLException;

import io.realm.Realm;
import io.realm.Sort;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's own server: the token list, the newest firmware versions, firmware files and the applet script.
 * Requests that need it carry the token of a sign-in made with the card's key.
 */
public class BtsServerUtil {
    private static final String TAG = BtsServerUtil.class.getSimpleName();

    public interface TokenCallback {
        void onCompleteGetTokens();

        void onFailRequest(String message);
    }

    public interface VersionCallback {
        void onCompleteGetVersions();

        void onFailRequest(String message);
    }

    public interface FileCallback {
        /** saveFile is null when the file could not be saved. */
        void onCompleteSaveFile(File saveFile);

        void onFailRequest(String message);
    }

    /**
     * apdu is the server's hex script turned into bytes.
     */
    public interface ApduCallback {
        void onCompleteGetApdu(byte[] apdu);

        void onFailRequest(String message);
    }

    private interface SignInCallback {
        void onSignedIn();

        void onFailRequest(String message);
    }

    /**
     * The card's MCU version is sent when a VersionInfo is stored, else null; the platform is
     * always ERC20, and the answer replaces the whole token table.
     */
    public static void fetchTokens(final Context context, final TokenCallback callback) {
        signIn(context, new SignInCallback() {
            @Override
            public void onSignedIn() {
                TokenListRequestData request = new TokenListRequestData();
                VersionInfo versionInfo = loadVersionInfo();
                request.setCardVersion(versionInfo != null ? versionInfo.getMcuVersion() : null);
                request.setPlatformName("ERC20");
                new FuzewApiClient(context).getTokenList2(null, request, new JsonCallback() {
                    @Override
                    void onSuccess(JsonObject body) {
                        saveTokens(new Gson().fromJson(body, TokenJsonData.class));
                        callback.onCompleteGetTokens();
                    }

                    @Override
                    void onFail(String message) {
                        callback.onFailRequest(message);
                    }
                });
            }

            @Override
            public void onFailRequest(String message) {
                callback.onFailRequest(message);
            }
        });
    }

    /**
     * Without stored VersionInfo this fails at once with "no device version" and makes no request,
     * not even a sign-in.
     */
    public static void fetchVersions(final Context context, final VersionCallback callback) {
        final VersionInfo versionInfo = loadVersionInfo();
        if (versionInfo == null) {
            callback.onFailRequest("no device version");
            return;
        }
        signIn(context, new SignInCallback() {
            @Override
            public void onSignedIn() {
                OtaRequestData request = new OtaRequestData();
                request.setOsType("android");
                // May be null when package info cannot be read.
                request.setAppVersion(appVersion(context));
                request.setModelName(versionInfo.getModelName());
                request.setHwVersion(versionInfo.getHwVersion());
                request.setMcuVersion(versionInfo.getMcuVersion());
                request.setBleVersion(versionInfo.getBleVersion());
                request.setCplc(versionInfo.getCplc());
                request.setAppletVersion(versionInfo.getAppletVersion());
                request.setSerialNumber(versionInfo.getSerialNum());
                new FuzewApiClient(context).getVersion2(null, request, new JsonCallback() {
                    @Override
                    void onSuccess(JsonObject body) {
                        // The parsed versions are saved through VersionChecker before the caller
                        // is told, so the callback can read them from there.
                        VersionChecker.saveNewVersionInfo(new Gson().fromJson(body, NewVersionInfo.class));
                        callback.onCompleteGetVersions();
                    }

                    @Override
                    void onFail(String message) {
                        callback.onFailRequest(message);
                    }
                });
            }

            @Override
            public void onFailRequest(String message) {
                callback.onFailRequest(message);
            }
        });
    }

    /**
     * Needs no sign-in. The saved file name is the URL's last path segment with a leading slash: a
     * path ending in /fw/mcu.bin gives "/mcu.bin".
     */
    public static void downloadFile(final Context context, String url, final FileCallback callback) {
        final String fileName = "/" + Uri.parse(url).getLastPathSegment();
        try {
            new FuzewApiClient(context).downloadFile(url, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onCompleteSaveFile(CommonUtil.saveResponseToFile(context, fileName, response.body()));
                    } else {
                        // A non-2xx answer or an empty body is reported as the HTTP status code
                        // text.
                        callback.onFailRequest(String.valueOf(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailRequest(String.valueOf(t.getMessage()));
                }
            });
        } catch (MalformedURLException e) {
            // A malformed URL is thrown before any request is made and reported through the same
            // failure callback.
            callback.onFailRequest(String.valueOf(e.getMessage()));
        }
    }

    public static void requestApdu(final Context context, final String appletVersion, final ApduCallback callback) {
        signIn(context, new SignInCallback() {
            @Override
            public void onSignedIn() {
                new FuzewApiClient(context).getApdu2(null, appletVersion, null, new JsonCallback() {
                    @Override
                    void onSuccess(JsonObject body) {
                        // A successful HTTP answer can still lack "apdu"; then the server's
                        // "message" element is passed on as its JSON text, or "null" when that is
                        // absent too.
                        JsonElement script = body.get("apdu");
                        if (script == null) {
                            callback.onFailRequest(String.valueOf(body.get("message")));
                        } else {
                            callback.onCompleteGetApdu(CommonUtil.hexToBytes(script.getAsString()));
                        }
                    }

                    @Override
                    void onFail(String message) {
                        callback.onFailRequest(message);
                    }
                });
            }

            @Override
            public void onFailRequest(String message) {
                callback.onFailRequest(message);
            }
        });
    }

    /** Keeps a stored token; else signs in with the card's key, signing up first when the server does not know it. */
    private static void signIn(final Context context, final SignInCallback callback) {
        // The key is the first 66 characters of publicAndChain from the lowest-id currency that
        // has one; a shorter value gives no key.
        Realm realm = Realm.getDefaultInstance();
        BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
        String token = basicInfo != null ? basicInfo.getBtsToken() : null;
        CurrencyData currency = realm.where(CurrencyData.class).isNotNull("publicAndChain").sort("id", Sort.ASCENDING).findFirst();
        final String key = currency != null && currency.getPublicAndChain().length() >= 66 ? currency.getPublicAndChain().substring(0, 66) : null;
        realm.close();

        // A stored non-empty token is used without any check; the empty string that JsonCallback
        // writes after a 401 counts as no token.
        if (token != null && !token.isEmpty()) {
            callback.onSignedIn();
            return;
        }
        // With neither a token nor a key the caller fails before any network call.
        if (key == null) {
            callback.onFailRequest("no card key");
            return;
        }
        final FuzewApiClient client = new FuzewApiClient(context);
        // Shared by the sign-in and sign-up paths: both answers must carry a "token" field, which
        // is saved before the caller continues.
        final JsonCallback signedIn = new JsonCallback() {
            @Override
            void onSuccess(JsonObject body) {
                saveToken(body.get("token").getAsString());
                callback.onSignedIn();
            }

            @Override
            void onFail(String message) {
                callback.onFailRequest(message);
            }
        };
        client.signIn(null, key, new JsonCallback() {
            @Override
            void onSuccess(JsonObject body) {
                signedIn.onSuccess(body);
            }

            // Any sign-in failure, whether an HTTP error or a network error, leads to a sign-up
            // with the same key; if that fails too, the caller gets the sign-up's message.
            @Override
            void onFail(String message) {
                client.signUp(null, key, signedIn);
            }
        });
    }

    /**
     * Only an existing BasicInfo is updated; without one the token is not kept, and each later
     * request signs in again.
     */
    private static void saveToken(final String token) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
                if (basicInfo != null) {
                    basicInfo.setBtsToken(token);
                }
            }
        });
        realm.close();
    }

    /**
     * Delete and copy run in one transaction, so the token table is never seen empty or half
     * filled.
     */
    private static void saveTokens(final TokenJsonData tokenJsonData) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(TokenData.class);
                for (TokenData tokenData : tokenJsonData.getTokens()) {
                    realm.copyToRealm(tokenData);
                }
            }
        });
        realm.close();
    }

    /**
     * copyFromRealm gives a detached copy, which stays readable after close and inside the later
     * network callbacks.
     */
    private static VersionInfo loadVersionInfo() {
        Realm realm = Realm.getDefaultInstance();
        VersionInfo versionInfo = realm.where(VersionInfo.class).findFirst();
        VersionInfo copy = versionInfo != null ? realm.copyFromRealm(versionInfo) : null;
        realm.close();
        return copy;
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** A JSON answer: success with its body, or failure with the HTTP code or the error. */
    private abstract static class JsonCallback implements Callback<JsonObject> {
        abstract void onSuccess(JsonObject body);

        abstract void onFail(String message);

        /**
         * Success needs both a 2xx status and a non-null body; a 2xx with no body counts as a
         * failure carrying its status code.
         */
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.isSuccessful() && response.body() != null) {
                onSuccess(response.body());
            } else {
                LogUtil.error(TAG, call.request().url() + " : " + response.code());
                // Clearing the token makes the next signIn request a new one; the current call
                // still fails with "401" text.
                if (response.code() == FuzewApiClient.HTTP_UNAUTHORIZED) {
                    saveToken("");
                }
                onFail(String.valueOf(response.code()));
            }
        }

        /**
         * Network or parse errors report the exception message, which becomes "null" when the
         * exception has none.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            LogUtil.error(TAG, call.request().url() + " : " + t);
            onFail(String.valueOf(t.getMessage()));
        }
    }
}
