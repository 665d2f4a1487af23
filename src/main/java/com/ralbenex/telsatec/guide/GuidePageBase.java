/*
 * Shared frame for each guide page: it holds the page's own binding, the host and the host's
 * main-screen binding. It turns main-screen views into coordinates that account for the scroll of
 * scrollLayout. A refresh runs in a fixed order: computeHighlightRect, computeOffset, an optional
 * scroll of the main screen, applyHighlight, then layoutOverlay. Overlay placement therefore
 * always sees the final scroll position. Subclasses supply those steps and bindListeners.
 */
package com.ralbenex.telsatec.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.databinding.FragmentMainBinding;

import java.util.Objects;

import unnamed.GuideManager;
import unnamed.NonNull2;

@SuppressLint("ClickableViewAccessibility")
public abstract class GuidePageBase<DB extends ViewDataBinding> {

    @NonNull2
    public final DB binding;

    @NonNull2
    public final GuideManager owner;

    /**
     * Read once from the host in the constructor and used for every scrolled coordinate.
     */
    @NonNull2
    public final FragmentMainBinding mainBinding;

    /**
     * A single instance, so update() can cancel a pending run before posting it again.
     */
    @NonNull2
    public final Runnable refreshRunnable;

    /**
     * Set by the first show() after binding listeners and never cleared, so later shows don't bind
     * them again.
     */
    public boolean bound;

    public GuidePageBase(@NonNull2 DB binding,
                         @NonNull2 GuideManager host) {
        this.binding = binding;
        this.owner = host;
        this.mainBinding = host.getBinding();
        // swallow all touches so the content below the guide page is not reached
        this.binding.getRoot().setOnTouchListener((v, event) -> true);
        this.refreshRunnable = () -> {
            updateHighlight();
            layoutOverlay();
        };
    }

    @NonNull2
    public final DB getBinding() {
        return binding;
    }

    @NonNull2
    public final GuideManager getHost() {
        return owner;
    }

    @NonNull2
    public final Context getContext() {
        Context context = binding.getRoot().getContext();
        return Objects.requireNonNull(context);
    }

    public final int getViewLeft(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return view.getLeft();
    }

    public final int getViewRight(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return view.getRight();
    }

    public final int getHorizontalCenter(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return getCenterX(view);
    }

    /**
     * Integer division truncates: a left of 10 and a right of 15 give 12.
     */
    public final int getCenterX(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return (view.getLeft() + view.getRight()) / 2;
    }

    public final int getCenterY(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return (view.getTop() + view.getBottom()) / 2;
    }

    /**
     * The view's top within its parent, less the current scroll of scrollLayout; a top of 800 with
     * scrollY 300 gives 500.
     */
    public final int getScrolledTop(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return -mainBinding.scrollLayout.getScrollY() + view.getTop();
    }

    public final int getScrolledBottom(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return -mainBinding.scrollLayout.getScrollY() + view.getBottom();
    }

    public final int getScrolledCenterY(@NonNull2 View view) {
        Objects.requireNonNull(view);
        return -mainBinding.scrollLayout.getScrollY() + getCenterY(view);
    }

    @NonNull2
    public final FragmentMainBinding getMainBinding() {
        return mainBinding;
    }

    public final void show() {
        Objects.requireNonNull(binding.getRoot()).setVisibility(View.VISIBLE);
        if (!bound) {
            bindListeners();
            bound = true;
        }
    }

    public final void hide() {
        Objects.requireNonNull(binding.getRoot()).setVisibility(View.GONE);
    }

    public abstract void bindListeners();

    public final void update() {
        // Removing first folds several update() calls made before the post runs into one refresh,
        // which runs later on the view's message queue rather than inline.
        binding.getRoot().removeCallbacks(refreshRunnable);
        binding.getRoot().post(refreshRunnable);
    }

    public void updateHighlight() {
        Rect highlightArea = computeHighlightRect();
        int scrollOffset = computeOffset(highlightArea);
        // Zero means no scroll. Otherwise the rect is shifted by the same amount the content of
        // scrollLayout moves on screen, before it is applied.
        if (scrollOffset != 0) {
            highlightArea.offset(0, scrollOffset);
            // For an offset of -50, the rect moves up 50 and scrollLayout scrolls 50 further down
            // its content.
            mainBinding.scrollLayout.scrollBy(0, -scrollOffset);
        }
        applyHighlight(highlightArea);
    }

    @NonNull2
    public abstract Rect computeHighlightRect();

    public abstract int computeOffset(@NonNull2 Rect highlightArea);

    public abstract void applyHighlight(@NonNull2 Rect highlightArea);

    public abstract void layoutOverlay();

}
