/*
 * Draws a Material shape background and splits its bounds into equal-height rows, one per child
 * drawable, with a stroke line under each row except the last. It registers itself as the callback
 * of each child, so child invalidation and scheduling requests are passed on to its own host.
 * onBoundsChange lays out the rows, and setDrawables calls it again after swapping the children;
 * indexAt hit-tests the resulting bounds. Alpha and colour filter are copied to the children, and
 * stroke colour and width go to the lazily built divider paint.
 */
package com.ralbenex.commont.widget.spinner;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.Nullable;

import unnamed.LogUtils2;
import unnamed.NonNull2;

/**
 * Stacks the given drawables vertically in equal rows, separated by stroke lines.
 */
@StabilityInferred(parameters = 0)
public final class SpinnerAdapterDrawable extends MaterialShapeDrawable implements Drawable.Callback {
    public static final int STABILITY = 8;

    /**
     * The constructor keeps the passed list itself, not a copy, and setDrawables clears and
     * refills it, so the list must be mutable.
     */
    @NonNull2
    public List<Drawable> drawables;

    /**
     * Divider paint, built by createStrokePaint on first access.
     */
    @NonNull2
    public final Lazy strokePaintLazy;

    public SpinnerAdapterDrawable(@NonNull2 List<Drawable> drawables) {
        super();
        this.drawables = drawables;
        for (Drawable d : drawables) {
            d.setCallback(this);
        }
        this.strokePaintLazy = LazyKt.lazy(SpinnerAdapterDrawable::createStrokePaint);
    }

    /**
     * Returns the index of the first child whose bounds contain the point, or -1. Rect.contains
     * excludes the right and bottom edges, so with three rows of 100 pixels from top 0, y = 100
     * falls in row 1, not row 0.
     */
    public final int indexAt(int x, int y) {
        Iterator<Drawable> it = this.drawables.iterator();
        int position = 0;
        while (it.hasNext()) {
            Drawable drawable = it.next();
            // Overflow guard; the position only goes negative after Integer.MAX_VALUE children.
            if (position < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            if (drawable.getBounds().contains(x, y)) {
                return position;
            }
            position += 1;
        }
        // Also reached for an empty list, or before layout, when child bounds are still empty and
        // contain no point.
        return -1;
    }

    public final int getCount() {
        return this.drawables.size();
    }

    public final Paint getStrokePaint() {
        return (Paint) this.strokePaintLazy.getValue();
    }

    /**
     * Detaches the old children first so they stop invalidating this drawable; passing null leaves
     * the list empty.
     */
    public final void setDrawables(@Nullable Collection<? extends Drawable> drawables) {
        for (Drawable d : this.drawables) {
            d.setCallback(null);
        }
        this.drawables.clear();
        if (drawables != null) {
            this.drawables.addAll(drawables);
        }
        for (Drawable d : this.drawables) {
            d.setCallback(this);
        }
        // Re-runs the row layout for the new child count with the current bounds, then asks for a
        // redraw.
        Rect bounds = getBounds();
        onBoundsChange(bounds);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {
        // The shape background is painted first, so the dividers and children sit on top of it.
        super.draw(canvas);
        int index = 0;
        for (Drawable drawable : this.drawables) {
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // The divider is a horizontal line at the child's bottom edge, spanning the full width
            // of this drawable; top and bottom share one y.
            float start = getBounds().left;
            float top = drawable.getBounds().bottom;
            float stop = getBounds().right;
            float bottom = drawable.getBounds().bottom;
            int nextIndex = index + 1;
            // Divider below every item except the last one
            boolean notLast = index != this.drawables.size() - 1;
            if (notLast) {
                Paint strokePaint = getStrokePaint();
                canvas.drawLine(start, top, stop, bottom, strokePaint);
            }
            // Each child is drawn after its divider, so it covers the line where the two overlap.
            drawable.draw(canvas);
            index = nextIndex;
        }
    }

    @Override
    public void invalidateDrawable(@NonNull2 Drawable drawable) {
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(@NonNull2 Rect rect) {
        super.onBoundsChange(rect);
        // Skips layout when there are no children, which avoids division by zero, or when the
        // bounds are empty.
        if (!this.drawables.isEmpty() && !rect.isEmpty()) {
            // Uses integer division: a height of 100 with 3 children gives 33, so the rows span
            // 0–33, 33–66 and 66–99, and the last pixel row stays uncovered.
            int itemHeight = rect.height() / this.drawables.size();
            int index = 0;
            for (Drawable drawable : this.drawables) {
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                int itemTop = itemHeight * index + rect.top;
                int nextIndex = index + 1;
                drawable.setBounds(rect.left, itemTop, rect.right, rect.top + (itemHeight * nextIndex));
                index = nextIndex;
            }
            LogUtils2.log("test_", rect);
        }
    }

    @Override
    public boolean onStateChange(@NonNull2 int[] state) {
        // Recolours the divider for the new state, falling back to the default colour, before the
        // superclass handles the change.
        ColorStateList strokeColor = getStrokeColor();
        if (strokeColor != null) {
            getStrokePaint().setColor(strokeColor.getColorForState(state, strokeColor.getDefaultColor()));
        }
        return super.onStateChange(state);
    }

    @Override
    public void scheduleDrawable(@NonNull2 Drawable drawable, @NonNull2 Runnable runnable, long when) {
        // Forwards child animation scheduling to this drawable's own callback.
        scheduleSelf(runnable, when);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Applies the same alpha to every child so the rows fade with the background.
        for (Drawable drawable : this.drawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        for (Drawable drawable : this.drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setStrokeColor(@Nullable ColorStateList strokeColor) {
        super.setStrokeColor(strokeColor);
        if (strokeColor != null) {
            // Keeps the divider colour in step with the outline stroke, resolved for the current
            // state.
            getStrokePaint().setColor(strokeColor.getColorForState(getState(), strokeColor.getDefaultColor()));
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        // The divider width follows the outline stroke width.
        getStrokePaint().setStrokeWidth(strokeWidth);
    }

    @Override
    public void unscheduleDrawable(@NonNull2 Drawable drawable, @NonNull2 Runnable runnable) {
        unscheduleSelf(runnable);
    }

    public static Paint createStrokePaint() {
        // Builds an anti-aliased stroke paint with round caps and joins; setStrokeColor,
        // setStrokeWidth and onStateChange fill in its colour and width.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
}
