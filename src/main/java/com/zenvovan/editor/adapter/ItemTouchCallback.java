/*
 * Tells ItemTouchHelper which gestures rows may make, forwards moves to an ItemTouchAdapter, and
 * signals ItemTouchViewHolder rows when a gesture starts and ends. ItemTouchHelper calls
 * getMovementFlags to decide the allowed directions and onMove while dragging. It calls
 * onSelectedChanged when a gesture starts and clearView when it ends, where the row's opacity is
 * reset.
 */
package com.zenvovan.editor.adapter;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.listener.ItemTouchAdapter;
import com.zenvovan.editor.listener.ItemTouchViewHolder;

/**
 * Drag-and-drop callback that reorders items through an {@link ItemTouchAdapter};
 * swiping only fades and shifts the item.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * The opacity a row returns to after a gesture, and the base from which the swipe fade is
     * subtracted.
     */
    public static final float FULL_ALPHA = 1.0f;
    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A long press on any row starts a drag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Grids drag in all four directions and never swipe, while other layouts drag vertically only.
     * START and END swipe flags are still returned for other layouts, but because
     * isItemViewSwipeEnabled returns false they apply only to a swipe started through
     * ItemTouchHelper.startSwipe.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlag = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlag = 0;
            return makeMovementFlags(dragFlag, swipeFlag);
        } else {
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Holders whose view types differ never swap, and the adapter is not called for them.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Returning true makes ItemTouchHelper treat the move as done and call onMoved.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiped items are not removed.
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean i) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The fade grows with horizontal distance: on a 400 px wide row, a dX of -100 gives 1
            // - 100/400 = 0.75.
            float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, i);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the opacity that the swipe fade may have lowered.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
