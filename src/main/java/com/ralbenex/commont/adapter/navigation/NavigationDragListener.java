/*
 * Couples drag state with the RecyclerView's scroll behavior. It registers itself on the drag
 * helper's FilteredDragList: on drag start it takes the view out of the attachment, and on drag
 * end it binds the view back. As the attachment's callback, it locks dragging when the attachment
 * reports state 0 and unlocks on other states that come with flag 0. isDropUp is true only while
 * the attachment is absent or in state 0 and no drag is running. setDragHelper and
 * setRecyclerAttachment move these registrations when their targets change.
 */
package com.ralbenex.commont.adapter.navigation;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.reorderable.DragSortConfig;
import com.ralbenex.commont.reorderable.RecyclerViewDragHelper;

import org.jetbrains.annotations.Nullable;

import unnamed.NavigationStateListener;
import unnamed.RecyclerAttachment;
import unnamed.ViewWrapper;

/**
 * A listener associated with the drag state.
 *
 * The recyclerView Attached depends on the state of the current drag event.
 */
@StabilityInferred(parameters = 0)
public final class NavigationDragListener implements NavigationStateListener, FilteredDragList.DragListener, ControllerNavigationView.DropUpListener {
    public static final int $stable = 8;
    @Nullable
    public RecyclerViewDragHelper<?> dragHelper;
    @Nullable
    public RecyclerAttachment<RecyclerView> recyclerAttachment;

    /**
     * The view taken from the recyclerAttachment while a drag is in progress.
     */
    @Nullable
    public RecyclerView recyclerView;

    /**
     * Whether to lock the drag.
     */
    public boolean forceLock;

    /**
     * The latch used to listen for drop outs.
     */
    public boolean dropUp;

    @Override
    public boolean isDropUp() {
        RecyclerAttachment<RecyclerView> attachment = recyclerAttachment;
        // A non-zero attachment state rules out drop up even when no drag is running.
        if (attachment != null && attachment.getState() != 0) {
            return false;
        }
        RecyclerViewDragHelper<?> helper = dragHelper;
        return helper == null || !helper.isDragging();
    }

    @Override
    public void setDropUp(boolean dropUp) {
        this.dropUp = dropUp;
        // While locked, the helper is asked to update its drag state after the latch changes.
        if (forceLock) {
            RecyclerViewDragHelper<?> helper = dragHelper;
            if (helper != null) {
                helper.updateDragState();
            }
        }
    }

    @Override
    public void onStateChanged(@Nullable ViewWrapper<?> wrapper, int state, int flag) {
        // State 0 locks; any other state unlocks only when flag is 0, otherwise the lock is left
        // as it was.
        if (state == 0) {
            lockDrag();
            return;
        }
        if (flag == 0) {
            unLockDrag();
        }
    }

    /**
     * 重置 dropUp 的状态
     */
    public final void clear() {
        dropUp = false;
    }

    public final void lockDrag() {
        // Guarded by forceLock, so repeated calls reach the helper only once per change.
        if (!forceLock) {
            forceLock = true;
            RecyclerViewDragHelper<?> helper = dragHelper;
            if (helper != null) {
                helper.setDragEnabled(false);
            }
        }
    }

    public final void unLockDrag() {
        if (forceLock) {
            forceLock = false;
            RecyclerViewDragHelper<?> helper = dragHelper;
            if (helper != null) {
                helper.setDragEnabled(true);
            }
        }
    }

    public final void setDragHelper(@Nullable RecyclerViewDragHelper<?> dragHelper) {
        RecyclerViewDragHelper<?> current = this.dragHelper;
        if (current != dragHelper) {
            // The old helper's controller is unregistered only when clearing to null; switching to
            // another helper leaves the old listener set.
            if (dragHelper == null && current != null) {
                bindDragListener(current, null);
            }
            // The lock flag is reset for the new helper without calling setDragEnabled on it.
            forceLock = false;
            this.dragHelper = dragHelper;
            if (dragHelper != null) {
                bindDragListener(dragHelper, this);
            }
        }
    }

    public final void bindDragListener(RecyclerViewDragHelper<?> helper, FilteredDragList.DragListener listener) {
        DragSortConfig.DragSource<?> source = helper.getDragSource();
        FilteredDragList list;
        // A helper whose drag source is not a FilteredDragList gets no listener.
        if (source instanceof FilteredDragList) {
            list = (FilteredDragList) source;
        } else {
            list = null;
        }
        if (list == null) {
            return;
        }
        list.setListener(listener);
    }

    public final void setRecyclerAttachment(@Nullable RecyclerAttachment<RecyclerView> recyclerAttachment) {
        RecyclerAttachment<RecyclerView> current = this.recyclerAttachment;
        if (current != recyclerAttachment) {
            if (recyclerAttachment == null && current != null) {
                current.setCallback(null);
            }
            // Any view held from a running drag is forgotten along with the old attachment.
            recyclerView = null;
            this.recyclerAttachment = recyclerAttachment;
            if (recyclerAttachment != null) {
                recyclerAttachment.setCallback(this);
            }
        }
    }

    /**
     * Takes the view out of the recyclerAttachment while dragging and gives it back afterwards.
     */
    public final void setRecyclerAttached(boolean attached) {
        RecyclerAttachment<RecyclerView> attachment = recyclerAttachment;
        if (attachment != null) {
            // A non-null recyclerView means the view is currently out of the attachment; it works
            // as a latch, so two starts in a row detach once and two ends rebind once.
            RecyclerView view = this.recyclerView;
            if (attached) {
                if (view != null) {
                    this.recyclerView = null;
                    attachment.bindView(view);
                }
            } else if (view == null) {
                this.recyclerView = attachment.getView();
                attachment.detach();
            }
        }
    }

    @Override
    public void onDragEnd() {
        setRecyclerAttached(true);
    }

    @Override
    public void onDragStart() {
        setRecyclerAttached(false);
    }
}
