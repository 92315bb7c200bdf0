/*
 * Declares the endpoints BitcoinApi uses for non-Cash reads when mIsSub is set, plus a broadcast.
 * Balance and unspent take the address as the "active" query value, history is fixed at 20
 * entries, and pushtx sends the hex on the query string and returns the body as a String.
 */
package com.melvirix.blockchain.bitcoin;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

public interface BlockChainInfoManager {

	@Headers("Content-Type: application/json")
	@GET("balance")
	Call<JsonObject> getBalance(@Query("active") String active);

	@Headers("Content-Type: application/json")
	@POST("unspent")
	Call<JsonObject> getUnSpent(@Query("active") String active);

	@Headers("Content-Type: application/json")
	@GET("rawaddr/{address}?limit=20")
	Call<JsonObject> getTransactionList(@Path("address") String address);

	@POST("pushtx")
	Call<String> sendCurrencyBlockChainInfo(@Query("tx") String tx);

}
