/*
 * Declares the Retrofit GET calls to an explorer's /api endpoint, where the module and action
 * query parameters choose the operation. Each answer is left as a raw Gson JsonObject. Erc20Api
 * uses the getBalance and getTransaction calls of this interface for token balance and token
 * transfer queries.
 */
package com.melvirix.blockchain.erc20;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

public interface Erc20Manager {
    @GET("/api?")
    Call<JsonObject> getBalance(@Query("module") String module,
                      @Query("action") String action,
                      @Query("contractaddress") String contractAddress,
                      @Query("address") String address,
                      @Query("tag") String tag);

    @GET("/api?")
    Call<JsonObject> getGasPrice(@Query("module") String module,
                       @Query("action") String action);

    /**
     * page and offset choose a slice of the results, and sort sets their order; Erc20Api passes
     * desc.
     */
    @GET("/api?")
    Call<JsonObject> getTransaction(@Query("module") String module,
                          @Query("action") String action,
                          @Query("contractaddress") String contractAddress,
                          @Query("address") String address,
                          @Query("page") String page,
                          @Query("offset") String offset,
                          @Query("sort") String sort);

    @GET("/api?")
    Call<JsonObject> getTransactionCount(@Query("module") String module,
                               @Query("action") String action,
                               @Query("address") String address,
                               @Query("tag") String tag);

    @GET("/api?")
    Call<JsonObject> sendRawTransaction(@Query("module") String module,
                              @Query("action") String action,
                              @Query("hex") String hex,
                              @Query("apikey") String apikey);
}
