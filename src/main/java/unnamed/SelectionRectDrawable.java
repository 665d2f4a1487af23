/*
 * A drawable that, in mode 1, fills its bounds with a white paint using the helper shape
 * drawable's color filter. It then draws that shape drawable once per stored rectangle, sized to
 * the rectangle and moved to its top-left corner. Mode arrives through onAdaptiveUiValuesChanged,
 * which ignores -1 and repeats. Alpha and color filter go to both the shape drawable and the
 * lazily built paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSetKt;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

/**
 * 绘制背景及一组矩形区域
 */
public final class SelectionRectDrawable extends Drawable implements AdaptiveUiListener {

    @NonNull2
    public final BackgroundHelper drawable;
    public int mode;

    /**
     * This is the height of the bottom strip painted in currentColor. It takes effect only when it
     * is above zero and below the bounds height.
     */
    public float dividerHeight;

    @NonNull2
    public MutableScatterSet<Rect> rects;

    public final int baseColor;

    public int currentColor;

    public SelectionRectDrawable(@NonNull2 BackgroundHelper drawable) {
        super();
        this.drawable = drawable;
        mode = -1;
        rects = ScatterSetKt.mutableScatterSetOf();
        baseColor = Color.parseColor("#24000000");
        currentColor = baseColor;
    }

    @Override
    public void onAdaptiveUiValuesChanged(int mode) {
        if (mode != this.mode && mode != -1) {
            this.mode = mode;
            invalidateSelf();
        }
    }

    public final void addRect(@NonNull2 Rect rect) {
        // Empty rectangles are dropped. Neither this nor clearRects invalidates, so changes show
        // at the next draw.
        if (rect.isEmpty()) {
            return;
        }
        rects.add(rect);
    }

    public final void clearRects() {
        rects.clear();
    }

    @Nullable
    public Paint cachedPaint;

    /**
     * The paint is built once, on first use. Color filter and alpha are copied at that moment;
     * later changes reach it through setAlpha and setColorFilter.
     */
    public final Paint getPaint() {
        Paint paint = cachedPaint;
        if (paint != null) {
            return paint;
        }
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColorFilter(drawable.getShapeDrawable().getColorFilter());
        paint2.setColor(Color.WHITE);
        paint2.setAlpha(getAlpha());
        paint2.setStyle(Paint.Style.FILL);
        cachedPaint = paint2;
        return paint2;
    }

    public final void setDividerHeight(float f) {
        this.dividerHeight = f;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(@NonNull2 Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (mode == 1) {
            float f = this.dividerHeight;
            // Example: with a bounds height of 100 and a dividerHeight of 10, the main paint
            // covers the top 90 and currentColor the last 10. A dividerHeight of 0 or 100 fills
            // the whole bounds with the main paint.
            if (f > 0.0f && f < bounds.height()) {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom - this.dividerHeight, getPaint());
                int color = getPaint().getColor();
                // The color is swapped and then restored, so the cached paint keeps its white
                // color for later calls.
                getPaint().setColor(this.currentColor);
                canvas.drawRect(getBounds().left, getBounds().bottom - this.dividerHeight, getBounds().right, getBounds().bottom, getPaint());
                getPaint().setColor(color);
            } else {
                canvas.drawRect(bounds, getPaint());
            }
        }
        // 遍历集合中的每个矩形，在其位置上绘制形状
        MutableScatterSet<Rect> mutableScatterSet = this.rects;
        Object[] objArr = mutableScatterSet.elements;
        long[] jArr = mutableScatterSet.metadata;
        // Each metadata word covers eight slots with one control byte each; length is the index of
        // the last word scanned.
        int length = jArr.length - 2;
        if (length < 0) {
            return;
        }
        int i = 0;
        while (true) {
            long j = jArr[i];
            // A word whose mask test matches holds no occupied slot and is skipped whole.
            if ((((~j) << 7) & j & (-9187201950435737472L)) != -9187201950435737472L) {
                // Each word has eight slots except the last, which has seven: i == length makes
                // the shift yield 1.
                int i2 = 8 - ((~(i - length)) >>> 31);
                for (int i3 = 0; i3 < i2; i3++) {
                    // A control byte below 128 marks an occupied slot, and its element sits at
                    // index word*8 + slot.
                    if ((255 & j) < 128) {
                        Rect rect = (Rect) objArr[(i << 3) + i3];
                        drawable.getShapeDrawable().setBounds(0, 0, rect.width(), rect.height());
                        float f2 = rect.left;
                        float f3 = rect.top;
                        // The restore in finally undoes the translation even if the shape drawable
                        // throws.
                        int save = canvas.save();
                        canvas.translate(f2, f3);
                        try {
                            drawable.getShapeDrawable().draw(canvas);
                        } finally {
                            canvas.restoreToCount(save);
                        }
                    }
                    j >>= 8;
                }
                if (i2 != 8) {
                    return;
                }
            }
            if (i == length) {
                return;
            } else {
                i++;
            }
        }
    }

    @Override // android.graphics.drawable.Drawable
    public int getAlpha() {
        return drawable.getShapeDrawable().getAlpha();
    }

    @Override // android.graphics.drawable.Drawable
    @kotlin.Deprecated(message = "Deprecated in Java")
    public int getOpacity() {
        return drawable.getShapeDrawable().getOpacity();
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
        Paint paint = this.cachedPaint;
        if (paint != null) {
            paint.setAlpha(i);
        }
        drawable.getShapeDrawable().setAlpha(i);
        int i2 = this.baseColor;
        // This keeps the RGB bits of baseColor and scales its alpha by i/255, clamped to 0..255.
        // For example, i = 255 gives baseColor back and i = 0 gives a fully transparent strip.
        this.currentColor = (RangesKt.coerceIn((int) (Color.alpha(i2) * (i / 255.0f)), 0, 255) << 24) | (i2 & 16777215);
    }


    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        Paint paint = this.cachedPaint;
        if (paint != null) {
            paint.setColorFilter(colorFilter);
        }
        drawable.getShapeDrawable().setColorFilter(colorFilter);
    }

}
