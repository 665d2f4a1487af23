/*
 * Draws a configured arrow bubble behind a composable's content as a Compose draw modifier,
 * refitting it to the layout size on each draw. Every Density conversion is forwarded to a wrapped
 * Density, and the bubble's dp sizes are turned into pixels through it. The bubble is built once,
 * on first access, and then reused. Each draw sets its bounds, paints it on the Android canvas and
 * then draws the content.
 */
package com.telsatec.aihair.style;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.DrawModifier;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpRect;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import unnamed.ArrowBubbleDrawable;
import unnamed.NonNull;

@StabilityInferred(parameters = 1)
public final class BubbleBackground implements Density, DrawModifier {
    /**
     * Supplies density and font scale to every Density method here, so the bubble's pixel sizes
     * follow whatever screen this delegate describes.
     */
    public final Density delegate;
    /**
     * Defers building the bubble until the first draw or getBubble call, so configureBubble runs
     * only once per instance.
     */
    @NonNull
    public final Lazy lazyBubble;

    public BubbleBackground(@NonNull Density delegate) {
        this.delegate = delegate;
        // Nothing is built here; createBubble runs on the first getValue, by which time delegate
        // is already assigned.
        lazyBubble = LazyKt.lazy(() -> createBubble(this));
    }

    /**
     * Gives the lazy initializer a fresh drawable passed through configureBubble, so each
     * BubbleBackground owns its own bubble.
     */
    public static ArrowBubbleDrawable createBubble(BubbleBackground bubbleBackground) {
        return bubbleBackground.configureBubble(new ArrowBubbleDrawable());
    }

    // White bubble with an arrow on edge 3 and a soft shadow
    private final ArrowBubbleDrawable configureBubble(ArrowBubbleDrawable $this$configureBubble) {
        $this$configureBubble.setArrowPosition(0);
        $this$configureBubble.setArrowEdge(3);
        $this$configureBubble.setFillColor(ColorKt.toArgb_8_81llA(Color.Companion.getWhite_0d7_KjU()));
        // Each length is dp converted through the delegate, so 6 dp at density 2.0 gives a 12 px
        // corner radius.
        $this$configureBubble.setCornerRadius(toPx_0680j_4(Dp.constructor_impl(6.0f)));
        $this$configureBubble.setArrowHeight(toPx_0680j_4(Dp.constructor_impl(12.0f)));
        $this$configureBubble.setArrowWidth(toPx_0680j_4(Dp.constructor_impl(24.0f)));
        // setShadow gets two dp-derived values (12 dp and 2 dp), a literal 0 and a packed int
        // colour; at density 3.0 the dp values become 36 px and 6 px.
        $this$configureBubble.setShadow(toPx_0680j_4(Dp.constructor_impl(12.0f)), 0.0f, toPx_0680j_4(Dp.constructor_impl(2.0f)), 335544320);
        return $this$configureBubble;
    }

    @NonNull
    public final ArrowBubbleDrawable getBubble() {
        // The cast holds because the lazy's only initializer returns an ArrowBubbleDrawable.
        return (ArrowBubbleDrawable) this.lazyBubble.getValue();
    }

    @Override
    public void draw(@NonNull ContentDrawScope contentDrawScope) {
        // The bubble's draw takes an android.graphics.Canvas, so the Compose canvas is unwrapped
        // to its native one.
        android.graphics.Canvas canvas = AndroidCanvas_androidKt.getNativeCanvas(contentDrawScope.getDrawContext().getCanvas());
        long size = contentDrawScope.getSize_NH_jbRc();
        // Bounds are reset on every draw so the bubble follows resizes; float sizes are truncated,
        // so a 100.7 px wide layout gets a 100 px bubble.
        getBubble().setBounds(0, 0, (int) Size.getWidth_impl(size), (int) Size.getHeight_impl(size));
        getBubble().draw(canvas);
        // Content is drawn last so it sits on top; drawing it before the bubble would hide it
        // behind the background.
        contentDrawScope.drawContent();
    }

    @Override
    public float getFontScale() {
        return this.delegate.getFontScale();
    }

    @Override
    public float getDensity() {
        return this.delegate.getDensity();
    }

    @Override
    @Stable
    @NonNull
    public Rect toRect(@NonNull DpRect dpRect) {
        return this.delegate.toRect(dpRect);
    }

    @Override
    @Stable
    public int roundToPx_0680j_4(float sp) {
        return this.delegate.roundToPx_0680j_4(sp);
    }

    @Override
    @Stable
    public float toDp_u2uoSUM_2(float px) {
        return this.delegate.toDp_u2uoSUM_2(px);
    }

    @Override
    @Stable
    public float toDp_u2uoSUM(int px) {
        return this.delegate.toDp_u2uoSUM(px);
    }

    @Override
    @Stable
    public int roundToPx__R2X_6o(long sp) {
        return this.delegate.roundToPx__R2X_6o(sp);
    }

    @Override
    @Stable
    public float toPx__R2X_6o(long sp) {
        return this.delegate.toPx__R2X_6o(sp);
    }

    @Override
    @Stable
    public float toDp_GaN1DYA(long sp) {
        return this.delegate.toDp_GaN1DYA(sp);
    }

    @Override
    @Stable
    public long toSp_kPz2Gy4_2(float dp) {
        return this.delegate.toSp_kPz2Gy4_2(dp);
    }

    @Override
    @Stable
    public long toSp_kPz2Gy4(int dp) {
        return this.delegate.toSp_kPz2Gy4(dp);
    }

    @Override
    @Stable
    public float toPx_0680j_4(float dp) {
        return this.delegate.toPx_0680j_4(dp);
    }

    @Override
    @Stable
    public long toSize_XkaWNTQ(long j) {
        return this.delegate.toSize_XkaWNTQ(j);
    }

    @Override
    @Stable
    public long toSp_0xMU5do(float sp) {
        return this.delegate.toSp_0xMU5do(sp);
    }

    @Override
    @Stable
    public long toDpSize_k_rfVVM(long px) {
        return this.delegate.toDpSize_k_rfVVM(px);
    }

    @Override
    public boolean all(@NonNull Function1<? super Modifier.Element, Boolean> function1) {
        // The Modifier chain methods use the DrawModifier defaults, treating this as a single
        // element.
        return DrawModifier.super.all(function1);
    }

    @Override
    public boolean any(@NonNull Function1<? super Modifier.Element, Boolean> function1) {
        return DrawModifier.super.any(function1);
    }

    @Override
    public <R> R foldIn(R r, @NonNull Function2<? super R, ? super Modifier.Element, ? extends R> function2) {
        return DrawModifier.super.foldIn(r, function2);
    }

    @Override
    public <R> R foldOut(R r, @NonNull Function2<? super Modifier.Element, ? super R, ? extends R> function2) {
        return DrawModifier.super.foldOut(r, function2);
    }

    @Override
    @NonNull
    public Modifier then(@NonNull Modifier modifier) {
        return DrawModifier.super.then(modifier);
    }
}
