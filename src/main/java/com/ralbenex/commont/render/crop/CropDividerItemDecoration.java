/*
 * Draws one thin vertical divider in a RecyclerView after the item where a run of CropAction items
 * gives way to a regular item. For each child, getItemOffsets gives a 2dp inset on both sides. For
 * the boundary item it also widens the right inset by the divider width plus horizontal padding,
 * and stores that item's position in selectedPosition. onDraw reads that shared position, finds
 * the child laid out there and fills a clipped rectangle inside its widened right inset, so the
 * divider appears only after an offset pass has marked a boundary item. Implementing Density lets
 * dp values become pixels using display metrics refreshed on every offset query.
 */
package com.ralbenex.commont.render.crop;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.DpRect;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.math.MathKt;

import unnamed.CropAction;
import unnamed.CropRatio;
import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class CropDividerItemDecoration extends RecyclerView.ItemDecoration implements Density {
    @NonNull2
    public final CropAdapter adapter;

    /**
     * Starts at 1 and is replaced by updateDisplayMetrics; getDensity returns it, so every
     * dp-to-pixel conversion in this class uses the latest value.
     */
    public float density;

    public float fontScale;

    // Divider size: 1dp wide, 32dp tall
    public final long itemSize = DpKt.DpSize_YgX7TsA(Dp.constructor_impl(1.0F), Dp.constructor_impl(32.0F));

    /**
     * Left 20dp, top 16dp, right 20dp, bottom 4dp: left and right widen the inset, top and bottom
     * bound the divider vertically, and right sets its gap from the item's decorated right edge.
     */
    @NonNull2
    public final PaddingValues padding = PaddingKt.PaddingValues_a9UjIt4(Dp.constructor_impl(20.0F), Dp.constructor_impl(16.0F),
            Dp.constructor_impl(20.0F), Dp.constructor_impl(4.0F));
    /**
     * -1 means no boundary item; written by getItemOffsets and read by onDraw.
     */
    public int selectedPosition = -1;

    /**
     * Reused across onDraw calls as the output of getDecoratedBoundsWithMargins.
     */
    @NonNull2
    public final Rect bounds = new Rect();
    public final int dividerColor = 0x1A0F172A;

    public CropDividerItemDecoration(@NonNull2 CropAdapter adapter) {
        super();
        this.density = 1f;
        this.fontScale = 1f;
        this.adapter = adapter;
    }

    /**
     * Scans only the currently attached children, so it returns null when the position is scrolled
     * off or not laid out, and onDraw then draws nothing.
     */
    public final View findChildByPosition(RecyclerView recyclerView, int position) {
        int childCount = recyclerView.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            View childAt = recyclerView.getChildAt(i2);
            if (recyclerView.getChildLayoutPosition(childAt) == position) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * These Density overrides delegate to the interface defaults, which convert using getDensity
     * and getFontScale.
     */
    @Override // androidx.compose.ui.unit.Density
    @Stable
    public int roundToPx__R2X_6o(long j) {
        return Density.super.roundToPx__R2X_6o(j);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public int roundToPx_0680j_4(float f) {
        return Density.super.roundToPx_0680j_4(f);
    }

    /**
     * Refreshes density and font scale from the view's resources, so conversions follow the
     * current configuration.
     */
    public final void updateDisplayMetrics(View view) {
        Resources resources = view.getContext().getResources();
        setDensity(resources.getDisplayMetrics().density);
        setFontScale(resources.getConfiguration().fontScale);
    }

    /**
     * Only CropAction instances count as special; null is never an instance, so it yields false.
     */
    public final boolean isSpecialItem(CropRatio zh) {
        return zh instanceof CropAction;
    }

    public void setDensity(float f) {
        this.density = f;
    }

    public void setFontScale(float f) {
        this.fontScale = f;
    }
    @Override // androidx.compose.ui.unit.Density
    public float getDensity() {
        return density;
    }

    @Override // androidx.compose.ui.unit.FontScaling
    public float getFontScale() {
        return fontScale;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(@NonNull2 Rect rect, @NonNull2 View view, @NonNull2 RecyclerView recyclerView, @NonNull2 RecyclerView.State state) {
        int nextPosition;
        CropRatio itemOrNull;
        // Start from zero so only the insets set below apply.
        rect.setEmpty();
        updateDisplayMetrics(recyclerView);
        // 2dp on each side; at density 2.5 this is roundToPx(5.0) = 5px.
        rect.right = rect.left = roundToPx_0680j_4(Dp.constructor_impl(2.0F));
        int position = recyclerView.getChildLayoutPosition(view);
        // -1 is RecyclerView.NO_POSITION; for the last item the next lookup is null, so it keeps
        // only the 2dp insets.
        if (position != -1 && (itemOrNull = this.adapter.getItemOrNull(position)) != null) {
            nextPosition = position + 1;
            CropRatio nextItem = this.adapter.getItemOrNull(nextPosition);
            if (nextItem != null && this.adapter.getItemOrNull(nextPosition) != null) {
                // Room for the divider after the last special item that precedes a regular one
                if (isSpecialItem(itemOrNull) && !isSpecialItem(nextItem)) {
                    this.selectedPosition = position;
                    int right = rect.right;
                    float width = DpSize.getWidth_D9Ej5fM(this.itemSize);
                    PaddingValues paddingValues = this.padding;
                    LayoutDirection layoutDirection = LayoutDirection.Ltr;
                    float widthWithLeftPadding = Dp.constructor_impl(width + paddingValues.calculateLeftPadding_u2uoSUM(layoutDirection));
                    // Adds divider width plus left and right padding: 1 + 20 + 20 = 41dp. At
                    // density 2 that is 82px, so the right inset becomes 4 + 82 = 86px.
                    rect.right = right + roundToPx_0680j_4(Dp.constructor_impl(widthWithLeftPadding + this.padding.calculateRightPadding_u2uoSUM(layoutDirection)));
                }
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void onDraw(@NonNull2 Canvas canvas, @NonNull2 RecyclerView recyclerView, @NonNull2 RecyclerView.State state) {
        int top;
        int bottom;
        // Without a layout manager there are no decorated bounds to place the divider against.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Restored in finally so the clips below never leak into later drawing, including on the
        // early return when the child is missing.
        int save = canvas.save();
        try {
            // When the list clips to its padding, the divider's vertical range is measured from
            // the padded content area and drawing is clipped to it.
            if (recyclerView.getClipToPadding()) {
                top = recyclerView.getPaddingTop();
                bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                canvas.clipRect(recyclerView.getPaddingLeft(), top, recyclerView.getWidth() - recyclerView.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = recyclerView.getHeight();
            }
            int selected = this.selectedPosition;
            // Skips a stale position that is no longer within the item count, for example after
            // items are removed.
            if (!(selected == -1 || selected >= state.getItemCount())) {
                int dividerTop = top + roundToPx_0680j_4(this.padding.calculateTopPadding_D9Ej5fM());
                int dividerBottom = dividerTop + roundToPx_0680j_4(DpSize.getHeight_D9Ej5fM(this.itemSize));
                int maxBottom = bottom - roundToPx_0680j_4(this.padding.calculateBottomPadding_D9Ej5fM());
                // Caps the divider at the bottom limit. At density 1 with no list padding and
                // height 100px: top 16, bottom 48, limit 96, so it keeps 48. With height 50 the
                // limit is 46, so the divider shrinks to end at 46.
                if (dividerBottom <= maxBottom) {
                    maxBottom = dividerBottom;
                }

                View child = findChildByPosition(recyclerView, this.selectedPosition);
                if (child == null) {
                    return;
                }
                layoutManager.getDecoratedBoundsWithMargins(child, this.bounds);
                // Starts from the decorated right edge, which includes the widened inset, follows
                // any horizontal translation (e.g. during animation), then steps back by the 20dp
                // right padding so the divider sits inside the extra inset.
                int right = bounds.right + MathKt.roundToInt(child.getTranslationX()) - roundToPx_0680j_4(this.padding.calculateRightPadding_u2uoSUM(LayoutDirection.Ltr));
                int left = right - roundToPx_0680j_4(DpSize.getWidth_D9Ej5fM(this.itemSize));
                // Clipping to the divider rectangle makes drawColor fill only that 1dp-wide strip.
                canvas.clipRect(left, dividerTop, right, maxBottom);
                canvas.drawColor(this.dividerColor);
            }
        } finally {
            canvas.restoreToCount(save);
        }
    }



    @Override // androidx.compose.ui.unit.Density
    @Stable
    public float toDp_u2uoSUM(int i) {
        return Density.super.toDp_u2uoSUM(i);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public float toDp_u2uoSUM_2(float f) {
        return Density.super.toDp_u2uoSUM_2(f);
    }

    @Override // androidx.compose.ui.unit.FontScaling
    @Stable
    public float toDp_GaN1DYA(long j) {
        return Density.super.toDp_GaN1DYA(j);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public long toDpSize_k_rfVVM(long j) {
        return Density.super.toDpSize_k_rfVVM(j);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public float toPx__R2X_6o(long j) {
        return Density.super.toPx__R2X_6o(j);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public float toPx_0680j_4(float f) {
        return Density.super.toPx_0680j_4(f);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    @NonNull2
    public androidx.compose.ui.geometry.Rect toRect(@NonNull2 DpRect dpRect) {
        return Density.super.toRect(dpRect);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public long toSize_XkaWNTQ(long j) {
        return Density.super.toSize_XkaWNTQ(j);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public long toSp_kPz2Gy4(int i) {
        return Density.super.toSp_kPz2Gy4(i);
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    public long toSp_kPz2Gy4_2(float f) {
        return Density.super.toSp_kPz2Gy4_2(f);
    }

    @Override // androidx.compose.ui.unit.FontScaling
    @Stable
    public long toSp_0xMU5do(float f) {
        return Density.super.toSp_0xMU5do(f);
    }
}
