package com.melvirix.fuzew.http.data

/**
 * A JSON-RPC request to the Changelly proxy. Its id starts as the method name, so a reply can be routed by it.
 */
class ChangellyRequestData {
    var method: String? = null
        set(value) {
            field = value
            if (id == null) id = value
        }
    var id: String? = null
    var params: Params? = null
    private var username: String? = null
    private var password: String? = null

    class Params {
        var from: String? = null
        var to: String? = null
        var amount: String? = null
        var address: String? = null
        var id: String? = null
    }

    /** Leaves only the credentials in the request. */
    fun initNull() {
        method = null
        id = null
        params = null
    }

    fun setUsername(username: String) {
        this.username = username
    }

    fun setPassword(password: String) {
        this.password = password
    }

    companion object {
        const val currencies = "getCurrencies"
        const val currenciesFull = "getCurrenciesFull"
        const val minAmount = "getMinAmount"
        const val exchangeAmount = "getExchangeAmount"
        const val createTransaction = "createTransaction"
        const val status = "getStatus"
        const val transactions = "getTransactions"
    }
}
