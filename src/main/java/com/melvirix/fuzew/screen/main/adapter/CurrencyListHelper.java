/*
 * ItemTouchHelper callback that lets the user drag currency rows up and down to reorder them, with
 * swiping disabled. Each move over a row of the same view type is passed as a pair of adapter
 * positions to CurrencyListHelperAction, which performs the swap. Starting a drag highlights the
 * CurrencyListAdapter row, and releasing it restores the row.
 */
package com.melvirix.fuzew.screen.main.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * In order to reorder the currencyList
 */

public class CurrencyListHelper extends ItemTouchHelper.Callback {
    private CurrencyListHelperAction mCoinListHelperAction;

    private static final float ALPHA_FULL = 1.0f;

    public CurrencyListHelper(CurrencyListHelperAction currencyListHelperAction) {
        mCoinListHelperAction = currencyListHelperAction;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Both layout-manager cases get the same flags: up and down dragging, and zero swipe
        // directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);

        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // record the position that has been drag. send to listFragment
        mCoinListHelperAction.onViewMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move happened, so dragging continues from
        // the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The default translation is drawn for drags but skipped for swipes.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state highlights the row; since swiping is disabled, that state is a drag.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof CurrencyListAdapter.ViewHolder) {
                ((CurrencyListAdapter.ViewHolder) viewHolder).onItemSelected();
            }

        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Alpha is reset to fully opaque after the drag ends, and then the highlight is cleared.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof CurrencyListAdapter.ViewHolder) {
            ((CurrencyListAdapter.ViewHolder) viewHolder).onItemClear();
        }
    }

    /**
     * when drag and drop, we need to reorder the list.
     */
    public interface CurrencyListHelperAction {
        void onViewMoved(int oldPosition, int newPosition);
    }

    /**
     * deals with the icon selection and display when the icon is released..
     */
    public interface CoinItemHelper {
        void onItemSelected();

        void onItemClear();
    }
}
