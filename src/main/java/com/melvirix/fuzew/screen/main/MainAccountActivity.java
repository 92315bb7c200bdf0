/*
 * Shows the accounts of one currency, chosen by the C_ID intent extra, with a top fragment for
 * connection state and a bottom fragment for the account list. Account actions from the bottom
 * fragment go out through the base activity's BLE calls, and the replies come back in
 * onBleResponse, which finds each fragment again by the class-name tag it was added with. A
 * successful balance push marks the last sent account as sent to the card.
 */
package com.melvirix.fuzew.screen.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.data.JsonData;
import com.melvirix.fuzew.screen.main.fragment.MainBottomAccountFragment;
import com.melvirix.fuzew.screen.main.fragment.MainTopFragment;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Locale;

public class MainAccountActivity extends BaseActivity implements MainBottomAccountFragment.OnFragmentBLEListener {

    private final static String TAG = "MainAccountActivity";

    /**
     * Id of the account whose balance refreshAccountAtCard last pushed; read when a PutAllAccounts
     * reply succeeds.
     */
    private int mSendAccountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra the id is 0; the lookup below expects a CurrencyData row with that id
        // to exist.
        final long cId = intent.getLongExtra("C_ID", 0);

        Realm realm = Realm.getDefaultInstance();
        String toolTitle = realm.where(CurrencyData.class).equalTo("id", cId).findFirst().getName();
        // The name is copied out as a String before the Realm instance is closed, so it stays
        // usable afterwards.
        realm.close();

        setActivityView(this,
                R.layout.activity_main_account,
                true,
                toolTitle,
                false);

        setTopFragment();
        setBottomFragment( cId );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the indicator on each return to the screen, since the connection may have
        // changed while it was hidden.
        updateConnectionState();
    }

    @Override
    protected void onBleDeviceReady() {
        LogUtil.error(TAG, "connected");
        updateConnectionState();
    }

    @Override
    protected void onBleLostConnected() {
        updateConnectionState();
    }

    @Override
    protected void onBleServiceConnected() { }

    @Override
    protected void onBleResponse(final String command, final boolean isSuccess, String resType, final Object result) {
        // Replies are matched on the command name, ignoring case; other commands are not handled
        // here.
        if( command.equalsIgnoreCase("AddAccount") ) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainBottomAccountFragment.class.toString());
            if( fragment != null && fragment instanceof MainBottomAccountFragment ) {
                ((MainBottomAccountFragment)fragment).completeAddAccountAtCard(isSuccess);
            } else {
                LogUtil.error(TAG, "error not mainbottomaccountfragment");
            }

        } else if( command.equalsIgnoreCase("PutAllAccounts") ) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainBottomAccountFragment.class.toString());
            if( fragment != null && fragment instanceof MainBottomAccountFragment ) {
                ((MainBottomAccountFragment)fragment).completeRefreshAccountAtCard(isSuccess);
            }

            // Only a successful push updates the database: the account recorded in mSendAccountId
            // gets sentToCard set inside a transaction, as Realm requires for writes, and a
            // missing row is skipped.
            if( isSuccess ) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(transaction -> {

                    AccountData data = realm.where(AccountData.class)
                            .equalTo("id", mSendAccountId)
                            .findFirst();

                    if( data != null ) {
                        data.setSentToCard(true);
                    }
                });
                realm.close();
            }
        }
    }

    private void updateConnectionState() {
        // Fragment work is posted to the UI thread, so this can be called from the BLE callbacks
        // as well as from onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainTopFragment.class.toString());
                if( fragment != null && fragment instanceof MainTopFragment )
                    ((MainTopFragment)fragment).updateConnectionState();
            }
        });
    }

    private void setTopFragment() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MainTopFragment fragment = MainTopFragment.newInstance(0);
        // The class name string is the tag updateConnectionState uses to find this fragment again;
        // changing one means changing the other.
        transaction.replace(R.id.main_top_fragment_frame, fragment, MainTopFragment.class.toString()).commit();
    }

    private void setBottomFragment(long cid) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MainBottomAccountFragment fragment = new MainBottomAccountFragment();
        fragment.setCCId(cid);
        // Tagged the same way so onBleResponse can reach it for AddAccount and PutAllAccounts
        // replies.
        transaction.replace(R.id.main_bottom_fragment_frame, fragment, MainBottomAccountFragment.class.toString()).commit();
    }

    @Override
    public void addAccountAtCard(int accountId) {
        // Only starts the BLE command; the outcome arrives later in onBleResponse as AddAccount.
        bleAddAccount(accountId);
    }

    @Override
    public void refreshAccountAtCard(int accountId) {

        Realm realm = Realm.getDefaultInstance();
        AccountData account = realm.where(AccountData.class).equalTo("id", accountId).findFirst();
        // Uses the USD rate for the account's currency; both rows are expected to exist.
        ExChangeData exChange = realm.where(ExChangeData.class).equalTo("ccId", account.getCcId())
                .equalTo("countrySymbol", ExChangeData.ExchangeType.USD.name())
                .findFirst();

        //balance
        double mul = exChange.getPrice();
        // A zero price gives " N/A" with its leading space; otherwise balance times price with two
        // decimals and a dot separator, e.g. balance 0.5 at price 8000 gives "4000.00".
        String balance = (mul == 0 ? " N/A" : String.format(Locale.US, "%.2f", (Double.valueOf(account.getBalance())*mul)));

        ArrayList<JsonData.PutAccountData> list = new ArrayList<>();
        list.add(new JsonData.PutAccountData(account.getId(),
                String.valueOf(account.getBalance()),
                balance,
                account.getDateString()));
        // Every value sent is copied into PutAccountData before the Realm is closed, because
        // managed objects cannot be read after close.
        realm.close();

        Gson gson = new Gson();
        String s_account_pack = gson.toJson(new JsonData(list));

        bleUpdateBalance(s_account_pack);
        this.mSendAccountId = accountId;
    }
}
