/*
 * Turns each change to the PhotoItem SparseArray into three derived values: whether it is
 * non-empty, how many entries it holds, and whether it mixes videos with other items. Every
 * SelectionListener callback ignores position and item and recomputes all three from the full
 * array in refresh. A StateCallback is notified only for values that actually changed, in the
 * order non-empty, count, then mixed. setListener replays the current values to a newly attached
 * callback.
 */
package com.ralbenex.album.manager.photoalbum;

import android.util.SparseArray;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class SelectionTracker implements SelectionListener {
    public static final int stableFlags = 8;
    @Nullable
    public StateCallback listener;
    /**
     * These start as false, 0 and false, so a first refresh with an empty array fires no callback.
     */
    public boolean nonEmpty;
    public int selectedCount;
    public boolean mixed;

    public interface StateCallback {
        void onCountChanged(int i);

        void onMixedChanged(boolean z);

        void onNonEmptyChanged(boolean z);
    }

    public final void refresh(SparseArray<PhotoAlbumAdapter.PhotoItem> items) {
        boolean z;
        boolean z2;
        boolean z3;
        // Worked case: two photos and one video give size 3. Non-empty and count 3 fire if they
        // are new, and the loop sets both flags, so mixed becomes true. Removing the video then
        // fires count 2 and mixed false. Non-empty stays true and is not reported.
        int size = items.size();
        boolean z4 = true;
        if (size > 0) {
            z = true;
        } else {
            z = false;
        }
        if (z != this.nonEmpty) {
            this.nonEmpty = z;
            StateCallback stateCallback = this.listener;
            if (stateCallback != null) {
                stateCallback.onNonEmptyChanged(this.nonEmpty);
            }
        }
        if (size != this.selectedCount) {
            this.selectedCount = size;
            StateCallback stateCallback2 = this.listener;
            if (stateCallback2 != null) {
                stateCallback2.onCountChanged(this.selectedCount);
            }
        }
        // Mixed means the selection holds both videos and non-video items.
        if (this.nonEmpty) {
            int size2 = items.size();
            z2 = false;
            z3 = false;
            for (int i = 0; i < size2; i++) {
                items.keyAt(i);
                PhotoAlbumAdapter.PhotoItem valueAt = items.valueAt(i);
                if (valueAt.isVideo()) {
                    z3 = true;
                } else {
                    z2 = true;
                }
            }
        } else {
            z2 = false;
            z3 = false;
        }
        // z4 starts true and survives only when both kinds were seen. An empty array leaves both
        // flags false, so mixed is false.
        if (!z2 || !z3) {
            z4 = false;
        }
        if (z4 != this.mixed) {
            this.mixed = z4;
            StateCallback stateCallback3 = this.listener;
            if (stateCallback3 != null) {
                stateCallback3.onMixedChanged(this.mixed);
            }
        }
    }

    public final boolean isNonEmpty() {
        return this.nonEmpty;
    }

    public final int getSelectedCount() {
        return this.selectedCount;
    }

    public final boolean isMixed() {
        return this.mixed;
    }

    public final void setListener(@Nullable StateCallback listener) {
        // The current state is pushed before the callback is stored, even when it still holds the
        // initial values, so a new observer starts in sync. Passing null just detaches the old
        // callback.
        if (listener != null) {
            listener.onNonEmptyChanged(this.nonEmpty);
            listener.onCountChanged(this.selectedCount);
            listener.onMixedChanged(this.mixed);
        }
        this.listener = listener;
    }

    @Override // com.ralbenex.album.manager.photoalbum.SelectionListener
    public void onDataChanged(@NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items) {
        refresh(items);
    }

    @Override // com.ralbenex.album.manager.photoalbum.SelectionListener
    public void onRangeChanged(@NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items) {
        refresh(items);
    }

    @Override // com.ralbenex.album.manager.photoalbum.SelectionListener
    public void onItemInserted(int position, @NonNull2 PhotoAlbumAdapter.PhotoItem item, @NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items) {
        refresh(items);
    }

    @Override // com.ralbenex.album.manager.photoalbum.SelectionListener
    public void onItemRemoved(int position, @NonNull2 PhotoAlbumAdapter.PhotoItem item, @NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items) {
        refresh(items);
    }
}
