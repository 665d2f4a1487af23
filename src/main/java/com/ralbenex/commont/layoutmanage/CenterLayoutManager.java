/*
 * RecyclerView linear layout manager whose smooth scrolls end with the target item centered in the
 * list rather than at an edge. smoothScrollToPosition builds a CenterSmoothScroller that carries
 * the current ScrollListener and tells it when each scroll starts and stops. smoothScrollTo needs
 * setRecyclerView to have been called first, because it passes the stored RecyclerView on.
 */
package com.ralbenex.commont.layoutmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * The listener is read when each scroll is created, so setting it later affects only later
     * scrolls.
     */
    public ScrollListener scrollListener;

    public RecyclerView recyclerView;


    public CenterLayoutManager setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Passes a fresh State. If no RecyclerView has been set, getContext in smoothScrollToPosition
     * throws NullPointerException.
     */
    public void smoothScrollTo(int position) {
        smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
    }

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CenterLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Exceptions thrown during layout are printed and not rethrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext(), scrollListener);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public static class CenterSmoothScroller extends LinearSmoothScroller {

        public final ScrollListener listener;

        public CenterSmoothScroller(Context context, ScrollListener scrollListener) {
            super(context);
            this.listener = scrollListener;
        }

        // Aligns the target view's center with the center of the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: a box from 0 to 1080 has center 540 and a view from 100 to 300 has center
            // 200, so the result is 340, the shift that puts the view's center on 540; halves
            // round down.
            int centerX = boxStart + (boxEnd - boxStart) / 2;
            int tagCenter = viewStart + (viewEnd - viewStart) / 2;
            return centerX - tagCenter;
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // This gives 100 ms per inch of travel, which at 480 dpi is about 0.21 ms per pixel.
            return (float) 100 / displayMetrics.densityDpi;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A null listener is allowed; the scroll then runs without callbacks.
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    public interface ScrollListener {
        void onStart();

        void onStop();
    }

}
