/*
 * Draws a divider drawable, taken from the theme, inside the right edge of each visible
 * RecyclerView child. onDraw goes on only when a layout manager and a drawable both exist.
 * drawHorizontal clips to the padding when required and reuses one Rect for each child's decorated
 * bounds.
 */
package com.ralbenex.exporter.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ShortDividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int STABLE_BITS = 8;

    @NonNull2
    public final Context context;

    @NonNull2
    public final int[] attrs;
    @Nullable
    public Drawable divider;

    @NonNull2
    public final Rect itemBounds;

    @NonNull2
    public final Context getContext() {
        return this.context;
    }

    private final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        int top;
        int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            // Clipping keeps dividers of children that scroll into the padding area from being
            // drawn there.
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // Overwrites the shared itemBounds with this child's bounds, including decorations and
            // margins.
            layoutManager.getDecoratedBoundsWithMargins(child, this.itemBounds);
            int left = this.itemBounds.right + Math.round(child.getTranslationX());
            // Despite its name, right is the smaller x: one intrinsic width in from the item's
            // right edge, so it becomes the drawable's left bound.
            int right = left - this.divider.getIntrinsicWidth();
            // Example: with top 0 and bottom 200, height is 200, so the divider spans y 50 to y
            // 100.
            int height = bottom - top;
            // Divider spans from a quarter of the height down to the middle
            this.divider.setBounds(right, top + height / 4, left, bottom - height / 2);
            this.divider.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void onDraw(@NonNull2 Canvas c, @NonNull2 RecyclerView parent, @NonNull2 RecyclerView.State state) {
        if (parent.getLayoutManager() != null && this.divider != null) {
            this.drawHorizontal(c, parent);
        }

    }

    public ShortDividerItemDecoration(@NonNull2 Context context) {
        super();
        this.context = context;
        this.attrs = new int[]{16843284};
        this.itemBounds = new Rect();
        TypedArray a = context.obtainStyledAttributes(this.attrs);
        // If the attribute gives no drawable, divider stays null and onDraw skips drawing.
        this.divider = a.getDrawable(0);
        a.recycle();
    }
}
