/*
 * Reports whether a horizontal scroll view sits at an edge, where a swipe may start or end.
 */
package unnamed;

import android.widget.HorizontalScrollView;

public class HorizontalScrollEdgeHelper implements SwipeableView<HorizontalScrollView> {

    public HorizontalScrollView view;

    public HorizontalScrollEdgeHelper(HorizontalScrollView horizontalScrollView) {
        this.view = horizontalScrollView;
    }

    @Override
    public boolean canStartSwipe() {
        // Direction 1 means further right, so this is true once the view reaches its right end.
        return !this.view.canScrollHorizontally(1);
    }

    @Override
    public boolean canEndSwipe() {
        // Direction -1 means leftward, so this is true at the left start.
        return !this.view.canScrollHorizontally(-1);
    }

    @Override
    public HorizontalScrollView getView() {
        return this.view;
    }

    /**
     * Sets the wrapped scroll view.
     *
     * @param view The scroll view to set.
     */
    @Override
    public void setView(HorizontalScrollView view) {
        this.view = view;
    }
}
