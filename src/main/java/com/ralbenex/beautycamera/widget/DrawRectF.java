/*
 * A RectF that owns the paint used to draw it: draw renders the rectangle's own coordinates on a
 * canvas, and the color, style and stroke-width accessors read and write that single anti-aliased
 * Paint.
 */
package com.ralbenex.beautycamera.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class DrawRectF extends RectF {
    public static final int $stable = 8;

    @NonNull2
    private final Lazy paint$delegate = LazyKt.lazy(DrawRectF::paint_delegate$lambda$1);

    public static final Paint paint_delegate$lambda$1() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final void draw(@NonNull2 Canvas canvas) {
        canvas.drawRect(this, getPaint());
    }

    public final int getColor() {
        return getPaint().getColor();
    }

    private final Paint getPaint() {
        return (Paint) this.paint$delegate.getValue();
    }

    public final float getStrokeWidth() {
        return getPaint().getStrokeWidth();
    }

    @NonNull2
    public final Paint.Style getStyle() {
        return getPaint().getStyle();
    }

    public final void setColor(int i) {
        getPaint().setColor(i);
    }

    public final void setStrokeWidth(float f) {
        getPaint().setStrokeWidth(f);
    }

    public final void setStyle(@NonNull2 Paint.Style style) {
        getPaint().setStyle(style);
    }
}
