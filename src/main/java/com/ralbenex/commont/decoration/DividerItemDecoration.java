/*
 * Reserves a gap before each item but the first, and draws a divider drawable in the middle of
 * every gap between neighbouring RecyclerView children. Orientation 1 means vertical, and any
 * other value means horizontal. onDrawOver picks drawVertical or drawHorizontal, which walk the
 * attached children in adjacent pairs and read bounds through getChildBounds into two reused
 * rectangles.
 */
package com.ralbenex.commont.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.math.MathKt;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int $stable = 8;

    @NonNull2
    public final Drawable divider;
    /**
     * Thickness of the divider along the scrolling axis; zero or less disables drawing.
     */
    public final int dividerSize;
    public final int endInset;
    public final int orientation;
    public final int startInset;

    /**
     * Scratch rectangles reused on every pass so no Rect is allocated while drawing;
     * previousBounds holds the child just before currentBounds.
     */
    @NonNull2
    public Rect previousBounds;

    @NonNull2
    public Rect currentBounds;

    public DividerItemDecoration(int orientation, @NonNull2 Drawable divider, int startInset, int endInset, int dividerSize) {
        this.orientation = orientation;
        this.divider = divider;
        this.startInset = startInset;
        this.endInset = endInset;
        this.dividerSize = dividerSize;
        this.previousBounds = new Rect();
        this.currentBounds = new Rect();
    }

    public DividerItemDecoration(int orientation, @NonNull2 Drawable divider, int inset, int dividerSize) {
        this(orientation, divider, inset, inset, dividerSize);
    }

    /**
     * Fills outRect with the child's bounds including decoration offsets and margins, then shifts
     * it by the child's translation along the scrolling axis only, rounded to whole pixels, so
     * dividers follow translated items.
     */
    public final void getChildBounds(RecyclerView parent, int index, Rect outRect) {
        View child = parent.getChildAt(index);
        parent.getDecoratedBoundsWithMargins(child, outRect);
        if (this.orientation == 1) {
            int translateY = MathKt.roundToInt(child.getTranslationY());
            outRect.offset(0, translateY);
        } else {
            int translateX = MathKt.roundToInt(child.getTranslationX());
            outRect.offset(translateX, 0);
        }
    }

    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = this.dividerSize;
        int left = 0;
        int bottom = (parent.getHeight() - this.startInset) - this.endInset;
        if (top > 0 && bottom > 0) {
            this.divider.setBounds(0, 0, top, bottom);
            float translationY = (parent.getHeight() - bottom) / 2.0f;
            getChildBounds(parent, 0, this.currentBounds);
            int indexCount = parent.getChildCount() - 1;
            // With a single child there is no pair, so nothing is drawn.
            if (indexCount <= 0) {
                return;
            }
            while (true) {
                int it = left + 1;
                Rect rect = this.previousBounds;
                rect.set(this.currentBounds);
                getChildBounds(parent, it, this.currentBounds);
                // Midpoint between the previous child's right edge and this child's left edge; the
                // strip's left edge is placed there.
                float translationX = (this.previousBounds.right + this.currentBounds.left) / 2.0f;
                c.save();
                c.translate(translationX, translationY);
                this.divider.draw(c);
                c.restore();

                if (it >= indexCount) {
                    return;
                }
                left = it;
            }
        }
    }

    /**
     * Horizontal strips between stacked children: the drawable is sized once per pass, then only
     * the canvas is translated for each gap.
     */
    public final void drawVertical(Canvas c, RecyclerView parent) {
        int right = (parent.getWidth() - this.startInset) - this.endInset;
        int left = 0;
        int top = this.dividerSize;
        if (right > 0 && top > 0) {
            this.divider.setBounds(0, 0, right, top);
            // Centres the strip: with width 100 and insets 10 and 30, right is 60 and the strip
            // starts at x = 20.
            float translationX = (parent.getWidth() - right) / 2.0f;
            getChildBounds(parent, 0, this.currentBounds);
            int indexCount = parent.getChildCount() - 1;
            if (indexCount <= 0) {
                return;
            }
            // Visits pairs (0,1), (1,2) up to the last child; each step's currentBounds becomes
            // the next step's previousBounds, so each child is read once.
            while (true) {
                int it = left + 1;
                Rect rect = this.previousBounds;
                rect.set(this.currentBounds);
                getChildBounds(parent, it, this.currentBounds);
                // For a previous bottom of 200 and a current top of 248, the strip's top edge
                // lands at 224.
                float translationY = (this.previousBounds.bottom + this.currentBounds.top) / 2.0f;
                c.save();
                c.translate(translationX, translationY);
                this.divider.draw(c);
                c.restore();

                if (it >= indexCount) {
                    return;
                }
                left = it;
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull2 Rect outRect, @NonNull2 View view, @NonNull2 RecyclerView parent, @NonNull2 RecyclerView.State state) {
        // With one child or none no gap is added, and position 0 never gets one, so gaps sit only
        // between items.
        if (parent.getChildCount() > 1) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager != null && layoutManager.getPosition(view) != 0) {
                if (this.orientation == 1) {
                    outRect.top = outRect.top + this.dividerSize;
                    return;
                }
                outRect.left = outRect.left + this.dividerSize;
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull2 Canvas c, @NonNull2 RecyclerView parent, @NonNull2 RecyclerView.State state) {
        if (parent.getLayoutManager() == null || parent.getChildCount() <= 1) {
            return;
        }
        if (this.orientation == 1) {
            drawVertical(c, parent);
            return;
        }
        drawHorizontal(c, parent);
    }
}
