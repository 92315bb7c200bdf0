/*
 * Declares the Retrofit GET requests that EthereumApi sends, each to the /api path with module and
 * action query parameters choosing the operation. The leading slash makes /api resolve against the
 * host root of the base URL, dropping any path the base has.
 */
package com.melvirix.blockchain.ethereum;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EtherscanManager {
    @GET("/api?")
    Call<JsonObject> getBalance(@Query("module") String module, @Query("action") String action,
                          @Query("address") String address, @Query("tag") String tag);

    @GET("/api?")
    Call<JsonObject> getTransaction(@Query("module") String module, @Query("action") String action,
                                    @Query("address") String address, @Query("startblock") String startblock,
                                    @Query("endblock") String endblock, @Query("sort") String sort);

    @GET("/api?")
    Call<JsonObject> getTransactionCount(@Query("module") String module, @Query("action") String action,
                                   @Query("address") String address, @Query("tag") String tag);

    @GET("/api?")
    Call<JsonObject> getGasPrice(@Query("module") String module, @Query("action") String action);

    /**
     * The signed transaction hex travels in the query string, as does the API key.
     */
    @GET("/api?")
    Call<JsonObject> sendRawTransaction(@Query("module") String module, @Query("action") String action,
                                        @Query("hex") String hex, @Query("apikey") String apikey);
}
