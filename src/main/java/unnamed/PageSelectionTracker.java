package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Tracks the selection and scroll offsets of pages based on scroll change events.
 */
public class PageSelectionTracker {

    public int scrollState;
    public SparseBooleanArray selectedPages = new SparseBooleanArray();
    public SparseArray<Float> pageOffsets = new SparseArray<>();
    public int selectedPage;
    public int previousPage;
    public int pageCount;
    public float lastPosition;
    public boolean settling;
    public PageSelectionListener listener;

    public PageSelectionTracker() {
        // no op
    }

    /**
     * Returns the currently selected page.
     */
    public int getSelectedPage() {
        return selectedPage;
    }

    /**
     * Returns the current scroll state.
     */
    public int getScrollState() {
        return scrollState;
    }

    /** Returns the total number of pages tracked by this object. */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Sets the current scroll state. Page selection has different behavior based on the value passed
     * here.
     *
     * @param state The new scroll state to use.
     */
    public void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * Updates the page offsets from a scroll event.
     *
     * @param position The scroll position.
     * @param offset The current scroll offset between this and the next page.
     * @param offsetPixels The current raw pixel scroll offset, not currently used.
     */
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        final float currentPosition = position + offset;
        // Counts as rightward when the position did not decrease.
        final boolean movementTowardRight = lastPosition <= currentPosition;
        int madeProgressTowardPage;
        // State 0 resets everything. Every page except selectedPage gets scroll offset 1.
        // selectedPage gets offset 1, which is stored as 0, and its selectedPages entry is set
        // false.
        if (scrollState == 0) {
            for (int i = 0; i < pageCount; i++) {
                if (i != selectedPage) {
                    // mark any page count newly added as unselected
                    if (!selectedPages.get(i)) {
                        markSelected(i);
                    }
                    // Pages already at 1 are skipped, so repeated idle passes send no duplicate
                    // events.
                    if (pageOffsets.get(i, 0f) != 1) {
                        updateScrollOffset(i, 1, false, true);
                    }
                }
            }
            // make sure current page is selected
            updateOffset(selectedPage, 1, false, true);
            markUnselected(selectedPage);
        } else {
            // An unchanged position sends no events and keeps lastPosition.
            if (currentPosition == lastPosition) {
                // no change
                return;
            }
            boolean regularScroll;
            // Reaching a whole position from the left, for example 2.6 to 3.0, treats the page
            // before position as the neighbour. At position 0 that is -1.
            if (offset == 0 && movementTowardRight) {
                // special case when moving left to right and offset is 0 - moving into the left page
                madeProgressTowardPage = position - 1;
                regularScroll = false;
            } else {
                madeProgressTowardPage = position + 1;
                regularScroll = true;
            }
            // Every page other than the two involved is pushed back to 1.
            for (int i = 0; i < pageCount; i++) {
                if (i != position && i != madeProgressTowardPage) {
                    if (pageOffsets.get(i, 0f) != 1f) {
                        updateScrollOffset(i, 1, movementTowardRight, true);
                    }
                }
            }
            if (regularScroll) {
                if (movementTowardRight) {
                    // With position 2 and offset 0.3, page 2 stores 0.3 and page 3 stores 1 - 0.3
                    // = 0.7.
                    updateScrollOffset(position, offset, true, false);
                    updateOffset(madeProgressTowardPage, offset, true, false);
                } else {
                    // Moving left uses the complement, so an offset of 0.3 reports 0.7 and grows
                    // as the drag continues left.
                    final float complementaryOffset = 1 - offset;
                    updateScrollOffset(madeProgressTowardPage, complementaryOffset, false, false);
                    updateOffset(position, complementaryOffset, false, false);
                }
            } else {
                final float complementaryOffset = 1 - offset;
                updateScrollOffset(madeProgressTowardPage, complementaryOffset, true, false);
                updateOffset(position, complementaryOffset, true, false);
            }
        }
        lastPosition = currentPosition;
    }

    /**
     * Updates the page offset corresponding to the given {@code page}.
     */
    public final void updateOffset(int page, float value, boolean y, boolean silent) {
        // Only scrollState 1 counts as dragging here.
        if (!settling && page != selectedPage && scrollState != 1 && !silent) {
            // only update other pages while settling, dragging or when forced
            return;
        }
        if (listener != null) {
            listener.onOffsetChanged(page, pageCount, value, y);
        }
        // Stored as the complement; a value of 0.3 records 0.7, and 1 records 0.
        pageOffsets.put(page, 1f - value);
    }

    /**
     * Updates the scroll offseted corresponding to the given {@code page}.
     */
    public final void updateScrollOffset(int page, float value, boolean y, boolean silent) {
        // previousPage always passes this filter, so the page just left can still be updated.
        if (!settling && page != previousPage && scrollState != 1) {
            // outside settling and dragging only the neighbours of the selected page are updated,
            // unless the update is forced
            if (((page != selectedPage - 1 && page != selectedPage + 1)
                    || pageOffsets.get(page, 0f) == 1f) && !silent) {
                return;
            }
        }
        if (listener != null) {
            listener.onScrollOffsetChanged(page, pageCount, value, y);
        }
        // Stored as given, unlike updateOffset.
        pageOffsets.put(page, value);
    }

    public final void markSelected(int page) {
        if (listener != null) {
            listener.onPageSelected(page, pageCount);
        }
        selectedPages.put(page, true);
    }

    public final void markUnselected(int page) {
        if (listener != null) {
            listener.onPageUnselected(page, pageCount);
        }
        // mark current page as unselected
        selectedPages.put(page, false);
    }

    /**
     * Sets the currently selected {@code page}.
     *
     * @param page The page to select.
     */
    public void selectPage(int page) {
        // Recorded before the overwrite; updateScrollOffset lets this page through its filter.
        previousPage = selectedPage;
        selectedPage = page;
        // The page that becomes current gets a false entry. The loop below then re-marks the
        // previous page, whose entry was false while it was current.
        markUnselected(selectedPage);
        for (int i = 0; i < pageCount; i++) {
            if (i != selectedPage && !selectedPages.get(i)) {
                // mark any page count newly added as unselected
                markSelected(i);
            }
        }
    }

    /** Sets the {@link PageSelectionListener} to notify of selection and offset changes. */
    public void setListener(PageSelectionListener listener) {
        this.listener = listener;
    }

    /** Sets whether the pager this object is tracking is currently settling or not. */
    public void setSettling(boolean settling) {
        this.settling = settling;
    }

    /** Sets the total number of pages being tracked by this object. */
    public void setPageCount(int count) {
        pageCount = count;
        // With both maps empty, the next idle pass re-notifies every page. Missing offsets read 0,
        // not 1, so they are reset too.
        selectedPages.clear();
        pageOffsets.clear();
    }

    /**
     * Provides notification updates for selection state changes.
     */
    public interface PageSelectionListener {

        /**
         * Notifies when an item is selected at {@code position} and its offseted updates.
         *
         * @param position The position of the page
         * @param count The total number of pages being tracked
         * @param offset The offseted value between the current page and the newly selected one
         * @param state The scroll direction flag
         */
        void onOffsetChanged(int position, int count, float offset, boolean state);

        /**
         * Notifies when an item is selected at {@code position} and its scroll offseted updates.
         *
         * @param position The position of the page
         * @param count The total number of pages being tracked
         * @param offset The offseted value between the current page and the newly selected one
         * @param state The scroll direction flag
         */
        void onScrollOffsetChanged(int position, int count, float offset, boolean state);

        /**
         * Notifies when a page is selected.
         *
         * @param position The position newly selected
         * @param count The total number of pages being tracked
         */
        void onPageSelected(int position, int count);

        /**
         * Notifies when a page is unselected.
         *
         * @param position The position newly unselected
         * @param count The total number of pages being tracked
         */
        void onPageUnselected(int position, int count);
    }
}
