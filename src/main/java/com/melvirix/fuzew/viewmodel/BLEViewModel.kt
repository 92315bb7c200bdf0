/*
 * Binds to FuzeService, keeps its LocalBinder, and registers itself as the service callback so
 * that connection events, raw packets and responses come back as LiveData. Requests are built as
 * JSON bodies and sent through the binder. init() must run, and the binding must finish
 * (isServiceConnected fires), before any method that dereferences mLocalBinder with !!. Otherwise
 * those methods throw. A firmware update is a loop: mcuUpdate sends the first packet group, and
 * each successful MCU_OTA_UPDATE reply in processMCU sends the next group and posts the progress.
 */
package com.melvirix.fuzew.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import com.melvirix.fuzew.service.FuzeBLEServiceCallbacks
import com.melvirix.fuzew.service.FuzeService
import com.melvirix.fuzew.model.TaggedValue
import com.melvirix.fuzew.util.LogUtil
import com.melvirix.sdk.ManipulatorManager
import com.melvirix.sdk.common.api.CommonApi
import com.melvirix.sdk.common.api.CommonTag
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class BLEViewModel(application: Application) : AndroidViewModel(application), FuzeBLEServiceCallbacks {

    /**
     * Void streams carry events with a null value. Every post uses postValue, so callbacks may
     * arrive on any thread, and several posts made before the main thread runs may reach observers
     * as a single delivery.
     */
    private val mOnServiceConnected = MutableLiveData<Void>()
    private val mOnDeviceConnected = MutableLiveData<Void>()
    private val mOnDeviceReady = MutableLiveData<Void>()
    private val mOnDeviceConnecting = MutableLiveData<Void>()
    private val mOnDeviceDisconnect = MutableLiveData<Void>()
    private val mOnRawPacketSent = MutableLiveData<String>()
    private val mOnRawPacketReceived = MutableLiveData<String>()
    private val mOnResponse = MutableLiveData<TaggedValue>()
    private val mOnSendingFailDisconnect = MutableLiveData<Void>()
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. The !! calls throw
     * while it is null.
     */
    internal var mLocalBinder: FuzeService.LocalBinder? = null
    /**
     * Remembered by connect(device) so that connect() can reconnect to the same device.
     */
    internal var mDevice: BluetoothDevice? = null

    val isServiceConnected: LiveData<Void>
        get() = mOnServiceConnected

    val isDeviceConnected: LiveData<Void>
        get() = mOnDeviceConnected

    val isDeviceReady: LiveData<Void>
        get() = mOnDeviceReady

    val isDeviceDisconnected: LiveData<Void>
        get() = mOnDeviceDisconnect

    val rawPacketSent: LiveData<String>
        get() = mOnRawPacketSent

    val rawPacketReceived: LiveData<String>
        get() = mOnRawPacketReceived

    val response: LiveData<TaggedValue>
        get() = mOnResponse

    val isDeviceConnecting: LiveData<Void>
        get() = mOnDeviceConnecting

    val isSendingFailDisconnect: LiveData<Void>
        get() = mOnSendingFailDisconnect

    /**
     * Throws if the service is not bound.
     */
    val isConnected: Boolean
        get() = mLocalBinder!!.isConnected()

    /**
     * Does nothing while the binder is null.
     */
    fun registerCallback() {
        if (mLocalBinder != null) {
            mLocalBinder!!.registerCallback(this)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the binding made in init, so init is expected to have run first.
        getApplication<Application>().unbindService(this.mConnection)
    }

    fun init() {
        val intent = Intent(getApplication<Application>(), FuzeService::class.java).apply {
            putExtra("API_TYPE_EXTRA", ManipulatorManager.API_TYPE.X)
        }

        // Binding is asynchronous, and the binder arrives later in mConnection. BIND_AUTO_CREATE
        // starts the service if it is not running.
        getApplication<Application>().bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    fun connect(device: BluetoothDevice) {
        mDevice = device
        mLocalBinder!!.connect(mDevice!!)
    }

    /**
     * Does nothing if no device was ever passed to connect(device).
     */
    fun connect() {
        if (mDevice != null) {
            mLocalBinder!!.connect(mDevice!!)
        }
    }

    fun disconnect() {
        mLocalBinder!!.disconnect()
    }

    /**
     * Re-registers this ViewModel before every send so the reply reaches onDataReceived. A null
     * body sends the request type alone.
     */
    fun callApi(type: String, body: String? = null) {
        registerCallback()
        mLocalBinder!!.sendPackets(CommonApi.req(type, body))
    }

    fun getBatteryStateReq() {
        callApi("GetBatteryStat")
    }

    fun getConfigurationState() {
        callApi("ConfigStat")
    }

     //create or confirm
    fun mutualNew(isCreate: Boolean) {
        mutual(isCreate, true)
    }

    /**
     * With isNew false, the state field is omitted. For example, mutual(true, false) sends only
     * auth, while mutual(true, true) sends state "create" plus auth.
     */
    fun mutual(isCreate: Boolean, isNew: Boolean) {
        val mutualMessage = JsonObject()
        if (isNew) {
            mutualMessage.addProperty("state", if (isCreate) "create" else "confirm")
        }
        mutualMessage.addProperty("auth", "YOUR_MUTUAL_AUTH_TOKEN")
        callApi("MAuth", mutualMessage.toString())
    }

    fun updateBalance(index: Int, balance: String, exchangeBalance: String, lastUpdate: String) {
        // An empty balance is sent as "0", and the result is then cut to 15 characters.
        // exchangeBalance and lastUpdate are not cut.
        val b = if (balance.isEmpty()) "0" else balance
        val accountArray = JsonArray()
        val account = JsonObject()
        val accountObject = JsonObject()
        account.addProperty("account_index", index)
        account.addProperty("balance", cutString(b, 15))
        account.addProperty("exchange_balance", exchangeBalance)
        account.addProperty("last_update", lastUpdate)
        accountArray.add(account)
        // The payload is {"array":[account]}, which always holds exactly one account.
        accountObject.add("array", accountArray)

        // Logs the payload at error level before sending.
        LogUtil.error("TAG", accountObject.toString())
        callApi("PutAllAccounts", accountObject.toString())
    }

    /**
     * Sends a fixed list of three currencies, with cc_id 0, 1 and 2. Each is enabled, and each
     * order_index equals its cc_id.
     */
    fun updateOrders() {
        val ccArray = JsonArray()
        val currencyEnable = JsonObject()
        currencyEnable.addProperty("cc_id", 0)
        currencyEnable.addProperty("enable", true)
        currencyEnable.addProperty("order_index", 0)
        ccArray.add(currencyEnable)
        val currencyEnable1 = JsonObject()
        currencyEnable1.addProperty("cc_id", 1)
        currencyEnable1.addProperty("enable", true)
        currencyEnable1.addProperty("order_index", 1)
        ccArray.add(currencyEnable1)
        val currencyEnable2 = JsonObject()
        currencyEnable2.addProperty("cc_id", 2)
        currencyEnable2.addProperty("enable", true)
        currencyEnable2.addProperty("order_index", 2)
        ccArray.add(currencyEnable2)
        val currencyObject = JsonObject()
        currencyObject.add("array", ccArray)
        LogUtil.error("TAG", currencyObject.toString())

        callApi("PutCurrencyEnable", currencyObject.toString())
    }

    /**
     * txMessage is sent uncut.
     */
    fun getSignature(accountIndex: Int, txMessage: String) {
        val accountObject = JsonObject()
        accountObject.addProperty("account_index", accountIndex)
        accountObject.addProperty("tx_message", txMessage)
        callApi("GetSignature", accountObject.toString())
    }

    fun getSignatureWithInfo(accountIndex: Int, balance: String, lastUpdate: String, otpSeed: String, txMessage: String) {
        val accountObject = JsonObject()
        accountObject.addProperty("account_index", accountIndex)
        // Unlike updateBalance, an empty balance is not replaced by "0" here.
        accountObject.addProperty("balance", cutString(balance, 15))
        accountObject.addProperty("last_update", lastUpdate)
        accountObject.addProperty("otp_seed", otpSeed)
        accountObject.addProperty("tx_message", txMessage)
        callApi("GetSignatureWithInform", accountObject.toString())
    }

    fun transactionInformation(isReceived: Boolean, isShown: Boolean, amount: String) {
        val accountObject = JsonObject()
        // The account index is fixed at 0.
        accountObject.addProperty("account_index", 0)
        accountObject.addProperty("is_received", isReceived)
        accountObject.addProperty("is_shown", isShown)
        accountObject.addProperty("amount", cutString(amount, 15))
        callApi("ShowTransactionInform", accountObject.toString())
    }

    fun getVersionReq() {
        callApi("GetVersion")
    }

    fun factoryResetReq() {
        // Skips callApi, so registerCallback is not called first. It passes its own three flags to
        // sendPackets.
        mLocalBinder!!.sendPackets(CommonApi.req("DoFactoryReset", null), true, false, false)
    }

    fun changeDeviceName(name: String) {
        val deviceName = JsonObject()
        deviceName.addProperty("name", name)
        callApi("PutDeviceName", deviceName.toString())
    }

    fun setThreshold(threshold: Int) {
        mLocalBinder!!.setThreshold(threshold)
    }

    fun prepareThresholdForBigData() {
        mLocalBinder!!.prepareThresholdForBigData()
    }

    /**
     * Each callback below republishes one service event as a null-valued LiveData event.
     */
    override fun onDeviceReady() {
        mOnDeviceReady.postValue(null)
    }

    override fun onDeviceConnected() {
        mOnDeviceConnected.postValue(null)
    }

    override fun onDeviceConnecting() {
        mOnDeviceConnecting.postValue(null)
    }

    override fun onDeviceDisconnected() {
        mOnDeviceDisconnect.postValue(null)
    }

    /**
     * Disconnecting has no LiveData and is not published.
     */
    override fun onDeviceDisconnecting() {

    }

    /**
     * Replies to the MCU OTA tag drive the update loop. Every other tag is forwarded whole as a
     * TaggedValue.
     */
    override fun onDataReceived(tag: Byte, isSuccess: Boolean, code: String?, result: Any?) {
        // MCU update response
        if (tag == CommonTag.MCU_OTA_UPDATE) {
            processMCU(tag, isSuccess, code, result)
        } else {
            mOnResponse.postValue(TaggedValue(tag, isSuccess, code, result))
        }
    }

    /**
     * Throws if called before mcuUpdate has set mUpdatePackets.
     */
    private fun processMCU(tag: Byte, success: Boolean, code: String?, data: Any?) {
        if (success) {
            // mUpdatePosition counts the groups already sent, and the division is done in double
            // so it does not truncate to 0. With 4 groups: the first ack sees position 1 and posts
            // 25, then posts 50 and 75, and the fourth ack finds position 4 and posts 100.
            val progress = (mUpdatePosition.toDouble() / mUpdatePackets!!.size * 100).toInt()
            if (mUpdatePosition < mUpdatePackets!!.size) {
                // Update progress
                mOnResponse.postValue(TaggedValue(tag, true, code, progress))

                // Send next data
                thresholdForBigData()
                // The big-data threshold is re-applied before every group after the first. The
                // post-increment sends the current group and advances the position.
                otaSend(mUpdatePackets!![mUpdatePosition++], false)
            } else {
                // Finish update
                mOnResponse.postValue(TaggedValue(tag, true, code, 100))
            }
        } else {
            // A failed ack always reports progress 0, whatever data came back. The position is not
            // reset, and only a new mcuUpdate restarts it.
            // Update failed
            mOnResponse.postValue(TaggedValue(tag, false, code, 0))
        }
    }

    fun thresholdForBigData() {
        mLocalBinder!!.thresholdForBigData()
    }

    fun highPriority() {
        mLocalBinder!!.highPriority()
    }

    /**
     * isFirst is true only for the group sent from mcuUpdate. The two trailing flags are always
     * true here.
     */
    fun otaSend(packets: List<ByteArray>, isFirst: Boolean) {
        mLocalBinder!!.sendPackets(packets, isFirst, true, true)
    }

    fun bleUpdate(path: String) {
        mLocalBinder!!.bleUpdate(path)
    }

    fun bleUpdateNordic(fileStreamUri: Uri, path: String) {
        mLocalBinder!!.bleUpdateNordic(fileStreamUri, path)
    }

    /**
     * Resets the position so that a new update starts from group 0. The threshold and priority are
     * set before the first send. After the send, the position is 1, so the next successful ack
     * sends group 1.
     */
    fun mcuUpdate(fileBytes: ByteArray) {
        mUpdatePackets = CommonApi.otaOriginalReq(fileBytes)
        mUpdatePosition = 0
        prepareThresholdForBigData()
        highPriority()
        this.otaSend(mUpdatePackets!![mUpdatePosition++], true)
    }

    /**
     * Prefixes the packet text with "RX: " for display. onRawPacketSent does the same with "TX: ".
     */
    override fun onRawPacketReceived(rx: String) {
        mOnRawPacketReceived.postValue("RX: $rx")
    }

    override fun onRawPacketSent(tx: String) {
        mOnRawPacketSent.postValue("TX: $tx")
    }

    override fun onSendFailDisconnect() {
        mOnSendingFailDisconnect.postValue(null)
    }

    /**
     * Keeps the first len characters. For example, a 20-character string with len 15 becomes its
     * first 15 characters, and shorter strings are returned unchanged.
     */
    private fun cutString(data: String, len: Int): String {
        return (if (data.length > len) data.substring(0, len) else data)
    }

    /**
     *
     * @return the bluetooth device which connected, returns null if there is no session
     */
    fun getBluetoothDevice(): BluetoothDevice? {
        // Returns null while the service is not bound.
        return if (mLocalBinder == null) null else mLocalBinder!!.getBluetoothDevice()
    }

    /**
     * Shared state between mcuUpdate and processMCU: the packet groups and the index of the next
     * group to send.
     */
    private var mUpdatePackets: List<List<ByteArray>>? = null
    private var mUpdatePosition: Int = 0

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast assumes the service returns its in-process LocalBinder, and it throws if
            // the binder has any other type.
            mLocalBinder = service as FuzeService.LocalBinder
            // Registers before posting, so observers reacting to isServiceConnected can call the
            // API at once.
            mLocalBinder!!.registerCallback(this@BLEViewModel)
            mOnServiceConnected.postValue(null)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // From here on, the !! calls throw until the service binds again.
            mLocalBinder = null
        }
    }
}
