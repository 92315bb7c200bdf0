/*
 * Lists the enabled currencies in their stored order and lets the user open one, show its token
 * details or reorder it. A Realm is opened in onCreateView and used by every later query. The
 * adapter gets its own list of the currencies, which updateItems reads again. When the adapter
 * reports a move, the stored order values of the two currencies involved are swapped, so the next
 * load shows the new order.
 */
package com.melvirix.fuzew.screen.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.main.MainAccountActivity;
import com.melvirix.fuzew.screen.main.adapter.CurrencyListAdapter;
import com.melvirix.fuzew.screen.widget.CustomDialog;
import com.melvirix.fuzew.screen.widget.TokenInfoDialog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class MainBottomCurrencyFragment extends Fragment implements CurrencyListAdapter.RecyclerViewItemClickListener {
    private static final String CARD_TYPE = "CARD_TYPE";

    @BindView(R.id.coin_type_list) RecyclerView mRecyclerView;

    private Realm mRealm;
    private CurrencyListAdapter mCurrencyListAdapter;
    private CustomDialog mCustomDialog;

    public MainBottomCurrencyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mRecyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_main_bottom, container, false);

        // The Realm must be open before getCurrencyList, which queries it.
        mRealm = Realm.getDefaultInstance();

        RealmList<CurrencyData> list = getCurrencyList();
        mCurrencyListAdapter = new CurrencyListAdapter(this, list, this);

        // The adapter is attached to the RecyclerView before it is set as its adapter; this
        // fragment is passed as its listener and receives onItemClick, onItemInfo and onViewMoved.
        mCurrencyListAdapter.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mCurrencyListAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        return mRecyclerView;
    }

    private RealmList<CurrencyData> getCurrencyList() {
        RealmList<CurrencyData> list = new RealmList<>();
        // Takes only currencies with enable set to true, sorted by order in ascending order.
        list.addAll(mRealm.where(CurrencyData.class).equalTo("enable", true).findAll().sort("order"));
        return list;
    }

    @Override
    public void onItemClick(long id) {
        Intent intent = new Intent(getContext(), MainAccountActivity.class);
        // The currency id is passed to MainAccountActivity as the C_ID extra.
        intent.putExtra("C_ID", id);
        startActivity(intent);
    }

    @Override
    public void onItemInfo(long id) {

        CurrencyData currency = mRealm.where(CurrencyData.class).equalTo("id", id).findFirst();

        new TokenInfoDialog.Builder(getContext())
                .setIcon(currency.getIconResId())
                .setCurrencyData(currency)
                .build().show();
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // List positions are taken to equal stored order values; for example, a move from 1 to 3
        // finds the currencies with order 1 and order 3 and gives them 3 and 1.
        final RealmResults<CurrencyData> list = mRealm.where(CurrencyData.class).
                in("order", new Integer[]{oldPosition, newPosition}).findAll();
        // If both positions are the same, or no currency has one of the two order values, the
        // count is not 2 and nothing changes.
        if (list.size() != 2)
            return;

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A plain swap, so the result is the same whichever of the two rows the query
                // returns first.
                int temp = list.get(0).getOrder();
                list.get(0).setOrder(list.get(1).getOrder());
                list.get(1).setOrder(temp);
            }
        });

    }

    public void updateItems() {
        RealmList<CurrencyData> list = getCurrencyList();
        mCurrencyListAdapter.setItems(list);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null before onCreateView; once it exists, every resume redraws the rows
        // from its current list.
        if(mCurrencyListAdapter != null)
            mCurrencyListAdapter.notifyDataSetChanged();
    }

}
