/*
 * Lists the swap records stored in Realm and refreshes them from the server on request. A tap on
 * an item's refresh control sends a status request through the view model. When the status reply
 * arrives, the matching record is updated, and a finished swap triggers a transactions request.
 * The transactions reply then copies amounts, fees and hashes into the stored record. The view
 * model must be set up before the list, because the adapter's click handler calls mViewModel.
 */
package com.melvirix.fuzew.screen.side

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.melvirix.fuzew.R
import com.melvirix.fuzew.screen.base.UIBaseActivity
import com.melvirix.fuzew.screen.data.SwapHistoryData
import com.melvirix.fuzew.screen.side.adapter.SwapHistoryAdapter
import com.melvirix.fuzew.util.LogUtil
import com.melvirix.fuzew.viewmodel.ChangellyViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.realm.Realm
import io.realm.RealmList

class SwapHistoryActivity : UIBaseActivity() {
    val TAG = SwapHistoryActivity::class.java.simpleName
    private lateinit var mViewModel : ChangellyViewModel
    /**
     * Replaced in showHistory by the Realm query result; later status updates search this list by
     * id.
     */
    private var mSwapHistoryList = RealmList<SwapHistoryData>()
    private var mSwapHistoryAdapter: SwapHistoryAdapter?= null
    // Holds the stored swaps the list shows, so it stays open until onDestroy.
    private var mRealm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityView(this, R.layout.activity_swap_history, true, R.string.swap_history)
        initViewModel()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRealm?.close()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(ChangellyViewModel::class.java)
        mViewModel.init()
        // Server and client errors are only logged, and the list is left as it was.
        mViewModel.obServerError().observe(this, Observer<Void> {
            LogUtil.error(this.TAG, "isServerError")
        })
        mViewModel.obClientError().observe(this, Observer<Void> {
            LogUtil.error(this.TAG, "isClientError")
        })

        mViewModel.obStatus().observe(this, Observer<JsonObject> {
            parseStatus(it)
        })
        mViewModel.obTransactions().observe(this, Observer<JsonObject> {
            parseTransaction(it)
        })
    }

    private fun initView() {
        showHistory()
    }

    private fun showHistory() {
        val defaultInstance = Realm.getDefaultInstance()
        var swapHistoryList = RealmList<SwapHistoryData>()
        swapHistoryList.addAll(
                defaultInstance
                        .where(SwapHistoryData::class.java)
                        .findAll()
        )
        mSwapHistoryList = swapHistoryList
        mRealm = defaultInstance
        // Each refresh click passes the item's id, and the answer comes back later through the
        // obStatus observer.
        mSwapHistoryAdapter = SwapHistoryAdapter(mSwapHistoryList, object : SwapHistoryAdapter.OnItemClick {
            override fun onClickRefresh(id: String) {
                reqStatus(id)
            }
        })
        var recyclerView = findViewById<RecyclerView>(R.id.swap_history_list)
        var layoutManager = recyclerView.layoutManager
        // The reversed, end-stacked layout puts the last stored record at the top. The flags are
        // set only when the layout from the XML uses a LinearLayoutManager.
        if (layoutManager is LinearLayoutManager) {
            layoutManager.reverseLayout = true
            layoutManager.stackFromEnd = true
        }
        recyclerView.adapter = mSwapHistoryAdapter
    }

    private fun reqStatus(it: String) {
        mViewModel.getStatus(it)
    }

    /**
     * Edits the objects in mSwapHistoryList directly, so the changes must run inside a Realm write
     * transaction.
     */
    @Synchronized
    private fun parseStatus(it: JsonObject?) {
        LogUtil.error(TAG, "parseStatus")
        if (it !=null && !it.isJsonNull) {
            // the response id carries the swap id after the "_"
            var reqId = it.get("id")?.asString?.split("_")
            // A reply id such as "x_42" splits into two parts, giving the swap id "42". Any id
            // with no underscore or with more than one is ignored.
            if (reqId != null && reqId.size == 2) {
                var result = it.get("result")
                // A reply with an error member has no result member.
                if (result != null && !result.isJsonNull) {
                    val id = reqId[1]
                    val status = it.get("result").asString
                    // On the same thread this handle opens the same Realm that holds
                    // mSwapHistoryList. Closing it at the end lowers that Realm's open count, and
                    // mRealm stays open.
                    var defaultInstance = Realm.getDefaultInstance()
                    defaultInstance.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            // Only the first record with a matching id is updated.
                            for (idx in 0 until mSwapHistoryList.size) {
                                if (mSwapHistoryList[idx]?.id == id) {
                                    mSwapHistoryList[idx]?.status = status
                                    mSwapHistoryAdapter?.notifyItemChanged(idx)
                                    if (status == SwapHistoryData.STATUS_FINISHED) {
                                        // Only sends the request. The details are written later,
                                        // when the reply reaches parseTransaction.
                                        reqGetTransaction(mSwapHistoryList[idx]!!)
                                    }
                                    break
                                }
                            }
                        }
                    })
                    defaultInstance.close()
                }
            }
        }
    }

    private fun reqGetTransaction(swapHistoryDataTmp: SwapHistoryData) {
        val address = swapHistoryDataTmp.payinAddress
        val id = swapHistoryDataTmp.id
        mViewModel.getTransactions(address, id)
    }

    private fun parseTransaction(it: JsonObject?) {
        if (it !=null && !it.isJsonNull) {
            var reqId = it.get("id")?.asString?.split("_")
            if (reqId != null && reqId.size == 2) {
                val id = reqId[1]
                var result = it.get("result")
                if (result != null && !result.isJsonNull) {
                    // asJsonArray throws if the result is not a JSON array.
                    val dataTmp = it.get("result").asJsonArray.toString()
                    // Gson builds plain objects that Realm does not manage, so they are only used
                    // as a source of values.
                    var swapHistoryDataArray = Gson().fromJson(dataTmp, Array<SwapHistoryData>::class.java)
                    val defaultInstance = Realm.getDefaultInstance()
                    defaultInstance.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            for (swapHistoryDataTmp in swapHistoryDataArray) {
                                // Only entries that are finished and carry the id from the reply
                                // are copied. Other entries in the array are skipped.
                                if (swapHistoryDataTmp.status == SwapHistoryData.STATUS_FINISHED &&
                                        swapHistoryDataTmp.id == id) {
                                    // The record is looked up through the transaction's realm. If
                                    // no record has this id, findFirst returns null and every
                                    // assignment below is skipped.
                                    val swapDateDB = realm
                                            .where(SwapHistoryData::class.java)
                                            .equalTo("id", swapHistoryDataTmp.id)
                                            .findFirst()
                                    swapDateDB?.amountTo = swapHistoryDataTmp.amountTo
                                    swapDateDB?.moneySent = swapHistoryDataTmp.moneySent
                                    swapDateDB?.rate = swapHistoryDataTmp.rate
                                    swapDateDB?.totalFee = swapHistoryDataTmp.totalFee
                                    swapDateDB?.networkFee = swapHistoryDataTmp.networkFee
                                    swapDateDB?.payinHash = swapHistoryDataTmp.payinHash
                                    swapDateDB?.payoutHash = swapHistoryDataTmp.payoutHash
                                    // The row is redrawn only when the adapter reports a position
                                    // for this id.
                                    val pos = mSwapHistoryAdapter?.getPosition(swapHistoryDataTmp.id)
                                    pos?.let {
                                        mSwapHistoryAdapter?.notifyItemChanged(pos)
                                    }
                                }
                            }
                        }
                    })
                    // Closed after the transaction commits, so this handle is released once the
                    // write is done.
                    defaultInstance.close()
                }
            }
        }
    }
}
