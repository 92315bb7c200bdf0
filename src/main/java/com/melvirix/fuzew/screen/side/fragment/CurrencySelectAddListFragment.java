/*
 * Builds the list of currencies the user can still add and reports the chosen ones to the host.
 * initLayout reads the stored CurrencyData rows and picks the enabled TokenData rows whose
 * contract address matches none of them, ignoring case. addCoinData puts in front of those tokens
 * a fixed set of coins whose platform id is not stored yet. The adapter receives the combined
 * list, gets search text as it is typed, and calls back onChangeState and onChangeEmpty, which
 * toggle the OK button and the empty view. The host must implement OnFragmentInteractionListener
 * and receives the adapter's items on OK, or a request to create a custom token.
 */
package com.melvirix.fuzew.screen.side.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.TokenData;
import com.melvirix.fuzew.screen.side.CurrencySelectActivity;
import com.melvirix.fuzew.screen.side.adapter.CurrencySelectAddListAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Case;

import java.util.ArrayList;

public class CurrencySelectAddListFragment extends Fragment implements CurrencySelectAddListAdapter.CurrencySelectAddListAdapterListener {
    private final String TAG = CurrencySelectAddListFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so the button handlers rely on the fragment being
     * attached when clicked.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Needed for the connectivity check before the OK action is forwarded.
     */
    private CurrencySelectActivity mActivity;
    /**
     * Stays null until the runnable posted by initLayout runs, which is why the search watcher
     * checks it first.
     */
    private CurrencySelectAddListAdapter mCurrencySelectAddListAdapter;

    /**
     * Opened in onAttach and closed in onDetach; it is the instance handed to the adapter, unlike
     * the short-lived Realm inside initLayout.
     */
    private Realm mRealm;
    Button mAddToken;
    Button mOkBtn;

    RecyclerView mRecyclerView;
    EditText mSearch;
    RelativeLayout mEmptyView;

    public CurrencySelectAddListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a CurrencySelectActivity.
        mActivity = (CurrencySelectActivity)getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_currency_select_add_list, container, false);

        mRecyclerView       = (RecyclerView) rootView.findViewById(R.id.currency_select_coin_add_list);
        mEmptyView          = (RelativeLayout)rootView.findViewById(R.id.currency_select_coin_add_list_empty);
        mSearch             = (EditText) rootView.findViewById(R.id.search);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text can change before the posted runnable has created the adapter, so early
                // keystrokes are dropped rather than failing.
                if (mCurrencySelectAddListAdapter != null) {
                    mCurrencySelectAddListAdapter.search(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAddToken = (Button) rootView.findViewById(R.id.btn_add);
        mAddToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.createCustomToken();
            }
        });

        mOkBtn = (Button)rootView.findViewById(R.id.btn_ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The items are forwarded only when checkConnectedAndPopup returns true; otherwise
                // nothing is sent.
                if(mActivity.checkConnectedAndPopup()) {
                    mListener.onCurrencySelectAddToCard(mCurrencySelectAddListAdapter.getItems());
                }
            }
        });

        // Must run after mRecyclerView is found, because initLayout posts its adapter setup onto
        // that view.
        initLayout();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opened here, before onCreateView, so mRealm is ready when the posted runnable passes it
        // to the adapter.
        mRealm = Realm.getDefaultInstance();

        // A host without the interface makes attachment fail with a RuntimeException; the Realm
        // above is already open at that point.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Override
    public void onChangeState(ArrayList<Object> items) {
        // Enables OK only when at least one item is reported; an empty list, for example after
        // deselecting everything, disables it.
        if(0 < items.size()){
            mOkBtn.setEnabled(true);
        }
        else{
            mOkBtn.setEnabled(false);
        }
    }

    @Override
    public void onChangeEmpty(boolean empty) {
        if(empty){
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else{
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public void initLayout() {

        // A separate Realm instance that is closed at the end of this method; everything the
        // adapter keeps is copied out before that.
        Realm realm = Realm.getDefaultInstance();

        RealmResults<CurrencyData> currencyDatas;
        currencyDatas = realm.where(CurrencyData.class).findAll();

        // Holds one contract address per stored currency, for the exclusion filter in the token
        // query below.
        String[] contractAddresses = new String[currencyDatas.size()];
        for(int i = 0; i < currencyDatas.size(); i++){
            contractAddresses[i] = currencyDatas.get(i).getContractAddress();
        }
        // enabled tokens whose contract address is not already one of the selected currencies
        RealmResults<TokenData> tokenDatas = realm.where(TokenData.class).not().in("contractAddress", contractAddresses, Case.INSENSITIVE).equalTo("enabled", true).findAll();
        // copyFromRealm yields detached copies, so the token list stays usable after realm.close()
        // below, when the posted runnable finally runs.
        final ArrayList<Object> collection = addCoinData((ArrayList<TokenData>) realm.copyFromRealm(tokenDatas), currencyDatas);

        // The adapter and layout manager are set up later on the view's message queue; collection
        // is final so the runnable can capture it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Gets the fragment's mRealm, because the local realm has been closed by the time
                // this runs.
                mCurrencySelectAddListAdapter = new CurrencySelectAddListAdapter(getContext(), collection, mRealm, CurrencySelectAddListFragment.this);
                mRecyclerView.setAdapter(mCurrencySelectAddListAdapter);

                LinearLayoutManager verticalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mRecyclerView.setLayoutManager(verticalManager);
            }
        });

        realm.close();
    }

    /**
     * Returns the coins not yet present, followed by all given tokens; for example, with no coin
     * stored, the order is Ripple, BitCoinCash, LiteCoin, DogeCoin, Dash, then the tokens.
     */
    private ArrayList<Object> addCoinData(ArrayList<TokenData> tokenDatas, RealmResults<CurrencyData> currencyDatas){

        ArrayList<Object> additionalAll = new ArrayList<>();
        ArrayList<CurrencyData> additional = new ArrayList<>();

        CurrencyData newCoinItem = new CurrencyData();
        newCoinItem.initOffline(CoinType.Dash.getIndex(), true, 0, 8);
        additional.add(newCoinItem);

        newCoinItem = new CurrencyData();
        newCoinItem.initOffline(CoinType.DogeCoin.getIndex(), true, 0, 8);
        additional.add(newCoinItem);

        newCoinItem = new CurrencyData();
        newCoinItem.initOffline(CoinType.LiteCoin.getIndex(), true, 0, 8);
        additional.add(newCoinItem);

        newCoinItem = new CurrencyData();
        newCoinItem.initOffline(CoinType.BitCoinCash.getIndex(), true, 0, 8);
        additional.add(newCoinItem);

        newCoinItem = new CurrencyData();
        newCoinItem.initOffline(CoinType.Ripple.getIndex(), true, 0, 6);
        additional.add(newCoinItem);

        // offer only the coins that are not selected yet
        for(CurrencyData item : additional){

            // Stays true unless a stored currency has the same platform id as this candidate.
            boolean newItem = true;
            for(CurrencyData currencyItem : currencyDatas){

                if(currencyItem.getPlatformId() == item.getPlatformId()){

                    newItem = false;
                    break;
                }
            }
            if(newItem) {

                // Inserting at index 0 reverses the order in which the candidates were added
                // above.
                additionalAll.add(0, item);
            }
        }

        // Tokens always come after the fixed coins.
        additionalAll.addAll(tokenDatas);
        return additionalAll;
    }

    /**
     * The host implements this to receive the OK result or the custom-token request.
     */
    public interface OnFragmentInteractionListener {
        void onCurrencySelectAddToCard(ArrayList<Object> items);
        void createCustomToken();
    }
}
