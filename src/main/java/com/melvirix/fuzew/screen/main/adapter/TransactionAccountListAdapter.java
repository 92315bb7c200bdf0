/*
 * Supplies a RecyclerView with one button per account index, and repeats the whole list ten times
 * when there are more entries than the minimum limit. Every adapter position is mapped back to a
 * real entry with position modulo the real size. The selected entry is tracked by that real
 * position, so each repeated copy of it shows as selected. A tap on a non-empty entry updates the
 * selection, reports the adapter position and the entry's index to the listener, and redraws every
 * row.
 */
package com.melvirix.fuzew.screen.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.util.LogUtil;

import java.util.ArrayList;

public class TransactionAccountListAdapter extends RecyclerView.Adapter<TransactionAccountListAdapter.ViewHolder> {

    private final static String TAG = TransactionAccountListAdapter.class.getSimpleName();

    private Context mContext;

    private ArrayList<AccountIndex> mItems;

    private RecyclerViewItemClickListener mItemClickListener;

    /**
     * Real position of the selected entry, from 0 to real size minus 1, not an adapter position;
     * every copy of that entry is drawn as selected.
     */
    private long mSelectedRealPosition;
    private int mMinLimit;

    /**
     * Repeat factor, set only inside getItemCount, so it reads 0 until the RecyclerView has first
     * asked for the count.
     */
    private int mDummySize;
    private int mRealSize;

    public TransactionAccountListAdapter(Context context, int minLimit, ArrayList<AccountIndex> accountIndex, int selectedIndex, RecyclerViewItemClickListener listener) {
        mContext = context;
        mItemClickListener = listener;

        mMinLimit = minLimit;
        mItems = accountIndex;
        mRealSize = accountIndex.size();

        // Turns the caller's account index into a list position; an index that is not in the list
        // selects position 0.
        mSelectedRealPosition = getPosition(selectedIndex);

        // The listener passed in is replaced here by the context, which must implement
        // RecyclerViewItemClickListener or construction fails with a RuntimeException.
        initListener();
    }

    private int getPosition(int index) {

        for(int i = 0; i < mRealSize; i++){
            if(mItems.get(i).index == index)
                return i;
        }

        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_account_index, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Example: 3 real entries repeated 10 times give 30 positions, and position 17 maps to 17
        // % 3 = 2.
        int realPosition = position % mRealSize;

        if(mSelectedRealPosition != realPosition)
            holder.indexButton.setSelected(false);
        else {
            if(holder.indexButton.isSelected() == false)
                holder.indexButton.setSelected(true);
        }

        if(getItem(realPosition).isEmpty()){
            holder.indexButton.setEnabled(false);
            holder.indexButton.setBackgroundResource(R.drawable.selector_button_account_index_empty_list);
            holder.indexButton.setText("");
        }else {
            holder.indexButton.setBackgroundResource(R.drawable.selector_button_account_index_list);
            holder.indexButton.setEnabled(true);
            // Shows the zero-based index as a two-digit one-based number, so index 4 becomes "05".
            holder.indexButton.setText(String.format("%02d", getItem(realPosition).index+1));
        }

    }

    public AccountIndex getItem(int position) {
        return mItems.get(position);
    }

    /**
     * A negative position gives null and any other is wrapped, so with 3 entries position 31 gives
     * entry 1.
     */
    public AccountIndex getRealPositionItem(int position) {

        if(position < 0)
            return null;

        return mItems.get(position % mRealSize);
    }

    @Override
    public int getItemCount() {

        if(mItems != null){
            // Example: with minLimit 4, five entries give 50 positions, while four entries give
            // only 4.
            if(mRealSize > mMinLimit)
                // repeat the items so the list can be swiped endlessly
                mDummySize = 10;
            else
                mDummySize = 1;

            return mItems.size() * mDummySize;
        }

        return 0;
    }

    public int getDummySize() {
        return mDummySize;
    }

    public int getRealSize() {
        return mRealSize;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button indexButton;

        private ViewHolder(View view) {
            super(view);
            indexButton = (Button) view.findViewById(R.id.item_account_index_id);
            indexButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.error(TAG, "getAdapterPosition() : " + getAdapterPosition());

                    // The holder can be detached from the adapter between layout passes, and then
                    // there is no position to map.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    if(mItems.get(getAdapterPosition() % mRealSize).isEmpty)
                        return;

                    v.setSelected(true);

                    // The selection is stored before the callback, so the full redraw below marks
                    // only the copies of this entry as selected.
                    mSelectedRealPosition = getAdapterPosition() % mRealSize;
                    mItemClickListener.onItemClick(getAdapterPosition(), mItems.get(getAdapterPosition() % mRealSize).index);

                    // redraw all items so the previously selected button is updated too
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface RecyclerViewItemClickListener {
        void onItemClick(int itemPosition, int itemIndex);
    }

    private void initListener() {
        if(!(mContext instanceof RecyclerViewItemClickListener)) {
            throw new RuntimeException(mContext.toString() + " must implement RecyclerViewItemClickListener");
        }
        mItemClickListener = (RecyclerViewItemClickListener) mContext;
    }

    public static class AccountIndex{
        int index;
        boolean isEmpty;

        public AccountIndex(int index, boolean isEmpty){
            this.index = index;
            this.isEmpty = isEmpty;
        }

        public boolean isEmpty() {
            return isEmpty;
        }
    }
}
