/*
 * Draws a rounded switch track: it wraps a PaintDrawable whose tint follows one view state, and
 * its corner radius follows its height. When an overlay is set, setBounds shrinks the track by a
 * fifth of the overlay's intrinsic height. In that case draw paints the track twice: first a white
 * copy grown by outset on every side, then the tinted track on top, so a white rim shows around
 * it. This class reads the overlay only for its nullness and height and does not draw it.
 */
package com.ralbenex.beautycamera.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.math.MathKt;

import org.jetbrains.annotations.Nullable;

import unnamed.DensityUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class CustomTrackDrawableCompat extends DrawableWrapperCompat {
    public static final int $stable = 8;

    @NonNull2
    public final ColorStateList trackTint;

    @Nullable
    public Drawable overlay;
    /**
     * One dp converted to pixels, the margin by which the white rim reaches past the track on each
     * side.
     */
    public final float outset = DensityUtils2.dpToPx(1.0f);

    @NonNull2
    public final PorterDuffColorFilter tintFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    @NonNull2
    public final Lazy paintHolder = LazyKt.lazy(CustomTrackDrawableCompat::paint_delegate$lambda$1);

    @NonNull2
    public final PaintDrawable track = new PaintDrawable();

    public CustomTrackDrawableCompat() {
        super(null);
        // In a ColorStateList a negated state id matches when that state is absent, and specs are
        // tried in order, so the first color applies whenever the state is missing and the second
        // when it is present.
        int[] checked = {16842912};
        int[] unchecked = {-16842912};
        String uncheckedColor = "#363C4A";
        String checkedColor = "#2778FB";
        this.trackTint = new ColorStateList(new int[][]{unchecked, checked}, new int[]{Color.parseColor(uncheckedColor), Color.parseColor(checkedColor)});
        this.track.setTintList(this.trackTint);
        setDrawable(this.track);
    }

    /**
     * The white fill paint is built on the first call and the same instance is returned
     * afterwards.
     */
    public final Paint getPaint() {
        return (Paint) this.paintHolder.getValue();
    }

    public static final Paint paint_delegate$lambda$1() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public final void setOverlay(@Nullable Drawable drawable) {
        this.overlay = drawable;
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {
        if (this.overlay == null) {
            super.draw(canvas);
            return;
        }
        // With an overlay, first draw an enlarged white copy of the track as an outline, then the tinted track.
        this.track.setColorFilter(this.tintFilter);
        // A copy is kept because the track's bounds are replaced for the rim pass and must be
        // restored. Example with outset 3 px: bounds (0,0,100,20) have centre (50,10), so the
        // enlarged rect is (-3,-3,103,23).
        Rect rect = new Rect(this.track.getBounds());
        this.track.setBounds(MathKt.roundToInt((rect.centerX() - (rect.width() / 2.0f)) - this.outset), MathKt.roundToInt((rect.centerY() - (rect.height() / 2.0f)) - this.outset), MathKt.roundToInt((rect.centerX() + (rect.width() / 2.0f)) + this.outset), MathKt.roundToInt((rect.centerY() + (rect.height() / 2.0f)) + this.outset));
        super.draw(canvas);
        this.track.setBounds(rect);
        // The filter is cleared before the second pass so the state tint, not white, shows on top
        // of the rim.
        this.track.setColorFilter(null);
        super.draw(canvas);
    }

    // Invalidation requests from the wrapped drawable are ignored.
    @Override
    public void invalidateDrawable(@NonNull2 Drawable drawable) {
    }

    @Override
    public void onBoundsChange(@NonNull2 Rect rect) {
        super.onBoundsChange(rect);
        // The radius is the whole height, for example 40 for a 40 px tall track, which is more
        // than enough to round the short ends fully.
        this.track.setCornerRadius(rect.height());
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (this.overlay == null) {
            super.setBounds(left, top, right, bottom);
            return;
        }
        // Shrink the track by a fifth of the overlay's height on every side.
        int roundToInt = MathKt.roundToInt(0.2d * this.overlay.getIntrinsicHeight());
        int insetLeft = left + roundToInt;
        super.setBounds(insetLeft, top + roundToInt, right - roundToInt, bottom - roundToInt);
    }
}
