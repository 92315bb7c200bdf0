/*
 * Shows the user's stored currencies sorted by their order field and sends the adapter's items to
 * the host when OK is pressed. onAttach opens a Realm and checks that the host implements
 * OnFragmentInteractionListener, onCreateView builds the list from that Realm, and onDetach closes
 * it. The adapter works on detached copies, so any changes it makes reach the host only through
 * onCurrencySelectSendToCard.
 */
package com.melvirix.fuzew.screen.side.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.side.adapter.CurrencySelectListAdapter;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class CurrencySelectListFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the OK handler uses it without a null check.
     */
    private OnFragmentInteractionListener mListener;
    private CurrencySelectListAdapter mCurrencySelectAdapter;

    /**
     * Opened in onAttach, which runs before onCreateView calls initLayout, and closed in onDetach.
     */
    private Realm mRealm;

    RecyclerView mRecyclerView;

    public CurrencySelectListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_currency_select_list, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.currency_select_coin_list);

        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCurrencySelectSendToCard(mCurrencySelectAdapter.getItems());
            }
        });

        initLayout();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The interface check throws before the Realm is opened, so a failed attach leaves nothing
        // to close.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mRealm != null) {
            mRealm.close();
        }
    }

    /**
     * Uses mRealm, so it may only run between onAttach and onDetach.
     */
    private void initLayout() {
        RealmResults<CurrencyData> currencyDatas = mRealm.where(CurrencyData.class).findAll();
        RealmList<CurrencyData> items = new RealmList<>();
        // The rows are sorted ascending by order and copied out of Realm, so edits the adapter
        // makes to these objects are not written to the database.
        items.addAll(mRealm.copyFromRealm(currencyDatas.sort("order")));

        mCurrencySelectAdapter = new CurrencySelectListAdapter(getContext(), items, mRealm);
        // Hands the RecyclerView to the adapter before the adapter is set on it.
        mCurrencySelectAdapter.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mCurrencySelectAdapter);

        LinearLayoutManager verticalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(verticalManager);
    }

    /**
     * The host implements this to receive the list as it stands when OK is pressed.
     */
    public interface OnFragmentInteractionListener {
        void onCurrencySelectSendToCard(RealmList<CurrencyData> items);
    }
}
