/*
 * Shows a popup window holding a grid RecyclerView below a ControllerNavigationView, sized from
 * the anchor and the IndicatorTheme. show works in a fixed order: compute width and height, build
 * the list view, layout manager and adapter, wrap them in the window, style it, show it, fade it
 * in while reporting offsets, then bind dismiss and click listeners and remember the window.
 * dismiss closes the stored window, forgets it and reports false to the visibility listener; the
 * window's own dismiss listener routes back to dismiss, so a close by outside touch clears the
 * same state. Sizes come from the density the CanvasDrawState returns at each call.
 */
package com.ralbenex.commont.adapter.navigation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.PopupWindow;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.util.MathHelpersKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.AdapterFactory;
import unnamed.Nullable;
import unnamed.NonNull;
import unnamed.IndicatorTheme;
import unnamed.SheetShadowDrawer;
import unnamed.CanvasDrawState;
import unnamed.ComposeJava;

@StabilityInferred(parameters = 0)
public final class NavigationPopupController {
    public static final int STABILITY = 8;
    @NonNull
    public final Context context;
    @NonNull
    public final IndicatorTheme style;
    @NonNull
    public final CanvasDrawState densityProvider;
    @Nullable
    public PopupWindow popup;
    @Nullable
    public Function1<? super Boolean, Unit> visibilityListener;
    @Nullable
    public Function1<? super Integer, Unit> offsetListener;

    public NavigationPopupController(@NonNull Context context, @NonNull IndicatorTheme style, @NonNull CanvasDrawState densityProvider) {
        this.context = context;
        this.style = style;
        this.densityProvider = densityProvider;
    }

    public final void setOffsetListener(@Nullable Function1<? super Integer, Unit> listener) {
        offsetListener = listener;
    }

    public final void setVisibilityListener(@Nullable Function1<? super Boolean, Unit> listener) {
        visibilityListener = listener;
    }

    public final void show(@NonNull ControllerNavigationView anchor, int anchorWidth, int anchorHeight, int anchorPaddingStart, @NonNull NavigationDataHelper<? extends Object> dataHelper, int startY, int targetHeight) {
        densityProvider.getDensity();
        int availableWidth = computeAvailableWidth(anchorWidth);
        int totalItemHeight = computeTotalWidth(anchorPaddingStart);
        // With a non-positive width or height no window is built; the visibility listener, if any,
        // is told false and the stored popup is left as it was.
        if (totalItemHeight <= 0 || availableWidth <= 0) {
            if (visibilityListener != null) {
                visibilityListener.invoke(false);
                return;
            }
            return;
        }
        RecyclerView recyclerView = createRecyclerView();
        RecyclerView.LayoutManager layoutManager = createLayoutManager(availableWidth);
        recyclerView.setLayoutManager(layoutManager);
        final NavigationDelegateAdapter<? extends Object, ?> adapter = createAdapter(dataHelper);
        recyclerView.setAdapter((RecyclerView.Adapter<?>)adapter);
        // The window takes the computed width and height in pixels and fixes them; the grid
        // scrolls inside it.
        final PopupWindow popup = createPopupWindow(recyclerView, availableWidth, totalItemHeight);
        // Styling sets alpha 0 on the list, which the fade-in below depends on.
        applyBackground(recyclerView);
        styleScrollbar(recyclerView);
        showAnchored(popup, anchor, anchorHeight);
        animateIn(recyclerView, startY, targetHeight, totalItemHeight);
        bindListeners(dataHelper, popup, adapter);
        // The window is stored only after it is shown and wired, so dismiss before this point has
        // nothing to close.
        this.popup = popup;
    }

    public final void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
        popup = null;
        if (visibilityListener != null) {
            visibilityListener.invoke(false);
        }
    }

    public final float horizontalPadding(PaddingValues values) {
        final LayoutDirection value = LayoutDirection.Ltr;
        // Both sides are read as left-to-right, so the sum is the total horizontal padding
        // whatever the layout direction.
        return ComposeJava.startPadding(values, value) + ComposeJava.endPadding(values, value);
    }

    public final int computeTotalWidth(int itemCount) {
        Density density = densityProvider.getDensity();
        // Example: itemCount 40 with a style item count of 3 and a dot height that rounds to 8 px
        // gives 40 * 3 + 8 = 128, which show uses as the window height.
        return itemCount * style.getItemCount() + ComposeJava.roundToPx(density, style.getDotHeight());
    }

    public final int computeAvailableWidth(int anchorWidth) {
        Density density = densityProvider.getDensity();
        // Example: an anchor 360 px wide with 12 dp padding on each side at density 2 loses 48 px,
        // leaving 312.
        return anchorWidth - ComposeJava.roundToPx(density, horizontalPadding(style.getPaddingValues()));
    }

    public final RecyclerView createRecyclerView() {
        Density density = densityProvider.getDensity();
        RecyclerView recyclerView = new RecyclerView(context);
        int strokePadding = ComposeJava.roundToPx(density, style.getStrokeWidth());
        // Stroke-width padding on the sides and dot-height padding on top keep items clear of the
        // border; the bottom has none.
        recyclerView.setPadding(strokePadding, ComposeJava.roundToPx(density, style.getDotHeight()), strokePadding, 0);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    public final GridLayoutManager createLayoutManager(int availableWidth) {
        Density density = densityProvider.getDensity();
        // The span count is the truncated quotient, e.g. (336 - 2 * 2) / 100 = 3. A max width
        // under 1 px makes the divisor 0 and throws. A quotient of 0 is raised to a span count
        // of 1.
        int itemSize = (availableWidth - ComposeJava.roundToPx(density, style.getStrokeWidth()) * 2) / (int)ComposeJava.toPx(density, style.getMaxWidth());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, Math.max(1, itemSize));

        return gridLayoutManager;
    }

    public final <T> NavigationDelegateAdapter<T, ?> createAdapter(NavigationDataHelper<T> dataHelper) {
        // Raw adapter type from the factory, built around the binder the helper returns for 2; the
        // helper's data list becomes the adapter's data.
        NavigationDelegateAdapter navigationDelegateAdapter = AdapterFactory.create(dataHelper.getBinder(2));
        navigationDelegateAdapter.setNewInstance(dataHelper.getDataList());
        return navigationDelegateAdapter;
    }

    public final PopupWindow createPopupWindow(RecyclerView recyclerView, int availableWidth, int totalItemHeight) {
        PopupWindow popup = new PopupWindow(recyclerView, availableWidth, totalItemHeight);
        popup.setOutsideTouchable(true);
        // Mode 2 is Fade.OUT, so the window fades out on close over the theme's animation
        // duration.
        TransitionSet transitionSet = new TransitionSet().addTransition(new Fade(2));
        popup.setExitTransition(transitionSet.setDuration(style.getAnimationDuration()));
        return popup;
    }

    public final void applyBackground(RecyclerView recyclerView) {
        Density density = densityProvider.getDensity();
        ShapeDrawable drawable = new ShapeDrawable();
        float[] radii = new float[8];
        // RoundRectShape reads eight values as x and y radii for four corners; all eight equal
        // gives uniform rounding.
        for (int i = 0; i < 8; i++) {
            radii[i] = ComposeJava.toPx(density, style.getCornerRadius());
        }
        drawable.setShape(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(android.graphics.Color.WHITE);
        recyclerView.setBackground(drawable);
        ViewOutlineProvider provider = new SheetShadowDrawer(style, densityProvider).getOutlineProvider();
        recyclerView.setOutlineProvider(provider);
        // Clipping to the outline from the shadow drawer keeps scrolled items inside the rounded
        // shape.
        recyclerView.setClipToOutline(true);
        recyclerView.setClipToPadding(true);
        // Starts invisible so animateIn can fade it to full opacity.
        recyclerView.setAlpha(0.0f);
    }

    public final void styleScrollbar(RecyclerView recyclerView) {
        Density density = densityProvider.getDensity();
        // Thumb drawables for scrollbars need API 29; on older versions the default scrollbar is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recyclerView.setVerticalScrollBarEnabled(true);
            recyclerView.setScrollbarFadingEnabled(false);
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            recyclerView.setScrollBarSize((int)ComposeJava.toPx(density, style.getBorderWidth()));
            ShapeDrawable thumb = new ShapeDrawable();
            thumb.getPaint().setColor(ComposeJava.argb(style.getHighlightColor()));
            float[] radii = new float[8];
            for (int i = 0; i < 8; i++) {
                radii[i] = ComposeJava.toPx(density, style.getMargin());
            }
            thumb.setShape(new RoundRectShape(radii, null, null));
            recyclerView.setVerticalScrollbarThumbDrawable(thumb);
        }
    }

    public final void showAnchored(PopupWindow popup, ControllerNavigationView anchor, int anchorHeight) {
        Density density = densityProvider.getDensity();
        // Example: anchorHeight 200, anchor bottom padding 16 and a style bottom padding of 8 px
        // give a y offset of 176, so the window overlaps the anchor's bottom edge; x is the
        // style's start padding in px.
        popup.showAsDropDown((View)anchor, ComposeJava.roundToPx(density, ComposeJava.startPadding(style.getPaddingValues(), LayoutDirection.Ltr)), anchorHeight - anchor.getPaddingBottom() - ComposeJava.roundToPx(density, ComposeJava.bottomPadding(style.getPaddingValues())));
    }

    public final void animateIn(RecyclerView recyclerView, int startY, int targetHeight, int totalItemHeight) {
        // Example: targetHeight 300 and height 128 give endY 172; offsets move from startY toward
        // that value as the list fades in.
        int endY = targetHeight - totalItemHeight;
        // The update listener reports an offset each frame; the end action forces alpha to 1 so
        // the list ends fully visible even if the animation is cut short.
        recyclerView.animate().alpha(1.0f).setDuration(style.getAnimationDelay()).setUpdateListener(animation -> onAnimationUpdate(startY, endY, this, animation))
                .withEndAction(() -> resetAlpha(recyclerView)).start();
    }

    public final void bindListeners(NavigationDataHelper<?> dataHelper, final PopupWindow popup, NavigationDelegateAdapter<?, ?> adapter) {
        popup.setOnDismissListener(() -> onPopupDismissed(this));
        // Clicks go through onPopupItemClick, which closes the window before passing the click to
        // the data helper.
        adapter.setOnItemClickListener((clickedAdapter, view, position) -> onPopupItemClick(popup, dataHelper, clickedAdapter, view, position));
    }

    // Reports the offset interpolated between start and end for the current animation fraction.
    public static void onAnimationUpdate(int start, int end, NavigationPopupController controller, ValueAnimator animator) {
        // Example: start 0, end -40 and fraction 0.5 give -20; the interpolation rounds to a whole
        // pixel.
        int offset = MathHelpersKt.lerp(start, end, animator.getAnimatedFraction());
        Function1<? super Integer, Unit> listener = controller.offsetListener;
        if (listener != null) {
            listener.invoke(offset);
        }
    }

    public static void resetAlpha(RecyclerView recyclerView) {
        recyclerView.setAlpha(1.0f);
    }

    public static void onPopupItemClick(PopupWindow popup, NavigationDataHelper dataHelper, BaseQuickAdapter adapter, View view, int position) {
        popup.dismiss();
        // The helper's listener receives the popup's adapter and position, not those of any list
        // behind the popup.
        dataHelper.getInternalListener().onItemClick(adapter, view, position);
    }

    public static void onPopupDismissed(NavigationPopupController controller) {
        controller.dismiss();
    }
}
