/*
 * Enables drag-to-reorder on a RecyclerView and saves the resulting order. The constructor
 * attaches itself through an ItemTouchHelper and takes its list from the adapter. onMove reorders
 * that list and notifies the adapter, and onSelectedChanged reports drag start and end to the two
 * callbacks. When registered as a lifecycle observer, it writes each item's function key by
 * position into AccountCache on ON_PAUSE, along with the count and a moved flag.
 */
package com.ralbenex.telsatec.utils;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.AccountCache;
import unnamed.FunctionBean;
import unnamed.Haptics;
import unnamed.NonNull;
import unnamed.Nullable;

@StabilityInferred(
        parameters = 0
)
public final class DragMoveHelper extends ItemTouchHelper.SimpleCallback implements LifecycleEventObserver {
    @NonNull
    public List<FunctionBean> items;
    /**
     * Set by the first move and never cleared here, so once true it stays true.
     */
    public boolean hasMoved;
    @NonNull
    public final Function0<Unit> onDragStart;
    @NonNull
    public final Function0<Unit> onDragEnd;

    public DragMoveHelper(@NonNull RecyclerView recyclerView, @NonNull Function0<Unit> onDragStart, @NonNull Function0<Unit> onDragEnd) {
        // Drag flags 51 are ItemTouchHelper UP (1) + DOWN (2) + START (16) + END (32); swipe flags
        // 0 turn swiping off, so onSwiped has nothing to do.
        super(51, 0);
        recyclerView.getClass();
        onDragStart.getClass();
        onDragEnd.getClass();
        this.onDragStart = onDragStart;
        this.onDragEnd = onDragEnd;
        ItemTouchHelper helper = new ItemTouchHelper((ItemTouchHelper.Callback)this);
        helper.attachToRecyclerView(recyclerView);
        // The adapter must already be set and must be a BaseQuickAdapter, or construction throws.
        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        recyclerAdapter.getClass();
        BaseQuickAdapter adapter = (BaseQuickAdapter)recyclerAdapter;
        this.items = adapter.getData();
    }

    @NonNull
    public final List<FunctionBean> getItems() {
        return this.items;
    }

    public final void setItems(@NonNull List<FunctionBean> items) {
        items.getClass();
        this.items = items;
    }

    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        recyclerView.getClass();
        viewHolder.getClass();
        target.getClass();
        // Example: items [A, B, C, D] moved from 0 to 2 become [B, C, A, D], since A is removed
        // first and then inserted at 2.
        int fromPosition = viewHolder.getAbsoluteAdapterPosition();
        int toPosition = target.getAbsoluteAdapterPosition();
        // Moves the entry to the target's place, as notifyItemMoved below tells the list.
        this.items.add(toPosition, this.items.remove(fromPosition));
        Haptics.delay(10L);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        this.hasMoved = true;
        // Returning true tells ItemTouchHelper the move was accepted.
        return true;
    }

    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.getClass();
    }

    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        switch(actionState) {
            // Idle ends a drag and drag starts one; swipe is ignored.
            case ItemTouchHelper.ACTION_STATE_IDLE:
                this.onDragEnd.invoke();
            // The idle case falls through here only to reach the break.
            case ItemTouchHelper.ACTION_STATE_SWIPE:
            default:
                break;
            case ItemTouchHelper.ACTION_STATE_DRAG:
                this.onDragStart.invoke();
        }

    }

    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        source.getClass();
        event.getClass();
        switch(event) {
            case ON_PAUSE:
                // Example: three items write size 3 plus keys 0, 1 and 2; higher-numbered keys
                // left by an earlier, longer list are not removed.
                AccountCache.getStore().putInt("DragMoveHelper_New:size", this.items.size());
                int i = 0;

                for(int size = this.items.size(); i < size; ++i) {
                    AccountCache.getStore().putInt("DragMoveHelper_New:" + i, this.items.get(i).getFunctionKey());
                }

                // Only true is ever written here, so a stored flag is never reset by this code.
                if (this.hasMoved) {
                    AccountCache.getStore().putBoolean("DragMoveHelper_New:hasMovement", true);
                }
                break;
            default:
                break;
        }

    }
}
