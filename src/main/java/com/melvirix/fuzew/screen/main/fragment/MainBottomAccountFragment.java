/*
 * Shows the accounts of one currency in a vertical list and runs the dialogs and flows for them:
 * opening an account's transactions, renaming it, showing its address as a QR code, refreshing its
 * balance and creating a new one. The currency id must be set with setCCId before the fragment
 * starts, because onStart uses it to load the currency, its accounts and its exchange prices from
 * a Realm that stays open until onStop. Balance refresh and account creation are finished by the
 * host activity, which must implement OnFragmentBLEListener and then calls
 * completeRefreshAccountAtCard or completeAddAccountAtCard to close the shared loading dialog.
 * mCustomDialog holds whichever input or display dialog was opened last.
 */
package com.melvirix.fuzew.screen.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.BalanceUtil;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.CreateAccountUtil;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.ExChangeData;
import com.melvirix.fuzew.screen.main.MainAccountActivity;
import com.melvirix.fuzew.screen.main.TransactionActivity;
import com.melvirix.fuzew.screen.main.adapter.AccountListAdapter;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.LoadingDialog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Locale;

public class MainBottomAccountFragment extends Fragment implements AccountListAdapter.RecyclerViewItemClickListener {
    private final String TAG = getClass().getSimpleName();

    private static final String CARD_TYPE = "CARD_TYPE";

    /**
     * Id of the currency whose accounts are listed; onStart matches it against CurrencyData.id,
     * and completeAddAccountAtCard matches it against AccountData.ccId.
     */
    private long mCCId;

    @BindView(R.id.coin_type_list) RecyclerView mRecyclerView;

    private Realm mRealm;
    private AccountListAdapter mAccountListAdapter;
    private CurrencyData mCurrencyData;
    private CustomDialog mCustomDialog;
    private CustomDialog mFailPopupDialog;
    private LoadingDialog mLoadingDialog;
    /**
     * Set only when the host is a MainAccountActivity; clickAddAccount and failPopup use it.
     */
    private MainAccountActivity mActivity;

    private OnFragmentBLEListener mListener;

    public MainBottomAccountFragment() {
        // Required empty public constructor
    }

    public void setCCId(long id) {
        mCCId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(getActivity() instanceof MainAccountActivity)
            mActivity = (MainAccountActivity)getActivity();

        mRecyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_main_bottom, container, false);

        return mRecyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The Realm opened here is closed in onStop, so every query and write in this fragment
        // relies on the fragment being between onStart and onStop.
        mRealm = Realm.getDefaultInstance();

        BasicInfo basicInfo = mRealm.where(BasicInfo.class).findFirst();
        mCurrencyData = mRealm.where(CurrencyData.class).equalTo("id", mCCId).findFirst();

        // Records the shown currency's symbol as the current crypto currency in BasicInfo; a Realm
        // object can only be changed inside a transaction.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                basicInfo.setCryptoCurrency(mCurrencyData.getSymbol());
            }
        });

        //set data
        ExChangeData exChange = mRealm.where(ExChangeData.class).equalTo("ccId", mCurrencyData.getCcId()).
                equalTo("countrySymbol", basicInfo.getCountryCurrency()).findFirst();

        // A missing exchange rate gives a price of 0 instead of an error, both for the local
        // currency and for USD.
        double priceAtCurrency = exChange != null ? exChange.getPrice() : 0;

        exChange = mRealm.where(ExChangeData.class).equalTo("ccId", mCurrencyData.getCcId()).
                equalTo("countrySymbol", ExChangeData.ExchangeType.USD.name()).findFirst();

        double priceAtUSD = exChange != null ? exChange.getPrice() : 0;

        // The adapter receives a new list holding the currency's accounts, not the currency's own
        // account list.
        RealmList<AccountData> list = new RealmList<>();
        list.addAll(mCurrencyData.getAccounts());

        String symbol = mCurrencyData.getSymbol();

        mAccountListAdapter = new AccountListAdapter(this, list,
                this, basicInfo, priceAtCurrency, priceAtUSD, symbol);


        mRecyclerView.setAdapter(mAccountListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onStop() {
        super.onStop();
        mRealm.close();
    }

    /**
     * Reads the currency again by mCCId and returns its accounts in a new list; updateItems uses
     * it when no list is given.
     */
    private RealmList<AccountData> getAccountList() {

        RealmList<AccountData> list = new RealmList<>();
        CurrencyData mCurrencyData = mRealm.where(CurrencyData.class).equalTo("id", mCCId). findFirst();

        list.addAll(mCurrencyData.getAccounts());
        return list;
    }

    /**
     * A null list means the items are reloaded from Realm; otherwise the given list replaces the
     * adapter's items as it is.
     */
    public void updateItems(RealmList<AccountData> list) {
        if(list == null)
            list = getAccountList();

        LogUtil.error(TAG, "update list size : " + list.size());

        mAccountListAdapter.setItems(list);
    }

    /**
     * Opens the transaction screen for the tapped account and passes its id as the ACCOUNT_ID
     * extra.
     */
    @Override
    public void onItemClick(int accountId) {

        Intent intent = new Intent(getContext(), TransactionActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        startActivity(intent);
    }

    @Override
    public void refreshInformation(int accountId, int position) {
        // The loading dialog stays up until completeRefreshAccountAtCard closes it, either right
        // after the balance update or once the host has finished its own refresh.
        mLoadingDialog  = new LoadingDialog(getActivity());
        mLoadingDialog.show();
        
        BalanceUtil.refreshBalance(getContext(), accountId, () -> {
            mAccountListAdapter.notifyItemChanged(position);

            // When MyApplication.getEnabled() is false the host is not asked, and the refresh ends
            // here with a false result.
            if(MyApplication.getEnabled()) {
                if (mListener != null) {
                    mListener.refreshAccountAtCard(accountId);
                }
            }else {
                completeRefreshAccountAtCard(false);
            }
        });

    }

    /**
     * The isSuccess flag is not read; either result only closes the loading dialog.
     */
    public void completeRefreshAccountAtCard(boolean isSuccess)
    {
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    public void completeAddAccountAtCard(boolean isSuccess)
    {
        LogUtil.error(TAG, "isSuccess : " + isSuccess);

        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();

        // This currency's accounts are sorted by id in descending order, so first() is the newest
        // one, taken to be the account just created.
        RealmResults<AccountData> list = mRealm.where(AccountData.class).equalTo("ccId", mCCId).findAll();

        AccountData accountData = list.sort("id", Sort.DESCENDING).first();

        if(isSuccess)
        {
            // The new account is refreshed at the last account row, which is the adapter's item
            // count without the add item, minus one.
            if(accountData != null)
                refreshInformation(accountData.getId() , mAccountListAdapter.getItemSizeWithoutAddItem() - 1);
        }
        else
        {
            // On failure the newly created account is deleted again, so the list does not keep an
            // account the host reported it could not add.
            failPopup();
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    if(accountData != null)
                        accountData.deleteFromRealm();
                }
            });
        }
    }

    @Override
    public void showEditTitleDialog(int accountId, int position) {

        // The dialog edits this managed account; EditTitleListener writes the new title back to it
        // and redraws the given row.
        AccountData account = mRealm.where(AccountData.class).equalTo("id", accountId).findFirst();

        mCustomDialog = new CustomDialog.Builder(getContext())
                .title(String.format(getString(R.string.edit_address_name), account.getTitle()))
                .isEditText(true)
                .hint(R.string.enter_address_name)
                .isCancelSecondButton(true)
                .firstButtonListener(new EditTitleListener(account, position))
                .build();

        mCustomDialog.addAccountNameLengthFilter();
        mCustomDialog.show();
    }

    @Override
    public void showQRCode(int accountId) {

        AccountData account = mRealm.where(AccountData.class).equalTo("id", accountId).findFirst();

        // Resource dimensions come as pixel floats and are cut to int for the size of the QR
        // bitmap.
        int width = (int)getResources().getDimension(R.dimen.qrcode_width);
        int height = (int)getResources().getDimension(R.dimen.qrcode_height);

        // The QR code encodes a payment URI built from the currency and the account's address,
        // with null as the further argument.
        mCustomDialog  = new CustomDialog.Builder(getContext())
                .title(String.format(getString(R.string.your_current_wallet_address), account.getTitle()))
                .address(account.getAddress())
                .qr(CommonUtil.encodeQrCode(CommonUtil.buildPaymentUri(mCurrencyData, account.getAddress(), null), width, height))
                .build();

        mCustomDialog.show();
    }

    @Override
    public void clickAddAccount() {

        if(!mActivity.checkConnectedAndPopup()){
            return;
        }

        // Counts the accounts of every currency, not only this one, against the limit of 30.
        int savedItems = mRealm.where(AccountData.class).findAll().size();

        if(savedItems >= 30){
            new CustomDialog.Builder(getContext())
                    .title(R.string.notice)
                    .contentBig(String.format(getString(R.string.no_more_addresses_to_use), 30))
                    .isOKFirstButton(true)
                    .build().show();

            return;
        }

        // Example: 12 saved accounts give a message with 18 and then 30.
        String msg = String.format(getString(R.string.address_left_msg), (30 - savedItems), 30);

        Configuration config = getResources().getConfiguration();

        // Korean text puts the two numbers in the opposite order
        if(config.locale.getLanguage().equalsIgnoreCase(Locale.KOREAN.getLanguage())){
            // With 12 saved accounts the Korean message gets 30 and then 18.
            msg = String.format(getString(R.string.address_left_msg), 30, (30 - savedItems));
        }

        mCustomDialog = new CustomDialog.Builder(getContext())
                .title(R.string.create_new_address_name)
                .contentSmall(msg)
                .isEditText(true)
                .hint(R.string.enter_address_name)
                .isCancelSecondButton(true)
                .firstButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty name keeps the dialog open and starts nothing.
                        if(mCustomDialog.getEditTextString() == null || mCustomDialog.getEditTextString().length() <= 0)
                            return;

                        String title = mCustomDialog.getEditTextString();
                        // Creation starts before the loading dialog is shown; the dialog is closed
                        // later either by completeAddAccountAtCard or by the failure path in
                        // clickAddAccount(String).
                        clickAddAccount(title);

                        if(mCustomDialog != null && mCustomDialog.isShowing())
                            mCustomDialog.dismiss();

                        mLoadingDialog = new LoadingDialog(getActivity());
                        mLoadingDialog.show();
                    }
                })
                .build();

        mCustomDialog.addAccountNameLengthFilter();

        mCustomDialog.show();
    }

    public void clickAddAccount(String title) {

        LogUtil.error(TAG, "mCurrencyData.getAccounts().size() : " + mCurrencyData.getAccounts().size());
        // createAccount gets a copy of the currency detached from Realm, while onComplete reads
        // the managed mCurrencyData again to pick up the new account.
        CreateAccountUtil.createAccount(getContext(), mRealm.copyFromRealm(mCurrencyData), title,
                new CreateAccountUtil.AccountCallback() {
                    @Override
                    public void onComplete(int accountId) {
                        // The update is posted to the UI thread, where adapter and view changes
                        // must happen.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mAccountListAdapter.setItems(mCurrencyData.getAccounts());

                                // The new account is the last one in the currency's list, so the
                                // inserted row is at its size minus one.
                                mAccountListAdapter.notifyItemInserted(mCurrencyData.getAccounts().size() - 1);

                                LogUtil.error(TAG, "addAccountAtCard start");
                                // Hands the new account to the host, which answers through
                                // completeAddAccountAtCard.
                                mListener.addAccountAtCard(accountId);
                                LogUtil.error(TAG, "addAccountAtCard end");
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        // The loading dialog is opened once this tap's handler returns, so it is closed
                        // from a posted task, and the failure is shown.
                        mRecyclerView.post(() -> {
                            if (mLoadingDialog != null && mLoadingDialog.isShowing())
                                mLoadingDialog.dismiss();
                            CommonUtil.showFailDialog(getContext());
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs that are still showing are dismissed so they do not outlive the fragment.
        if(mCustomDialog != null && mCustomDialog.isShowing())
            mCustomDialog.dismiss();

        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentBLEListener; attaching to any other context
        // fails at once.
        if(!(context instanceof OnFragmentBLEListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentBLEListener");
        }
        mListener = (OnFragmentBLEListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that later callbacks do not reach the old activity.
        mListener = null;
    }


    /**
     * Callbacks to the host for the work that follows a balance refresh or an account creation;
     * the host reports back through the complete methods.
     */
    public interface OnFragmentBLEListener {
        void refreshAccountAtCard(int accountId);
        void addAccountAtCard(int accountId);
    }

    /**
     * Holds the account and its row, so the confirm button of the rename dialog can save the title
     * and redraw only that row.
     */
    class EditTitleListener implements View.OnClickListener {
        AccountData mAccount;
        int mPosition;

        public EditTitleListener(AccountData account, int position) {
            mAccount = account;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if(mCustomDialog == null)
                return;

            // An empty name is ignored and the dialog stays open.
            if(mCustomDialog.getEditTextString().length() <= 0)
                return;

            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mAccount.setTitle(mCustomDialog.getEditTextString());
                }
            });

            mAccountListAdapter.notifyItemChanged(mPosition);
            mCustomDialog.dismiss();
        }
    }


    private void failPopup()
    {
        // Built on the host activity instead of getContext(); its button only closes it.
        mFailPopupDialog = new CustomDialog.Builder(mActivity)
                .title(R.string.fail)
                .contentSmall(R.string.fail_send_inform)
                .firstButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFailPopupDialog.dismiss();
                    }
                })
                .build();
        mFailPopupDialog.show();
    }
}
