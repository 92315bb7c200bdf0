/*
 * Shows a selectable list that mixes TokenData and CurrencyData rows, optionally narrowed by a
 * search key, and tracks which rows the user picks. Rows come from mItems, or from mSearchItems
 * while isSearch is set. getItem and getItemCount switch between the two lists, and
 * firstPositionOf decides which row carries the coin or token title. Each row click goes through
 * getListener, which checks a limit of 30 against the stored currency and account counts from
 * Realm, updates mSelected and reports it through the listener. search rebuilds the filtered list,
 * clears the selection and calls notifyData, which resets the title flags before redrawing.
 */
package com.melvirix.fuzew.screen.side.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.screen.data.AccountData;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.data.TokenData;

import io.realm.Realm;

import java.util.ArrayList;

public class CurrencySelectAddListAdapter extends RecyclerView.Adapter<CurrencySelectAddListAdapter.ViewHolder> {
    private static final String TAG = CurrencySelectAddListAdapter.class.getSimpleName();
    private Context mContext;

    private Realm mRealm;
    /**
     * Full list in display order, held by reference. search filters from it, and it is shown
     * directly whenever isSearch is false.
     */
    private ArrayList<Object> mItems;
    /**
     * Filtered subset rebuilt by each search call and read only while isSearch is true.
     */
    private ArrayList<Object> mSearchItems = new ArrayList<>();

    /**
     * Rows the user picked, in the order they were picked. The limit check counts this list, and
     * isChecked matches rows against it.
     */
    private ArrayList<Object> mSelected;
    private CurrencySelectAddListAdapterListener mListener;

    private boolean isSearch = false;
    private boolean isFirstCoin = true;
    private boolean isFirstToken = true;

    /**
     * Position of the first coin row in the list shown, or -1 when there is none. It is recomputed
     * on the first coin bind after each notifyData.
     */
    private int mFirstCoinPosition = -1;
    private int mFirstTokenPosition = -1;

    /**
     * Row counts read from Realm by updateCount. The limit of 30 adds the current selection size
     * to each of these.
     */
    private int mAccountCount;
    private int mCurrencyCount;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public RelativeLayout item;
        public ImageView checkbox;
        public TextView name;
        public TextView platform;
        public TextView description;


        public ViewHolder(View v) {
            super(v);
            item = (RelativeLayout)v.findViewById(R.id.item_currency);

            title = (TextView)v.findViewById(R.id.item_title);
            checkbox = (ImageView) v.findViewById(R.id.item_currency_checkbox);
            name = (TextView) v.findViewById(R.id.item_currency_title);
            platform = (TextView) v.findViewById(R.id.item_currency_platform);
            description = (TextView) v.findViewById(R.id.item_currency_content);
        }
    }

    public CurrencySelectAddListAdapter(Context context, ArrayList<Object> items, Realm realm, CurrencySelectAddListAdapterListener listener) {
        mSelected = new ArrayList();

        mContext = context;
        mRealm = realm;
        mItems = items;
        mListener = listener;

        updateCount();
    }

    /**
     * Re-reads the stored CurrencyData and AccountData counts. Call it after those tables change,
     * or the click listener checks the limit against old numbers.
     */
    public void updateCount(){
        mCurrencyCount = mRealm.where(CurrencyData.class).findAll().size();
        mAccountCount = mRealm.where(AccountData.class).findAll().size();
    }

    @Override
    public CurrencySelectAddListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_select_add, parent, false);
        return new CurrencySelectAddListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CurrencySelectAddListAdapter.ViewHolder holder, final int position) {
        // The row object is stored as the view's tag, so the click listener acts on the item bound
        // to this view at click time.
        Object object = getItem(position);
        holder.item.setTag(object);
        holder.item.setOnClickListener(getListener(holder));



        if (object instanceof TokenData) {
            TokenData data = (TokenData)object;

            // The header flags are reset only in notifyData(). The first bind after that reset
            // records the position of the first TokenData row in the list shown, which gets the
            // token title; other token rows hide it.
            if (isFirstToken) {
                mFirstTokenPosition = firstPositionOf(TokenData.class);
                isFirstToken = false;
            }

            if (mFirstTokenPosition == position) {
                holder.title.setText(mContext.getString(R.string.token));
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            holder.name.setText(data.getSymbol());
            holder.description.setText(data.getTokenName());
            holder.platform.setText(mContext.getString(R.string.token));

            // Selection is found by key through isChecked, so the row shows as picked whenever the
            // selection holds an entry with the same key.
            holder.item.setSelected(isChecked(object));
            holder.checkbox.setSelected(isChecked(object));
        }
        else if (object instanceof CurrencyData) {
            CurrencyData data = (CurrencyData)object;

            // Same rule for CurrencyData rows and the coin title.
            if (isFirstCoin) {
                mFirstCoinPosition = firstPositionOf(CurrencyData.class);
                isFirstCoin = false;
            }

            if (mFirstCoinPosition == position) {
                holder.title.setText(mContext.getString(R.string.coin));
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            holder.name.setText(data.getSymbol());
            holder.description.setText(data.getName());
            holder.platform.setText(mContext.getString(R.string.token));

            holder.item.setSelected(isChecked(object));
            holder.checkbox.setSelected(isChecked(object));
        }
    }

    /**
     * The position of the first row of this type in the list shown, or -1.
     */
    private int firstPositionOf(Class<?> type) {
        ArrayList<Object> shown = isSearch ? mSearchItems : mItems;
        // A linear scan over the shown list. It runs once per type after each notifyData, not on
        // every bind.
        for (int i = 0; i < shown.size(); i++) {
            if (type.isInstance(shown.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private View.OnClickListener getListener (final CurrencySelectAddListAdapter.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object data = view.getTag();

                // The checkbox view state decides the action: a selected box removes the item, and
                // an unselected one adds it if both limits allow.
                if (holder.checkbox.isSelected()) {
                    mSelected.remove(data);
                }
                else {
                    int count = mSelected.size();
                    // Example: with 28 stored currencies and 2 rows already picked, 28 + 2 = 30
                    // blocks a third pick, so stored plus picked stays at 30 or below through this
                    // path.
                    if (mCurrencyCount + count >= 30) {
                        String msg = String.format(mContext.getString(R.string.the_maximum_number_of_coins_is), 30);
                        CommonUtil.showNoticeDialog(mContext, msg);

                        // Both views are forced back to unselected so the row does not look picked
                        // after the refusal.
                        holder.item.setSelected(false);
                        holder.checkbox.setSelected(false);

                        return;
                    }

                    // The same cap applies to stored accounts, and both checks must pass before
                    // the row is added.
                    if (mAccountCount + count >= 30) {
                        String msg = String.format(mContext.getString(R.string.the_maximum_number_of_address_is), 30);
                        CommonUtil.showNoticeDialog(mContext, msg);

                        holder.item.setSelected(false);
                        holder.checkbox.setSelected(false);

                        return;
                    }

                    mSelected.add(data);
                }

                // The views are redrawn from mSelected instead of being toggled, so they match
                // what the list holds after the add or remove.
                holder.item.setSelected(isChecked(data));
                holder.checkbox.setSelected(isChecked(data));

                // The listener receives the live selection list itself.
                mListener.onChangeState(mSelected);
            }
        };
    }

    /**
     * Tokens match by contract address and currencies by platform id, and entries of the other
     * type are skipped. An empty selection returns false.
     */
    private boolean isChecked(Object target) {
        for (Object object : mSelected) {
            if (target instanceof TokenData) {
                if (object instanceof CurrencyData) {
                    continue;
                }

                TokenData token = (TokenData) target;
                TokenData subject = (TokenData) object;
                if (token.getContractAddress().equals(subject.getContractAddress())) {
                    return true;
                }
            }
            else if (target instanceof CurrencyData) {
                if (object instanceof TokenData) {
                    continue;
                }

                CurrencyData currency = (CurrencyData) target;
                CurrencyData subject = (CurrencyData) object;
                if (currency.getPlatformId() == subject.getPlatformId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the mItems entries whose symbol or name contains the key, ignoring case: key "et"
     * keeps a token with symbol "ETH". The selection is cleared on every call, and an empty key
     * leaves search mode so mItems is shown again.
     */
    public void search(String key) {
        mSearchItems.clear();
        mSelected.clear();

        if (!TextUtils.isEmpty(key)) {
            isSearch = true;

            for (Object object : mItems) {
                if (object instanceof TokenData) {
                    TokenData data = (TokenData) object;

                    if (data.getSymbol().toUpperCase().contains(key.toUpperCase()) ||
                        data.getTokenName().toUpperCase().contains(key.toUpperCase())) {
                        mSearchItems.add(data);
                    }
                }
                else if (object instanceof CurrencyData) {
                    CurrencyData data = (CurrencyData)object;

                    if (data.getSymbol().toUpperCase().contains(key.toUpperCase()) ||
                        data.getName().toUpperCase().contains(key.toUpperCase())) {
                        mSearchItems.add(data);
                    }
                }
            }
        } else {
            isSearch = false;
        }

        // Empty is reported only while searching with no match. Leaving search mode reports not
        // empty.
        if (mSearchItems.size() <= 0 && isSearch) {
            mListener.onChangeEmpty(true);
        } else {
            mListener.onChangeEmpty(false);
        }

        notifyData();
    }

    /**
     * Resetting both flags makes the next bind of each type recompute its title position for the
     * current list. Use this rather than notifyDataSetChanged alone when the list changes.
     */
    public void notifyData() {
        isFirstCoin = true;
        isFirstToken = true;

        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        if (isSearch) {
            return mSearchItems.get(position);
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public int getItemCount() {
        if (isSearch) {
            return mSearchItems.size();
        } else {
            // Outside search mode, each count request also tells the listener the list is not
            // empty.
            mListener.onChangeEmpty(false);
            return mItems.size();
        }
    }

    public interface CurrencySelectAddListAdapterListener {
        void onChangeState(ArrayList<Object> selected);
        void onChangeEmpty(boolean isEmpty);
    }

    /**
     * Returns the current selection, not the displayed items.
     */
    public ArrayList<Object> getItems() {
        return mSelected;
    }
}
