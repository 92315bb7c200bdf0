/*
 * Drives the connection to a Bluetooth wallet device for every screen built on it, and turns
 * device commands into JSON calls on a shared BLEViewModel. LiveData observers on that view model
 * lead into a fixed handshake. When the device is ready it asks for the version, runs mutual
 * authentication with a 16-byte key kept in Realm, and then pushes unsent account balances in
 * batches of five. Only after that does it set MyApplication.isEnabled, hide the loading dialog
 * and call onBleDeviceReady. Every device reply passes through preOnBleResponse, which keeps the
 * handshake replies and hands the rest to subclasses. The class also owns one loading dialog and
 * one lost-connection dialog.
 */
package com.melvirix.fuzew.screen.base

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.melvirix.fuzew.MyApplication
import com.melvirix.fuzew.R
import com.melvirix.fuzew.model.TaggedValue
import com.melvirix.fuzew.screen.connect.TurnOnActivity
import com.melvirix.fuzew.screen.data.AccountData
import com.melvirix.fuzew.screen.data.BLEInfo
import com.melvirix.fuzew.screen.data.BasicInfo
import com.melvirix.fuzew.screen.data.CurrencyData
import com.melvirix.fuzew.screen.data.ExChangeData
import com.melvirix.fuzew.screen.data.JsonData
import com.melvirix.fuzew.screen.data.VersionInfo
import com.melvirix.fuzew.screen.widget.CustomDialog
import com.melvirix.fuzew.screen.widget.LoadingDialog
import com.melvirix.fuzew.util.CommonUtil
import com.melvirix.fuzew.util.LogUtil
import com.melvirix.fuzew.util.VersionChecker
import com.melvirix.fuzew.viewmodel.BLEViewModel
import com.melvirix.sdk.wallet.api.WalletTag
import com.melvirix.sdk.wallet.data.BtsW_GetSignatureWithInformation
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import java.security.SecureRandom
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

abstract class BaseActivity : UIBaseActivity() {
    private val TAG = javaClass.simpleName

    /**
     * Arms the double-back-to-exit check in onBackPressedCheck. It is set back to false by a timer
     * thread two seconds later.
     */
    var isFinish: Boolean = false

    /**
     * Hooks for subclasses. onBleDeviceReady fires only after mutual authentication and the
     * balance sync finish. GetVersion and MAuth replies never reach onBleResponse.
     */
    protected abstract fun onBleDeviceReady()
    protected abstract fun onBleLostConnected()
    protected abstract fun onBleResponse(type: String, isSuccess: Boolean, code: String?, result: Any?)
    protected abstract fun onBleServiceConnected()

    var isPaused: Boolean = false

    private lateinit var mViewModel: BLEViewModel
    /**
     * Ids of the accounts in the balance batch now waiting for a PutAllAccounts reply. While it is
     * non-empty, such a reply moves the sync forward.
     */
    var mRemainingAccountIdList = ArrayList<Int>()

    protected val isBLEConnected: Boolean
        get() = mViewModel.isConnected

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before initViewModels subscribes to it. init runs last, so the
        // observers are already attached when the first events arrive.
        mViewModel = ViewModelProviders.of(this).get(BLEViewModel::class.java)
        initViewModels()
        mViewModel.init()
    }

    private fun initViewModels() {
        mViewModel.isServiceConnected.observe(this, Observer { this.preOnBleServiceConnected() })
        mViewModel.isDeviceConnected.observe(this, Observer { this.preOnBleConnected() })
        mViewModel.isDeviceReady.observe(this, Observer { this.preOnBleDeviceReady() })
        mViewModel.isDeviceDisconnected.observe(this, Observer { this.preOnBleLostConnected() })
        mViewModel.isSendingFailDisconnect.observe(this, Observer { this.sendingFailDisconnected() })
        // Turns the numeric tag into an API name such as GetVersion or MAuth. That name is how
        // preOnBleResponse routes the reply.
        mViewModel.response.observe(this, Observer<TaggedValue> { bleResponse ->
            val type = WalletTag.getApiString(bleResponse!!.tag)
            this.preOnBleResponse(type, bleResponse.flag, bleResponse.name, bleResponse.value)
        })
    }

    override fun onResume() {
        super.onResume()
        if (mViewModel != null) {
            // Registers the view model callback again each time this screen comes to the
            // foreground.
            mViewModel.registerCallback()
        }
        // If the handshake has already finished for the app, a loading dialog left over from an
        // earlier connect is dismissed.
        if (MyApplication.isEnabled) {
            hideLoading()
        }
    }

    fun getBluetoothDevice(address: String): BluetoothDevice? {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        // getRemoteDevice throws IllegalArgumentException for a malformed address. Returning null
        // lets bleConnect(address) report false instead of crashing.
        return try {
            bluetoothAdapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun bleConnect(bluetoothDevice: BluetoothDevice) {
        mViewModel.connect(bluetoothDevice)
    }

    /**
     * Reconnects to the first device address stored in BLEInfo. The realm is closed before
     * connecting, and with no stored address nothing happens.
     */
    fun bleConnect() {
        val realm = Realm.getDefaultInstance()
        val bleInfo = realm.where(BLEInfo::class.java).findFirst()
        val address = bleInfo?.deviceAddress
        realm.close()
        if (address != null) {
            bleConnect(address)
        }
    }

    /**
     * Returns false only when the address cannot be resolved. A true result means the connect
     * request was issued, not that the link is up.
     */
    fun bleConnect(address: String): Boolean {
        LogUtil.error(TAG,"address : " + address)
        val bluetoothDevice = getBluetoothDevice(address) ?: return false

        bleConnect(bluetoothDevice)

        return true
    }

    fun bleDisconnect() {
        if (mViewModel != null) {
            mViewModel.disconnect()
        }
    }

    private fun preOnBleServiceConnected() {
        onBleServiceConnected()
    }

    /**
     * A new link clears any lost-connection notice and shows loading until
     * completedRemainingBalance or a disconnect hides it.
     */
    private fun preOnBleConnected() {
        hideLostConnectionPopup()
        showLoading()
    }

    /**
     * First step of the handshake. The GetVersion reply is handled in preOnBleResponse.
     */
    private fun preOnBleDeviceReady() {
        bleGetVersionReq()
    }

    private fun completedMutualAuth() {
        checkRemainingBalance()
    }

    /**
     * End of the handshake. The app-wide flag lets onResume in other screens hide their loading
     * dialogs.
     */
    private fun completedRemainingBalance() {
        MyApplication.isEnabled = true
        hideLoading()
        onBleDeviceReady()
    }

    /**
     * Clears the app-wide ready flag so the next connection must go through the handshake again.
     */
    private fun preOnBleLostConnected() {
        MyApplication.isEnabled = false
        hideLoading()
        showLostConnectionPopup()
        onBleLostConnected()
    }

    /**
     * Routes every device reply. GetVersion and MAuth are handled here, a reply with code 6302
     * only hides loading, and everything else goes to the subclass.
     */
    private fun preOnBleResponse(type: String, isSuccess: Boolean, code: String?, result: Any?) {
        LogUtil.error(TAG,"type : " + type + ", isSuccess : " + isSuccess + ", code : " + code + ", result : " + result)

        if ("GetVersion" == type) {
            if (isSuccess) {
                if (result is String) {
                    val versionInfo = VersionChecker.saveVersionInfo(result)
                    // The version check only decides whether the MAuth request carries a state
                    // field. Authentication happens in both branches.
                    if (isDeviceVersionOver115(versionInfo)) {
                        mutualAuth(true)
                    } else {
                        mutualAuth(false)
                    }
                }
            } else {
                LogUtil.info(TAG,"2002")
                CommonUtil.showNoticeDialog(this, getString(R.string.error_2002))
            }
        } else if ("MAuth" == type) {
            checkMutual(isSuccess, result)
        } else if ("6302" == code) {
            hideLoading()
        } else {
            onBleResponse(type, isSuccess, code, result)
        }

        // Runs after the routing above, so a PutAllAccounts reply also reaches onBleResponse. The
        // batch advances whatever isSuccess is.
        if (mRemainingAccountIdList.size > 0) {
            if ("PutAllAccounts" == type) {
                successRemainingBalance()
            }
        }
    }

    //---------------   Device Commands Start  ---------------

    fun bleGetVersionReq() {
        mViewModel.getVersionReq()
    }

    fun bleGetBatteryStat() {
        mViewModel.getBatteryStateReq()
    }

    fun bleGetConfigurationState() {
        mViewModel.getConfigurationState()
    }

    fun blePutDeviceName(name: String) {
        mViewModel.changeDeviceName(name)
    }

    fun bleCallFactoryReset() {
        mViewModel.factoryResetReq()
    }

    fun bleAddCurrency(currency: CurrencyData) {
        val realm = Realm.getDefaultInstance()
        // The order sent is the number of enabled currencies with publicAndChain set that exist at
        // call time. For example, with three such rows stored, the order is 3.
        val count = realm.where(CurrencyData::class.java)
                .isNotNull("publicAndChain")
                .equalTo("enable", true)
                .findAll()
                .size
        realm.close()

        val json = JsonObject()
        json.addProperty("cc_id", currency.ccId)
        json.addProperty("enable", currency.isEnable)
        json.addProperty("order", count)
        // The coin type goes out as hex with a 0x prefix. The symbol is cut to 5 characters and
        // the name to 10.
        json.addProperty("coin_type", "0x" + CommonUtil.bytesToHex(currency.bipType))
        json.addProperty("symbol", cutString(currency.symbol, 5))
        json.addProperty("name", cutString(currency.name, 10))

        LogUtil.error(TAG,"result : " + json)
        mViewModel.callApi("AddCurrency", json.toString())
    }

    fun bleAddAccount(id: Int) {
        val realm = Realm.getDefaultInstance()

        val accountData = realm.copyFromRealm(realm.where(AccountData::class.java).equalTo("id", id).findFirst()!!)
        if (accountData != null) {
            val json = JsonObject()
            json.addProperty("account_index", accountData.id)
            json.addProperty("cc_id", accountData.ccId)
            json.addProperty("cc_id_index", accountData.index)
            json.addProperty("address", accountData.address)
            json.addProperty("balance", accountData.balance)
            // The exchange balance is always sent as the string 0. Only the raw balance comes from
            // the stored account.
            json.addProperty("exchange_balance", "0")
            json.addProperty("last_update", accountData.dateString)

            LogUtil.error(TAG,"result : " + json)
            mViewModel.callApi("AddAccount", json.toString())
        }

        realm.close()
    }

    fun bleUpdateBalance(data: String) {
        LogUtil.error(TAG,data)
        mViewModel.callApi("PutAllAccounts", data)
    }

    fun bleUpdateCurrencyEnabled(data: String) {
        LogUtil.error(TAG,data)
        mViewModel.callApi("PutCurrencyEnable", data)
    }

    /**
     * The amount is cut to 15 characters before it is sent.
     */
    fun bleTransactionInformation(id: Int, isReceived: Boolean, isShown: Boolean, amount: String) {
        val json = JsonObject()
        json.addProperty("account_index", id)
        json.addProperty("is_received", isReceived)
        json.addProperty("is_shown", isShown)
        json.addProperty("amount", cutString(amount, 15))

        mViewModel.callApi("ShowTransactionInform", json.toString())
    }

    fun bleGetSignature(sigInfo: BtsW_GetSignatureWithInformation) {
        val json = JsonObject()
        json.addProperty("account_index", sigInfo.accountIndex)
        json.addProperty("tx_message", CommonUtil.bytesToHex(sigInfo.txMessage))

        mViewModel.callApi("GetSignature", json.toString())
    }

    /**
     * The seed and the transaction bytes are sent as hex strings next to the balance and date
     * shown on the device.
     */
    fun bleGetSignatureWithInformation(sigInfo: BtsW_GetSignatureWithInformation) {
        val json = JsonObject()
        json.addProperty("account_index", sigInfo.accountIndex)
        json.addProperty("balance", sigInfo.balance)
        json.addProperty("last_update", sigInfo.date)
        json.addProperty("otp_seed", CommonUtil.bytesToHex(sigInfo.seed))
        json.addProperty("tx_message", CommonUtil.bytesToHex(sigInfo.txMessage))

        mViewModel.callApi("GetSignatureWithInform", json.toString())
    }

    /**
     * The whole firmware file is read into memory and handed over as bytes. The BLE update, by
     * contrast, receives only the path.
     */
    fun bleMcuUpdate(path: String) {
        val file = File(path)

        mViewModel.mcuUpdate(file.readBytes())
    }

    fun bleBleUpdate(path: String) {
        mViewModel.bleUpdate(path)
    }

    /**
     * Sends the stored 16-byte key as hex. When isUpdate is true it adds a state of create or
     * confirm, depending on whether a key was just made.
     */
    private fun mutualAuth(isUpdate: Boolean) {
        val realm = Realm.getDefaultInstance()

        var basicInfo: BasicInfo? = realm.where(BasicInfo::class.java).findFirst()

        var info: ByteArray? = null

        // A new key is generated whenever none is stored or the stored one was never confirmed. An
        // unconfirmed key is therefore replaced on every attempt, and it becomes fixed only once
        // checkMutual sees created.
        val isCreate = if (basicInfo?.mutualAuth == null || !basicInfo!!.isCreatedMutualAuth) {
            // no confirmed key yet: store a newly generated one
            realm.executeTransaction { transactionRealm ->
                if (basicInfo == null) {
                    basicInfo = transactionRealm.createObject(BasicInfo::class.java)
                }
                // 16 bytes from SecureRandom become a 32-character hex string in the request.
                val newAuth = ByteArray(16)
                SecureRandom().nextBytes(newAuth)
                basicInfo!!.mutualAuth = newAuth
                info = newAuth
            }
            true
        } else {
            info = basicInfo!!.mutualAuth
            false
        }
        realm.close()

        val json = JsonObject()
        if (isUpdate) {
            val state = if (isCreate) "create" else "confirm"
            json.addProperty("state", state)
        }
        json.addProperty("auth", CommonUtil.bytesToHex(info))

        LogUtil.error(TAG,"MAuth request")
        mViewModel.callApi("MAuth", json.toString())
    }

    /**
     * Keeps at most maxLength characters and lets null and shorter strings through unchanged. For
     * example, Bitcoin Cash with a limit of 10 becomes Bitcoin Ca.
     */
    private fun cutString(origin: String?, maxLength: Int): String? {
        return if (origin != null && origin.length > maxLength) origin.substring(0, maxLength) else origin
    }

    /**
     * Returns whether the device is linked, and shows a not-found notice when it is not.
     */
    fun checkConnectedAndPopup(): Boolean {
        var result = true

        if (!mViewModel.isConnected) {
            CommonUtil.showNoticeDialog(this, R.string.couldnt_find_the_fuzew)
            result = false
        }

        return result
    }

    /**
     * Same check as checkConnectedAndPopup, but it shows the turn-on prompt used before sending.
     */
    fun checkConnectedAndPopupForSend(): Boolean {
        var result = true

        if (!mViewModel.isConnected) {
            CustomDialog.Builder(this)
                    .title(resources.getString(R.string.turn_on_your_fuzew))
                    .contentSmall(R.string.turn_on_your_fuzew_popup_msg)
                    .isOKFirstButton(true)
                    .build()
                    .show()
            result = false
        }

        return result
    }

    /**
     * The first press shows a toast and returns false. A second press within two seconds returns
     * true, so the caller can finish.
     */
    fun onBackPressedCheck(): Boolean {
        if (isFinish) {
            return isFinish
        }
        Toast.makeText(this, getString(R.string.finish_info), Toast.LENGTH_SHORT).show()
        isFinish = true
        // The timer thread resets the flag after 2000 ms, which closes the window for a second
        // press.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                isFinish = false
            }
        }, (2 * 1000).toLong())
        return false
    }

    /**
     * The result is simply VersionChecker.needsFirmwareUpdate applied to 1.1.14 and the stored MCU
     * version, which may be null.
     */
    private fun isDeviceVersionOver115(versionInfo: VersionInfo?): Boolean {
        val result = VersionChecker.needsFirmwareUpdate("1.1.14", versionInfo?.mcuVersion)

        if (result) {
            LogUtil.error(TAG,"isOver true")
        } else {
            LogUtil.error(TAG,"isOver false")
        }
        return result
    }

    /**
     * Acts only on a successful string reply. A matched value other than created, matched or
     * not_matched, or a failure, leads to no next step.
     */
    private fun checkMutual(isSuccess: Boolean, result: Any?) {
        if (isSuccess && result is String) {
            val jsonObject = JsonParser().parse(result).asJsonObject
            val matched = jsonObject.get("matched").asString
            val realm: Realm

            when (matched) {
                "created" -> {
                    realm = Realm.getDefaultInstance()
                    val basicInfo = realm.where(BasicInfo::class.java).findFirst()
                    val versionInfo = realm.where(VersionInfo::class.java).findFirst()

                    if (basicInfo != null) {
                        // The device reports created although this app already confirmed a key,
                        // and the version check is false. The database is reset but keeps the key,
                        // the user is told, and the link is dropped without the lost-connection
                        // popup.
                        if (basicInfo.isCreatedMutualAuth && !isDeviceVersionOver115(versionInfo)) {
                            LogUtil.error(TAG,"fuzeW factory reset  under MCU 1.1.5 version ")
                            CommonUtil.initDatabaseWithMutualAuth(basicInfo.mutualAuth)
                            showMutualFailDialog(true)
                            isIgnoreDisconnectPopup = true
                            bleDisconnect()
                        } else {
                            LogUtil.error(TAG,"RESULT_MUTUAL_AUTH_CREATED ")
                            // Marks the key as confirmed so that later mutualAuth calls reuse it
                            // instead of generating a new one.
                            realm.executeTransaction { basicInfo.isCreatedMutualAuth = true }
                            completedMutualAuth()
                        }
                    }
                    realm.close()
                }
                "matched" -> {
                    LogUtil.error(TAG,"RESULT_MUTUAL_AUTH_MATCHED ")
                    completedMutualAuth()
                }
                "not_matched" -> {
                    // The device holds a different key. All local data is cleared and the link is
                    // dropped.
                    LogUtil.error(TAG,"RESULT_MUTUAL_AUTH_NOT_MATCHED ")
                    CommonUtil.initDatabase()
                    showMutualFailDialog(false)
                    isIgnoreDisconnectPopup = true
                    bleDisconnect()
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled. Dismissing it always restarts the app at TurnOnActivity.
     */
    private fun showMutualFailDialog(isReset: Boolean) {
        val message = if (isReset) R.string.unmatch_mutual_reset_card_msg else R.string.unmatch_mutual_msg

        val popup = CustomDialog.Builder(this)
                .title(resources.getString(R.string.notice))
                .contentSmall(message)
                .isOKFirstButton(true)
                .build()
        popup.setCancelable(false)
        popup.setCanceledOnTouchOutside(false)
        popup.show()
        popup.setOnDismissListener { goTurnOnActivity() }
    }

    /**
     * CLEAR_TASK with NEW_TASK removes every activity already open, so TurnOnActivity becomes the
     * only screen.
     */
    private fun goTurnOnActivity() {
        val intent = Intent(this, TurnOnActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    var isReserveHideLoadingDialog: Boolean = false

    /**
     * A single LoadingDialog is reused. Calls after destruction are ignored to avoid showing a
     * window on a dead activity.
     */
    private fun showLoading() {
        if (isDestroyed) {
            return
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        mLoadingDialog!!.show()
    }

    private fun hideLoading() {
        if (isDestroyed) {
            return
        }
        if (mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
        }
    }

    /**
     * The previous popup is dismissed first, so at most one lost-connection dialog is shown.
     */
    private fun showLostConnectionPopup() {
        if (isIgnoreDisconnectPopup) {
            return
        }
        if (isDestroyed) {
            return
        }
        hideLostConnectionPopup()
        this.mLostConnectPopup = CustomDialog.Builder(this)
                .title(resources.getString(R.string.notice))
                .contentSmall(R.string.couldnt_find_the_fuzew)
                .isOKFirstButton(true)
                .build()

        mLostConnectPopup!!.show()
    }

    private fun hideLostConnectionPopup() {
        if (isDestroyed) return
        if (mLostConnectPopup != null) {
            mLostConnectPopup!!.dismiss()
        }
    }

    /**
     * Set before a deliberate disconnect after an authentication failure, so that the mutual-fail
     * dialog stays the only notice shown.
     */
    var isIgnoreDisconnectPopup = false

    private var mLoadingDialog: LoadingDialog? = null
    private var mLostConnectPopup: CustomDialog? = null

    fun getBluetoothDevice(): BluetoothDevice? {
        return mViewModel.getBluetoothDevice()
    }

    /**
     * Clears local data but keeps the given key, then drops the link.
     */
    fun factoryResetAppWithoutMutual(mutual: ByteArray) {
        CommonUtil.initDatabaseWithMutualAuth(mutual)
        bleDisconnect()
    }

    /**
     * Marks every account as unsent, so the next checkRemainingBalance pushes all of them again.
     */
    private fun tempChangeState() {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(AccountData::class.java).findAll()
        realm.executeTransaction {
            for (account in results) {
                account.isSentToCard = false
            }
        }
        realm.close()
    }

    /**
     * Each call sends one batch of up to five unsent accounts. For example, 12 unsent accounts go
     * out as batches of 5, 5 and 2, with each later batch started from a PutAllAccounts reply
     * through successRemainingBalance.
     */
    private fun checkRemainingBalance() {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(AccountData::class.java).equalTo("isSentToCard", false).findAll()

        if (results.size == 0) {
            realm.close()
            completedRemainingBalance()
            return
        }

        val json = ArrayList<JsonData.PutAccountData>()
        for (data in results) {
            // The loop still visits every result, but only the first five are added to the batch
            // and to mRemainingAccountIdList.
            if (json.size < 5) {
                val exchangeData = realm.where(ExChangeData::class.java)
                        .equalTo("ccId", data.ccId)
                        .equalTo("countrySymbol", ExChangeData.ExchangeType.USD.name)
                        .findFirst()

                val price = exchangeData!!.price
                val priceUsd: String
                // A stored USD price of zero is shown as N/A rather than a zero value.
                if (price == 0.0) {
                    priceUsd = " N/A"
                } else {
                    // The USD value is the balance times the price, with two decimals in the US
                    // locale. For example, a balance of 1.5 at a price of 2000.0 gives 3000.00.
                    priceUsd = String.format(Locale.US, "%.2f", java.lang.Double.valueOf(data.balance) * price)
                }

                json.add(JsonData.PutAccountData(data.id, data.balance.toString(), priceUsd, data.dateString))
                mRemainingAccountIdList.add(data.id)
            }
        }

        val jsonData = JsonData(json)

        val result = Gson().toJson(jsonData)
        LogUtil.error(TAG,"remaining json : " + result)

        realm.close()

        bleUpdateBalance(result)
    }

    /**
     * Marks the acknowledged batch as sent, then either starts the next batch or finishes the
     * handshake when no unsent accounts remain.
     */
    private fun successRemainingBalance() {
        val realm = Realm.getDefaultInstance()

        val accountData = realm.where(AccountData::class.java)
                .`in`("id", mRemainingAccountIdList.toTypedArray())
                .findAll()

        // Clearing the list here means a later PutAllAccounts reply outside the sync no longer
        // matches the batch check in preOnBleResponse.
        mRemainingAccountIdList.clear()

        realm.executeTransaction {
            for (account in accountData) {
                account.isSentToCard = true
            }
        }
        var runCheckRemaining = false
        // Queried again after the transaction, so the accounts just marked as sent no longer
        // count.
        if (realm.where(AccountData::class.java).equalTo("isSentToCard", false).findAll().size > 0) {
            runCheckRemaining = true
        }

        realm.close()

        if (runCheckRemaining) {
            checkRemainingBalance()
        } else {
            completedRemainingBalance()
        }
    }

    private fun sendingFailDisconnected() {
    }
}
