/*
 * Declares the Retrofit endpoints BitcoinApi uses for Bitcoin Cash. Balance, unspent outputs and
 * transaction history take the address as a path segment. The fee query takes its full URL from
 * the caller, and the broadcast posts a JSON body and gets a JSON array back; the other paths
 * resolve against the Retrofit base URL.
 */
package com.melvirix.blockchain.bitcoin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;
import retrofit2.Call;

import okhttp3.RequestBody;

public interface BitBoxManager {

	@Headers("Content-Type: application/json")
	@GET("address/details/{address}")
	Call<JsonObject> getBalance(@Path("address") String address);

	@Headers("Content-Type: application/json")
	@GET("address/utxo/{address}")
	Call<JsonObject> getUnSpent(@Path("address") String address);

	@Headers("Content-Type: application/json")
	@GET("address/transactions/{address}")
	Call<JsonObject> getTransactionList(@Path("address") String address);

	@Headers("Content-Type: application/json")
	@GET()
	Call<JsonObject> getAverageFee(@Url String url);

	@Headers("Content-Type: application/json")
	@POST("rawtransactions/sendRawTransaction")
	Call<JsonArray> sendCurrencyBitBox(@Body RequestBody data);

}
