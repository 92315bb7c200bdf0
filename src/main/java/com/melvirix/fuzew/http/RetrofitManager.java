/*
 * Declares the HTTP endpoints that FuzewApiClient turns into Retrofit implementations, one per
 * base URL. Each method returns an unexecuted Call, which the client enqueues. The Gson converter
 * parses the response into a JsonObject; file downloads keep the raw ResponseBody instead. Paths
 * beginning with "/" resolve against the root of the base URL's host, so any path in the base URL
 * is replaced.
 */
package com.melvirix.fuzew.http;

import com.melvirix.fuzew.http.data.ChangellyRequestData;
import com.melvirix.fuzew.http.data.TokenListRequestData;
import com.melvirix.fuzew.http.data.OtaRequestData;
import com.melvirix.fuzew.http.data.AccountCredentials;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface RetrofitManager {

    // ********************************** Changelly ********************************
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/")
    Call<com.google.gson.JsonObject> postChangelly(@retrofit2.http.Body ChangellyRequestData requestData);

    // ********************************** API Server ********************************
    @POST("/v1/fuzew/signup")
    Call<com.google.gson.JsonObject> signUp(@retrofit2.http.Body AccountCredentials accountCredentials);

    @POST("/v1/fuzew/signin")
    Call<com.google.gson.JsonObject> signIn(@retrofit2.http.Body AccountCredentials accountCredentials);

    @POST("/v1/fuzew/tokens")
    Call<com.google.gson.JsonObject> getTokenList(@retrofit2.http.Body TokenListRequestData tokenListRequestData);

    @POST("/v1/fuzew/ota")
    Call<com.google.gson.JsonObject> getVersion(@retrofit2.http.Body OtaRequestData otaRequestData);

    /**
     * The trailing ? leaves an empty query to which script_version is appended. Example:
     * script_version 2 gives /v1/fuzew/ota/script?script_version=2. A null value drops the
     * parameter.
     */
    @POST("/v1/fuzew/ota/script?")
    Call<com.google.gson.JsonObject> getApdu(@Query("script_version") String script_version, @retrofit2.http.Body String params);

    /**
     * encoded = true inserts the path as given, so the slashes of a multi-segment path are not
     * escaped. downloadFile passes a path that starts with /.
     */
    @GET("{path}")
    Call<ResponseBody> fileDownload(@Path(value = "path", encoded = true) String path);

    // ********************************** Push ********************************
    @POST("/connect/recv")
    Call<com.google.gson.JsonObject> sendPushInformation(@retrofit2.http.Body RequestBody requestBody);

    @POST("/disconnect/{sessionID}")
    Call<com.google.gson.JsonObject> disconnectPush(@Path("sessionID") String sessionID);

    // ********************************** Exchange ********************************
    @GET("/v2/ticker/{id}/?")
    Call<com.google.gson.JsonObject> getExchange(@Path("id") int id, @Query("convert") String convert);

    /**
     * fsyms receives from_sym and tsyms receives to_sym from getExchangeFromCryptoCompare2, each
     * passed through unchanged.
     */
    @GET("/data/pricemulti?")
    Call<com.google.gson.JsonObject> getExchangeFromCryptoCompare(@Query("fsyms") String fsyms, @Query("tsyms") String t_syms);
}
