/*
 * Builds an anchored bubble popup that shows a text label and a close button, and computes where
 * it sits relative to its anchor. The binding and the popup are both lazy; the popup inflates the
 * binding the first time it is used. The helper also acts as the Compose Density, forwarding to
 * one made from the context, and as the offset calculator for the popup. Clicking close dismisses
 * the popup and then runs the caller's callback.
 */
package com.ralbenex.commont.pop;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.AndroidDensity_androidKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;

import com.ralbenex.commont.databinding.LayoutBubbleBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

import unnamed.AnchoredPopupWindow;
import unnamed.ArrowBubbleDrawable;
import unnamed.NonNull2;
import unnamed.ViewOffsetCalculator;

@StabilityInferred(parameters = 1)
public final class AdapterPopupWindowHelper implements Density, ViewOffsetCalculator {

    public final static int $stable = 0;
    /**
     * Built from the context once; every dp-to-pixel value in the bubble styling multiplies by its
     * density.
     */
    public final Density density;

    @NonNull2
    public final Lazy binding;
    /**
     * Reading this first builds the binding as well, because creating the popup reads the
     * binding's root view.
     */
    @NonNull2
    public final Lazy popup;

    public static LayoutBubbleBinding createBinding(
            @NonNull2 Context context,
            @NonNull2 String text,
            @NonNull2 AdapterPopupWindowHelper popupWindowHelper,
            @NonNull2 Function0<Unit> onClose
    ) {

        LayoutBubbleBinding binding =  LayoutBubbleBinding.inflate(LayoutInflater.from(context));

        binding.badgeTag.setText(text);
        binding.badgeTag.setBackground(popupWindowHelper.styleBackground(new ArrowBubbleDrawable()));

        // The popup is dismissed before the callback runs, so the callback sees it already closed.
        binding.close.setOnClickListener(
                v -> {
                    popupWindowHelper.dismissPopup();
                    onClose.invoke();
                }
        );
        return binding;
    }

    public static AnchoredPopupWindow createPopup(AdapterPopupWindowHelper popupWindowHelper) {
        // Passes this helper as the first argument, together with the lazily inflated bubble root.
        return new AnchoredPopupWindow(popupWindowHelper, popupWindowHelper.getBinding().getRoot(), -2, -2);
    }

    private final ArrowBubbleDrawable styleBackground(ArrowBubbleDrawable bubble) {
        bubble.setArrowPosition(0);
        bubble.setArrowEdge(3);
        bubble.setFillColor(android.graphics.Color.WHITE);
        float f = 6;
        // Sizes are dp times density; at density 2.5 the corner radius and arrow height are 15 px,
        // the arrow is 25 px wide, the stroke 1.25 px and the arrow offset 40 px.
        bubble.setCornerRadius(f * getDensity());
        bubble.setStrokeColor(0xFFCCCCCC);
        bubble.setArrowHeight(f * getDensity());
        bubble.setArrowWidth(10f * getDensity());
        bubble.setStrokeWidth(0.5f * getDensity());
        bubble.setArrowOffset(16f * getDensity());
        return bubble;
    }

    public final LayoutBubbleBinding getBinding() {
        return (LayoutBubbleBinding) this.binding.getValue();
    }

    public final AnchoredPopupWindow getPopup() {
        return (AnchoredPopupWindow) this.popup.getValue();
    }

    @Override
    public float getDensity() {
        // The three Density members only forward to the context density, which keeps Compose unit
        // conversion consistent with the bubble sizes.
        return this.density.getDensity();
    }

    @Override
    public float getFontScale() {
        return this.density.getFontScale();
    }

    @Override
    @Stable
    @NonNull2
    public androidx.compose.ui.geometry.Rect toRect(@NonNull2 DpRect value) {
        return this.density.toRect(value);
    }


    @Override
    public long computeOffset(@NonNull2 View anchor, @NonNull2 Rect anchorRect, long popupSize, int marginX, int marginY) {
        int offsetX =  marginX + MathKt.roundToInt(anchor.getTranslationX());
        // The low 32 bits of popupSize are subtracted from the y margin; with margins 10 and 8,
        // low bits 100 and no translation, x is 10 and y is -92.
        int offsetY = marginY - (int) (popupSize & 0xFFFFFFFFL) + MathKt.roundToInt(anchor.getTranslationY());

        // x in the high 32 bits, y in the low 32 bits
        return ((long) offsetX << 32) | (offsetY & 0xFFFFFFFFL);
    }

    public final void dismissPopup() {
        // The first call to either method builds the popup, and with it the binding, if neither
        // exists yet.
        getPopup().dismiss();
    }

    public final void showAt(@NonNull2 View anchor) {
        getPopup().attachTo(anchor);
    }

    public AdapterPopupWindowHelper(@NonNull2 Context context, @NonNull2 String text, @NonNull2 Function0<Unit> onClose) {
        density = AndroidDensity_androidKt.Density(context);
        // The lambdas capture this, so the lazy values can call back into the helper; nothing is
        // inflated until getBinding or getPopup is first called.
        binding = LazyKt.lazy(() -> createBinding(context, text, this, onClose));
        popup = LazyKt.lazy(() -> createPopup(this));
    }
}
