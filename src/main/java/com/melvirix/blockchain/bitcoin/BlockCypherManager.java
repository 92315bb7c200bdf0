/*
 * Declares the default non-Cash endpoints: balance and unspent lookups under addrs/{address},
 * history capped at 20, and a fee lookup whose absolute URL comes from the caller. Transactions go
 * through txs/new and txs/push, each posting a caller-built JSON body, with push also carrying the
 * token query value. All responses are parsed as JsonObject.
 */
package com.melvirix.blockchain.bitcoin;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.Call;

import okhttp3.RequestBody;

public interface BlockCypherManager {

	@GET("addrs/{address}/balance")
	Call<JsonObject> getBalance(@Path("address") String address);

	@Headers("Content-Type: application/json")
	@POST("txs/push")
	Call<JsonObject> sendCurrencyBlockCypher(@Body RequestBody data, @Query("token") String token
	);

	@GET("addrs/{address}")
	Call<JsonObject> getUnSpent(@Path("address") String address, @Query("unspentOnly") boolean unspentOnly);

	@Headers("Content-Type: application/json")
	@GET("addrs/{address}/full?limit=20")
	Call<JsonObject> getTransactionList(@Path("address") String address);

	@Headers("Content-Type: application/json")
	@POST("txs/new")
	Call<JsonObject> getSigHash(@Body RequestBody data);

	@Headers("Content-Type: application/json")
	@GET()
	Call<JsonObject> getAverageFee(@Url String url);

}
