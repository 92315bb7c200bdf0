/*
 * Each public method builds a BlockChainApi through request, handing it a Result that says how the
 * answer is written into the account, and the caller then starts the call by invoking getBalance
 * or getHistory on the returned object. request reads the account and its currency, sets up the
 * API for the coin and closes its Realm before any network work. A successful answer is posted to
 * the main looper, where a new Realm writes it inside one transaction on the account looked up
 * again by id; a failure only logs and calls back.
 */
package com.melvirix.fuzew.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.blockchain.common.data.Transaction;
import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;
import com.melvirix.fuzew.screen.data.TransactionData;

import java.math.BigDecimal;
import java.util.List;

import io.realm.Realm;

/**
 * Reads an account's balance and history from its coin's server into the database, then calls back on the UI
 * thread (also after a failure, which leaves the stored values as they were).
 */
public class BalanceUtil {
    private static final String TAG = BalanceUtil.class.getSimpleName();

    public interface BalanceCallback {
        void onComplete();
    }

    /**
     * The balance is stored as BigDecimal.toPlainString, so a value of 1.5E-7 is saved as
     * "0.00000015" and never in exponent form; the date records when this successful read was
     * written.
     */
    public static void refreshBalance(Context context, final int accountId, final BalanceCallback callback) {
        request(context, accountId, callback, new Result() {
            @Override
            public void save(Realm realm, AccountData account, Object result) {
                account.setBalance(((BigDecimal) result).toPlainString());
                account.setDate(System.currentTimeMillis());
            }
        }).getBalance();
    }

    /**
     * The account's stored history is replaced, not merged: every TransactionData with this
     * accountId is deleted, then one row per returned Transaction is created and appended to the
     * account's list, all in one transaction, so readers never see a half-replaced list. An empty
     * answer leaves the account with no transactions.
     */
    public static void refreshHistory(Context context, final int accountId, final BalanceCallback callback) {
        request(context, accountId, callback, new Result() {
            @Override
            public void save(Realm realm, AccountData account, Object result) {
                for (TransactionData old : realm.where(TransactionData.class).equalTo("accountId", accountId).findAll()) {
                    old.deleteFromRealm();
                }
                for (Transaction tx : (List<Transaction>) result) {
                    TransactionData data = realm.createObject(TransactionData.class);
                    data.init(account.getCcId(), accountId, tx);
                    account.getTransactions().add(data);
                }
            }
        }).getHistory();
    }

    /**
     * Runs inside the Realm transaction opened on the main thread, with the account read again in
     * that Realm and the raw object the API passed to success.
     */
    private interface Result {
        void save(Realm realm, AccountData account, Object result);
    }

    /** A BlockChainApi set up for the account's coin, whose answer is saved into the account. */
    private static BlockChainApi request(Context context, final int accountId, final BalanceCallback callback, final Result result) {
        // The account and currency objects live only until realm.close below, so everything the
        // API needs is passed into its setters first.
        Realm realm = Realm.getDefaultInstance();
        AccountData account = realm.where(AccountData.class).equalTo("id", accountId).findFirst();
        CurrencyData currency = realm.where(CurrencyData.class).equalTo("id", account.getCcId()).findFirst();
        CoinType coinType = CurrencyMapping.getCoinType(currency.getPlatformId());

        // The flag picks main or test net for every request built here.
        BlockChainApi api = new BlockChainApi(context, AppConstants.ENABLED_FLAG);
        api.setCoinKeyToken(coinType, "YOUR_BLOCKCHAIN_API_KEY");
        api.setAddress(account.getAddress());
        // ERC-20 amounts are read from the token contract, so the contract address and decimal
        // count come from the currency; other coins need only the account address.
        if (coinType == CoinType.Erc20) {
            api.setContractAddrress(currency.getContractAddress());
            api.setDecimal(currency.getDecimal());
        }
        realm.close();

        // Both success and failure are posted here, so save and onComplete always run on the main
        // thread whatever thread the API calls back on.
        final Handler ui = new Handler(Looper.getMainLooper());
        api.setListener(new CommonListener() {
            @Override
            public void success(final Object o) {
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // A new Realm is opened because the one used to set up the request is
                        // already closed; the account is found again by id for the same reason.
                        Realm realm = Realm.getDefaultInstance();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                result.save(realm, realm.where(AccountData.class).equalTo("id", accountId).findFirst(), o);
                            }
                        });
                        realm.close();
                        // onComplete comes after the transaction is committed and the Realm
                        // closed, so a listener that reads the account sees the new values.
                        callback.onComplete();
                    }
                });
            }

            @Override
            public void fail(Message msg) {
                // Nothing is written on failure, so the stored balance, date and history stay as
                // they were.
                LogUtil.error(TAG, "account " + accountId + " request fail : " + msg.what + " " + msg.obj);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        });
        // Returned unstarted; no request is made until the caller calls getBalance or getHistory
        // on it.
        return api;
    }
}
