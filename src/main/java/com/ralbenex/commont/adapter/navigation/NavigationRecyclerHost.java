/*
 * Fills a ControllerNavigationView with a single RecyclerView and makes it the navigation host.
 * The recycler is created with the view's context at construction, but it only joins the view when
 * start runs. Data binding goes to the NavigationDataHelper, scroll position is saved and restored
 * through the layout manager, and scrollToItem smoothly scrolls the grid to center a data item.
 * The size, configuration, stop and drawing callbacks do nothing.
 */
package com.ralbenex.commont.adapter.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import unnamed.Nullable;
import unnamed.NonNull;
import unnamed.ReorderableAdapterSource;
import unnamed.NavigationHost;

@StabilityInferred(parameters = 0)
public final class NavigationRecyclerHost implements NavigationHost {
    public static final int STABILITY = 8;
    @NonNull
    public final ControllerNavigationView navigationView;
    @NonNull
    public final RecyclerView recyclerView;

    public NavigationRecyclerHost(@NonNull ControllerNavigationView navigationView) {
        this.navigationView = navigationView;
        this.recyclerView = new RecyclerView(getContext());
    }

    private final Context getContext() {
        return navigationView.getContext();
    }

    @Override
    public void start() {
        // Clears any earlier children so the recycler fills the view alone.
        navigationView.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        navigationView.addView(recyclerView, params);
        // The navigation view skips its own onDraw; what is shown comes from the recycler.
        navigationView.setWillNotDraw(true);
        ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
        if (layoutParams != null) {
            // MATCH_PARENT is set only when the view already has layout params.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onConfigurationChanged(@Nullable Configuration newConfig) {
    }

    @Override
    public void drawForeground(@NonNull Canvas canvas) {
    }

    @Override
    public void drawDecoration(@NonNull Canvas canvas) {
    }

    @Override
    @Nullable
    public Parcelable saveState() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Null until a layout manager has been set, for example before data is bound.
        return layoutManager != null ? layoutManager.onSaveInstanceState() : null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state) {
        // Null state or a missing layout manager skips the restore and leaves the current scroll
        // position.
        if (state != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public boolean isRecyclerView(@Nullable View view) {
        return view == recyclerView;
    }

    @Override
    public void scrollToItem(@NonNull Object data) {
        // Returns silently if the adapter is not a BaseQuickAdapter, the item is absent from its
        // data (index -1 by equality), or the layout manager is not a GridLayoutManager.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        BaseQuickAdapter<?, ?> baseQuickAdapter = adapter instanceof BaseQuickAdapter ? (BaseQuickAdapter<?, ?>) adapter : null;
        if (baseQuickAdapter == null) {
            return;
        }
        int index = CollectionsKt.indexOf(baseQuickAdapter.getData(), data);
        if (index < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        GridLayoutManager gridLayoutManager = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
        if (gridLayoutManager == null) {
            return;
        }
        CenteredSmoothScroller scroller = new CenteredSmoothScroller(getContext());
        scroller.setTargetPosition(index);
        gridLayoutManager.startSmoothScroll(scroller);
    }

    @Override
    public <T> void bindData(@NonNull NavigationDataHelper<T> dataHelper, @NonNull ReorderableAdapterSource<T> dragSource, @Nullable Integer selectedColor, @Nullable Integer borderColor) {
        // Only the data helper sees the drag source; the selected and border colors are not used
        // here.
        dataHelper.setViewPagerHeight(recyclerView, dragSource, NavigationRecyclerHost::onDropUp);
    }

    /**
     * Drop-up callback that does nothing with the listener and returns Unit.
     */
    public static Unit onDropUp(ControllerNavigationView.DropUpListener listener) {
        return Unit.INSTANCE;
    }

    public static final class CenteredSmoothScroller extends LinearSmoothScroller {
        public CenteredSmoothScroller(@NonNull Context context) {
            super(context);
        }

        // Scrolls so that the center of the view lines up with the center of the box.
        @Override
        public int calculateDtToFit(int start, int end, int boxStart, int boxEnd, int snapPreference) {
            // Example: a view spanning 100 to 200 (center 150) in a box spanning 0 to 600 (center
            // 300) gives 150; the snap preference is ignored.
            int startCenter = start + (end - start) / 2;
            int boxHeight = boxEnd - boxStart;
            int scrollAmount = boxStart + boxHeight / 2 - startCenter;
            return scrollAmount;
        }
    }
}
