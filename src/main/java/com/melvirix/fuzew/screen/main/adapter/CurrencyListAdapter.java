/*
 * Lists currencies with icon, name and number of accounts, and lets the user reorder them by
 * dragging. CurrencyListHelper is created with this adapter as its callback and wrapped in an
 * ItemTouchHelper. Once attachToRecyclerView is called, drags reach onViewMoved, which swaps the
 * two entries in the shared list, animates the move and reports the entries' order values to the
 * host fragment. Row taps and the info button report the currency's ccId, and the host fragment
 * must implement RecyclerViewItemClickListener.
 */
package com.melvirix.fuzew.screen.main.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirix.blockchain.common.enums.CoinType;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.data.CurrencyData;

import io.realm.RealmList;

import java.util.Collections;

public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyListAdapter.ViewHolder>
        implements CurrencyListHelper.CurrencyListHelperAction {

    private static final String TAG = "CurrencyListAdapter";

    /**
     * onViewMoved receives the stored order values of the two swapped currencies, not adapter
     * positions.
     */
    public interface RecyclerViewItemClickListener {
        void onItemClick(long id);
        void onItemInfo(long id);
        void onViewMoved(int srcOrder, int destOrder);
    }

    private Fragment mFrag;
    private RecyclerViewItemClickListener mItemClickListener;
    private RealmList<CurrencyData> mItems;
    private ItemTouchHelper mItemTouchHelper;
    private CurrencyListHelper mCoinListHelper;


    /**
     * Comes along with currencyListFragment to set these.
     * @param clickListener represents that this listFragment becomes responsible for handling of clicking.
     */
    public CurrencyListAdapter(Fragment frag, RealmList<CurrencyData> items, RecyclerViewItemClickListener clickListener) {
        mFrag = frag;
        // During a drag, the helper calls back into this adapter's onViewMoved.
        mCoinListHelper = new CurrencyListHelper(this);
        mItemTouchHelper = new ItemTouchHelper(mCoinListHelper);
        mItemClickListener = clickListener;
        mItems = items;

        // Throws a RuntimeException if the fragment does not implement the listener; otherwise the
        // fragment replaces the clickListener argument.
        initListener();
    }

    @Override
    public CurrencyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coin, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CurrencyListAdapter.ViewHolder holder, int position) {
        CurrencyData data = getItem(position);

        holder.coinName.setText(data.getName());

        if(data.getIconResId() != 0) {
            holder.coinImage.setImageResource(data.getIconResId());
        }
        //Whether ERC20.
        if(data.getPlatformId() == CoinType.Erc20.getIndex() && data.getCcId() != 0) {
           holder.coinInfo.setVisibility(View.VISIBLE);
           holder.coinInfo.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The position is read from the holder at click time, so it stays correct after
                   // rows are reordered.
                   mItemClickListener.onItemInfo(mItems.get(holder.getAdapterPosition()).getCcId());
               }
           });
        }else{
            holder.coinInfo.setVisibility(View.GONE);
            holder.coinInfo.setOnClickListener(null);
        }

        // Number of accounts held for this currency.
        holder.coinCount.setText(String.valueOf(data.getAccounts().size()));
    }

    public void setItems(RealmList<CurrencyData> items) {
        mItems = items;
        // Unlike the account adapter, this setter redraws the whole list at once.
        notifyDataSetChanged();
    }

    public CurrencyData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        if (mItems != null) {
            return mItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // The swap writes into the shared list, so the new order lives there. Afterwards the
        // dragged item sits at newPosition. srcOrder is therefore the order of the displaced item
        // and destOrder that of the dragged one.
        Collections.swap(mItems, oldPosition, newPosition);
        notifyItemMoved(oldPosition, newPosition);
        mItemClickListener.onViewMoved(mItems.get(oldPosition).getOrder(), mItems.get(newPosition).getOrder());
    }

    private void initListener() {
        if (!(mFrag instanceof RecyclerViewItemClickListener)) {
            throw new RuntimeException(mFrag.toString() + " must implement RecyclerViewItemClickListener");
        }

        mItemClickListener = (RecyclerViewItemClickListener) mFrag;
    }

    /**
     * Must be called before drag gestures have any effect.
     */
    public void attachToRecyclerView(RecyclerView mRecyclerView) {
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Row views. CurrencyListHelper calls onItemSelected and onItemClear to highlight the row
     * while it is dragged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements CurrencyListHelper.CoinItemHelper {
        public ImageView coinImage;
        public TextView coinName;
        public ImageView coinInfo;
        public TextView coinCount;
        //drag gesture button
        public View coinMove;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the ccId of the tapped row's currency.
                    mItemClickListener.onItemClick(mItems.get(getAdapterPosition()).getCcId());
                }
            });

            coinImage = (ImageView) view.findViewById(R.id.item_coin_data_image);
            coinName = (TextView) view.findViewById(R.id.item_coin_data_name);
            coinInfo = (ImageView) view.findViewById(R.id.item_coin_data_info);
            coinCount = (TextView) view.findViewById(R.id.item_coin_data_count);
            coinMove = view.findViewById(R.id.item_coin_data_move);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
