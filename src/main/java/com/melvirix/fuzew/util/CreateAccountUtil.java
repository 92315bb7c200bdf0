package com.melvirix.fuzew.util;

import android.content.Context;
import android.os.Message;

import com.melvirix.blockchain.BlockChainApi;
import com.melvirix.blockchain.common.Listener.CommonListener;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.CurrencyMapping;

import io.realm.Realm;

/**
 * Makes a currency's next account: its address is derived from the currency's public key and chain
 * code (publicAndChain, as the card gave them) at the next index, and the account is stored under a
 * new id in the currency's accounts. The address is derived on the calling thread, and the callback
 * comes on the thread the derivation answers on.
 */
public class CreateAccountUtil {
    private static final String TAG = CreateAccountUtil.class.getSimpleName();

    public interface AccountCallback {
        void onComplete(int accountId);

        void onFail();
    }

    /**
     * @param currency a detached copy (copyFromRealm); the stored currency with its id gets the account.
     */
    public static void createAccount(Context context, final CurrencyData currency, final String title, final AccountCallback callback) {
        final int index = currency.getNewAccountIndex();

        BlockChainApi api = new BlockChainApi(context, AppConstants.ENABLED_FLAG);
        api.setCoinKeyToken(CurrencyMapping.getCoinType(currency.getPlatformId()), "YOUR_BLOCKCHAIN_API_KEY");
        api.setPublicKey(currency.getPublicAndChain());
        api.setIndex(index);
        api.setListener(new CommonListener() {
            @Override
            public void success(Object address) {
                callback.onComplete(saveAccount(currency, title, index, (String) address));
            }

            @Override
            public void fail(Message msg) {
                LogUtil.error(TAG, "address of " + currency.getSymbol() + " " + index + " fail : " + msg.what + " " + msg.obj);
                callback.onFail();
            }
        });
        api.getAccount();
    }

    /** Stores the account with the next free id (0 for the first) and returns that id. */
    private static int saveAccount(final CurrencyData currency, final String title, final int index, final String address) {
        final int[] accountId = new int[1];
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Number maxId = realm.where(AccountData.class).max("id");
                accountId[0] = maxId == null ? 0 : maxId.intValue() + 1;
                AccountData account = realm.createObject(AccountData.class, accountId[0]);
                account.init(title, index, address, "0", System.currentTimeMillis(), currency.getCcId(), currency.getPlatformId());
                realm.where(CurrencyData.class).equalTo("id", currency.getCcId()).findFirst().getAccounts().add(account);
            }
        });
        realm.close();
        return accountId[0];
    }
}
