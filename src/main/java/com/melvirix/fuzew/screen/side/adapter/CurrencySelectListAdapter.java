/*
 * Shows the stored CurrencyData list with a checkbox for each row's enable flag and a drag handle
 * for reordering. A checkbox change writes the flag to Realm inside a transaction, except that the
 * only enabled currency cannot be switched off. Dragging runs through an ItemTouchHelper built on
 * CurrencyListHelper, which calls back onViewMoved. onViewMoved swaps the rows in the RealmList
 * and swaps their stored order values. attachToRecyclerView must be called before dragging works.
 */
package com.melvirix.fuzew.screen.side.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.screen.data.CurrencyData;
import com.melvirix.fuzew.screen.main.adapter.CurrencyListHelper;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Collections;

public class CurrencySelectListAdapter extends RecyclerView.Adapter<CurrencySelectListAdapter.ViewHolder> implements CurrencyListHelper.CurrencyListHelperAction {
    private static final String TAG = CurrencySelectListAdapter.class.getSimpleName();
    private Context mContext;

    private ItemTouchHelper mItemTouchHelper;
    private CurrencyListHelper mCoinListHelper;
    private Realm mRealm;
    /**
     * Live RealmList, so swaps and enable changes act on the stored objects.
     */
    private RealmList<CurrencyData> mItems;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout item;
        public CheckBox checkbox;
        public TextView name;
        public TextView accountCount;
        public TextView description;
        public View move;
        public View parent;

        public ViewHolder(View v) {
            super(v);
            item = (RelativeLayout)v.findViewById(R.id.item_currency);
            checkbox = (CheckBox) v.findViewById(R.id.item_currency_checkbox);
            name = (TextView)v.findViewById(R.id.item_currency_title);
            accountCount = (TextView) v.findViewById(R.id.item_currency_account_count);
            description = (TextView) v.findViewById(R.id.item_currency_content);
            move = v.findViewById(R.id.item_currency_move);
            parent = v;
        }
    }

    public CurrencySelectListAdapter(Context context, RealmList<CurrencyData> items, Realm realm) {
        mContext = context;
        // The helper gets this adapter as its action, so moves it detects come back to
        // onViewMoved.
        mCoinListHelper = new CurrencyListHelper(this);
        mItemTouchHelper = new ItemTouchHelper(mCoinListHelper);

        mRealm = realm;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_select, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CurrencyData data = getItem(position);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click anywhere on the row toggles the checkbox, which then runs the checked
                // listener set below.
                holder.checkbox.setChecked(!holder.checkbox.isChecked());
            }
        });
        holder.name.setText(data.getSymbol());
        holder.description.setText(data.getName());
        // The account count is padded to two digits, so 3 shows as "03".
        holder.accountCount.setText(String.format("%02d", data.getAccounts().size()));

        holder.move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts when the handle is touched down. Returning false leaves the
                // event to the view's normal handling.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelper.startDrag(holder);
                }
                return false;
            }
        });
        // The recycled holder's listener belongs to its former row, so it is removed before this
        // row's state is shown.
        holder.checkbox.setOnCheckedChangeListener(null);
        setViewChecked(holder, data.isEnable());

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // 모두 비활성화되었을 경우
                if (getEnableCount() == 1 && !isChecked) {
                    setViewChecked(holder, true);
                } else {
                    setViewChecked(holder, isChecked);

                    // The flag is written only on this branch, after the views have been updated.
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            LogUtil.error(TAG, "isChecked : " + data.getName() + " / " + isChecked);
                            data.setEnable(isChecked);
                        }
                    });
                }
            }
        });
    }

    private void setViewChecked(ViewHolder holder, boolean isChecked) {
        holder.item.setSelected(isChecked);
        holder.checkbox.setChecked(isChecked);
    }

    public CurrencyData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public RealmList<CurrencyData> getItems() {
        return mItems;
    }

    /**
     * Counts enabled rows by scanning mItems. The checkbox rule compares this count with 1.
     */
    private int getEnableCount() {
        int i = 0;
        for (CurrencyData item : mItems) {
            if (item.isEnable()) {
                i++;
            }
        }

        return i;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onViewMoved(final int fromPosition, final int toPosition) {
        // The list is swapped before the orders are changed, so inside the transaction
        // fromPosition already holds the item that was at toPosition.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Example: A at 0 with order 0 and B at 1 with order 1. After the swap B sits at 0
                // and takes order 0, and A takes order 1, so the order values follow the positions
                // again.
                int previousOrder = mItems.get(fromPosition).getOrder();
                mItems.get(fromPosition).setOrder(mItems.get(toPosition).getOrder());
                mItems.get(toPosition).setOrder(previousOrder);
            }
        });
    }
}
