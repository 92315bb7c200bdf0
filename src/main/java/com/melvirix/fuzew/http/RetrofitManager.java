package com.melvirix.fuzew.http;

import com.melvirix.fuzew.http.data.ChangellyRequestData;
import com.melvirix.fuzew.http.data.TokenListRequestData;
import com.melvirix.fuzew.http.data.OtaRequestData;
import com.melvirix.fuzew.http.data.AccountCredentials;

import e.b.f_2;
import e.b.k;
import e.b.o;
import e.b.s;
import e.b.t;
import e.b_2;

import okhttp3.ad;
import okhttp3.af;

public interface RetrofitManager {

    // ********************************** Changelly ********************************
    @k(a = "Content-Type: application/json;charset=UTF-8")
    @o(a = "/")
    b_2<com.google.gson.o> postChangelly(@e.b.a_2 ChangellyRequestData requestData);

    // ********************************** API Server ********************************
    @o(a = "/v1/fuzew/signup")
    b_2<com.google.gson.o> signUp(@e.b.a_2 AccountCredentials accountCredentials);

    @o(a = "/v1/fuzew/signin")
    b_2<com.google.gson.o> signIn(@e.b.a_2 AccountCredentials accountCredentials);

    @o(a = "/v1/fuzew/tokens")
    b_2<com.google.gson.o> getTokenList(@e.b.a_2 TokenListRequestData tokenListRequestData);

    @o(a = "/v1/fuzew/ota")
    b_2<com.google.gson.o> getVersion(@e.b.a_2 OtaRequestData otaRequestData);

    @o(a = "/v1/fuzew/ota/script?")
    b_2<com.google.gson.o> getApdu(@t(a = "script_version") String script_version, @e.b.a_2 String params);

    @f_2(a = "{path}")
    b_2<af> fileDownload(@s(a = "path", b = true) String path);

    // ********************************** Push ********************************
    @o(a = "/connect/recv")
    b_2<com.google.gson.o> sendPushInformation(@e.b.a_2 ad requestBody);

    @o(a = "/disconnect/{sessionID}")
    b_2<com.google.gson.o> disconnectPush(@s(a = "sessionID") String sessionID);

    // ********************************** Exchange ********************************
    @f_2(a = "/v2/ticker/{id}/?")
    b_2<com.google.gson.o> getExchange(@s(a = "id") int id, @t(a = "convert") String convert);

    @f_2(a = "/data/pricemulti?")
    b_2<com.google.gson.o> getExchangeFromCryptoCompare(@t(a = "fsyms") String fsyms, @t(a = "tsyms") String t_syms);
}
