package com.melvirix.blockchain.ripple;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface for a rippled JSON-RPC server: every request is a POST to the root with
 * {"method", "params":[{...}]}, and the reply is returned as raw JSON, {"result":{..., "status"}}.
 */
public interface RippleManager {
    @POST("/")
    Call<JsonObject> request(@Body JsonObject body);
}
