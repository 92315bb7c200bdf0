/*
 * Builds Changelly request objects, posts them through FuzewApiClient and republishes the replies
 * on LiveData streams that the UI observes. Each request method fills a ChangellyRequestData with
 * a method name, sometimes an id, and params, then calls post and returns the method name at once,
 * before any reply arrives. The reply comes back in a Retrofit callback. isSuccess sends HTTP
 * failures to the two error streams. redirect parses successful bodies and routes each one by its
 * "id" field to the matching success stream.
 */
package com.melvirix.fuzew.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import com.melvirix.fuzew.http.FuzewApiClient
import com.melvirix.fuzew.http.data.ChangellyRequestData
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.createTransaction
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.currencies
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.currenciesFull
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.exchangeAmount
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.minAmount
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.status
import com.melvirix.fuzew.http.data.ChangellyRequestData.Companion.transactions
import com.melvirix.fuzew.util.LogUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangellyViewModel(application: Application) : AndroidViewModel(application) {
    val TAG = "ChangellyViewModel"

    /**
     * isSuccess tests these in descending order. Codes of 500 and above count as server errors,
     * and codes from 400 to 499 count as client errors.
     */
    private val STATUS_ERROR_CLIENT = 400
    private val STATUS_ERROR_SERVER = 500

    /**
     * The error streams carry no payload and only ever emit null, so observers react to the
     * emission itself.
     */
    private val isClientError = MutableLiveData<Void>()
    private val isServerError = MutableLiveData<Void>()
    /**
     * Depending on how redirect matches the reply id, these streams hold either the bare "result"
     * element or the whole reply object.
     */
    private val isSuccessCurrencies = MediatorLiveData<JsonElement>()
    private val isSuccessMinAmount = MediatorLiveData<JsonElement>()
    private val isSuccessCreateTransaction = MediatorLiveData<JsonElement>()
    private val isSuccessExchangeAmount = MediatorLiveData<JsonObject>()
    private val isSuccessStatus = MediatorLiveData<JsonObject>()
    private val isSuccessTransactions = MediatorLiveData<JsonObject>()

    var token: String? = null

    fun init() {
    }

    fun obClientError(): LiveData<Void> = isClientError
    fun obServerError(): LiveData<Void> = isServerError
    fun obCurrencies(): LiveData<JsonElement> = isSuccessCurrencies
    fun obMinAmount(): LiveData<JsonElement> = isSuccessMinAmount
    fun obCreateTransaction(): LiveData<JsonElement> = isSuccessCreateTransaction
    fun obExchangeAmount(): LiveData<JsonObject> = isSuccessExchangeAmount
    fun obStatus(): LiveData<JsonObject> = isSuccessStatus
    fun obTransactions(): LiveData<JsonObject> = isSuccessTransactions

    // Swaps between the app's and the exchange's symbol for Bitcoin Cash
    private fun convertSymbol(s: String): String {
        // Callers lower-case the symbol first. For example, "BCH" arrives as "bch" and is sent as
        // "bchabc", "bchabc" becomes "bch", and "btc" passes through unchanged.
        if (s == "bchabc") {
            return "bch"
        } else if (s == "bch") {
            return "bchabc"
        }
        return s
    }

    fun getCurrencies(): String {
        val req = ChangellyRequestData()
        req.method = currencies
        post(req)
        // The reply is delivered later through LiveData. The returned method name only tells the
        // caller which request was fired.
        return req.method.toString()
    }

    fun getCurrenciesFull(): String {
        val req = ChangellyRequestData()
        req.method = currenciesFull
        post(req)
        return req.method.toString()
    }

    fun getMinAmount(from:String, to: String): String {
        val req = ChangellyRequestData()
        req.method = minAmount
        val p = ChangellyRequestData.Params()
        p.from = convertSymbol(from.toLowerCase())
        p.to = convertSymbol(to.toLowerCase())
        req.params = p
        post(req)
        return req.method.toString()
    }

    fun getExchangeAmount(from:String, to: String, amount: String): String {
        val req = ChangellyRequestData()
        req.method = exchangeAmount
        // The id is the method name, an underscore and the amount. redirect uses contains on the
        // echoed id, so replies to different amounts still reach the exchange-amount stream.
        req.id = String.format(req.method + "_" + amount)
        val p = ChangellyRequestData.Params()
        p.from = convertSymbol(from.toLowerCase())
        p.to = convertSymbol(to.toLowerCase())
        p.amount = amount
        req.params = p
        post(req)
        return req.method.toString()
    }

    fun createTransaction(fromSymbol: String, toSymbol: String, receiveAddress: String, amount: String): String {
        val req = ChangellyRequestData()
        req.method = createTransaction
        val p = ChangellyRequestData.Params()
        p.from = convertSymbol(fromSymbol.toLowerCase())
        p.to = convertSymbol(toSymbol.toLowerCase())
        p.address = receiveAddress
        p.amount = amount
        req.params = p
        post(req)
        return req.method.toString()
    }

    fun getStatus(id: String): String {
        val req = ChangellyRequestData()
        req.method = status
        // The id carries the transaction id after the method name, so replies stay tied to the
        // queried transaction.
        req.id = String.format(req.method + "_" + id)
        val p = ChangellyRequestData.Params()
        p.id = id
        req.params = p
        post(req)
        return req.method.toString()
    }

    fun getTransactions(payInAddress: String, id: String): String {
        val req = ChangellyRequestData()
        req.method = transactions
        // The caller's id only goes into the request id, while the params hold just the pay-in
        // address.
        req.id = String.format(req.method + "_" + id)
        val p = ChangellyRequestData.Params()
        p.address = payInAddress
        req.params = p
        post(req)
        return req.method.toString()
    }

    fun post(req: ChangellyRequestData) {
        LogUtil.error(TAG, "req.id : " + req.id + ", req.method : " + req.method)
        // Each call builds its own client, and the callback runs against this view model's
        // streams.
        val client = FuzewApiClient(getApplication())
        client.postChangelly2(req, object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // When no HTTP response arrives at all, the failure is reported on the
                // server-error stream.
                isServerError.postValue(null)
            }
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // The body reaches redirect only for successful codes, because isSuccess has
                // already posted to an error stream otherwise.
                if (isSuccess(response)) {
                    redirect(response)
                }
            }
        })
    }

    /**
     * postValue works from any thread. Unsuccessful codes below 400 return false without posting
     * anything.
     */
    fun isSuccess(response: Response<JsonObject>): Boolean {
        if (response.isSuccessful) {
            return true
        } else if (response.code() >= STATUS_ERROR_SERVER) {
            isServerError.postValue(null)
            return false
        } else if (response.code() >= STATUS_ERROR_CLIENT) {
            isClientError.postValue(null)
            return false
        }
        return false
    }

    /**
     * Uses setValue, so it must run on the main thread. Ids with a suffix (exchange amount,
     * status, transactions) are matched by contains and receive the whole object, error included.
     * The other ids need exact equality and receive "result", which stays null when the reply has
     * an "error" member.
     */
    fun redirect(response: Response<JsonObject>) {
        try {
            LogUtil.error(TAG, response.body().toString())
            val root = JsonParser().parse(response.body().toString())
            val jsonObject = (root as JsonObject)
            var method = jsonObject.get("id").asString
            var result: JsonElement? = null
            if (!jsonObject.has("error")) {
                result = jsonObject.get("result")
            }
            if (method.contains(exchangeAmount)) {
                isSuccessExchangeAmount.value = jsonObject
            }
            if (method.contains(status)) {
                isSuccessStatus.value = jsonObject
            }
            if (method.contains(transactions)) {
                isSuccessTransactions.value = jsonObject
            }
            if (method == minAmount) {
                isSuccessMinAmount.value = result
            } else if (method == currencies) {
                isSuccessCurrencies.value = result
            } else if (method == createTransaction) {
                isSuccessCreateTransaction.value = result
            } else if (method == currenciesFull) {
                // skip. not used
            }
        } catch (e: Exception) {
            // Any parse problem, such as a body that is not an object or a missing or non-string
            // "id", surfaces as a client error.
            isClientError.value = null
        }
    }
}
