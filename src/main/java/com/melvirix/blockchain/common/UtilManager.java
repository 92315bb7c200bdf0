/*
 * Retrofit interface that fetches a JSON object from a full URL given on each call, such as
 * ETH_AVERAGE_FEE_URL.
 */
package com.melvirix.blockchain.common;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Url;
import retrofit2.Call;

public interface UtilManager {

    String ETH_AVERAGE_FEE_URL = "https://www.etherchain.org/api/gasPriceOracle";

    @GET
    Call<JsonObject> getAverageFee(@Url String url);
}
