/*
 * Paints two full-width bands, one along the top edge and one along the bottom edge of the
 * drawable's bounds, each with its own color and height. The height setters resize a band by
 * moving one edge of its rect, then updateBounds re-anchors both rects to the current bounds while
 * keeping their heights. onBoundsChange runs the same re-anchoring, so the bands follow any
 * resize. draw fills each band with one shared, lazily created paint whose color is reset before
 * each fill. All setters return this for chaining and skip the redraw when the value is unchanged.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class EdgeBarDrawable extends Drawable {
    public static final int STABILITY_PARAMETERS = 8;
    @NonNull2
    public final Lazy paint = LazyKt.lazy(EdgeBarDrawable::createFillPaint);
    @ColorInt
    public int topColor = -1;
    @ColorInt
    public int bottomColor = -1;
    @NonNull2
    public Rect bottomRect = new Rect();
    @NonNull2
    public Rect topRect = new Rect();

    public final Paint getPaint() {
        return (Paint) this.paint.getValue();
    }

    @NonNull2
    public final EdgeBarDrawable setTopColor(@ColorInt int value) {
        if (this.topColor == value) {
            return this;
        }
        this.topColor = value;
        invalidateSelf();
        return this;
    }

    @NonNull2
    public final EdgeBarDrawable setBottomColor(@ColorInt int value) {
        if (this.bottomColor == value) {
            return this;
        }
        this.bottomColor = value;
        invalidateSelf();
        return this;
    }

    @NonNull2
    public final EdgeBarDrawable setTopHeight(int value) {
        if (this.topRect.height() == value) {
            return this;
        }
        // Only the bottom edge moves, so the height becomes value; updateBounds then pins top to
        // the bounds' top, e.g. bounds top 0 and value 24 give a band from 0 to 24.
        this.topRect.bottom = this.topRect.top + value;
        updateBounds();
        invalidateSelf();
        return this;
    }

    @NonNull2
    public final EdgeBarDrawable setBottomHeight(int value) {
        if (this.bottomRect.height() == value) {
            return this;
        }
        // Mirrors setTopHeight: with bounds bottom 800 and value 40 the band spans 760 to 800
        // after updateBounds.
        this.bottomRect.top = this.bottomRect.bottom - value;
        updateBounds();
        invalidateSelf();
        return this;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(@NonNull2 Canvas canvas) {
        // The top band is drawn first, so where the bands overlap on short bounds the bottom band
        // paints over it.
        drawRectIfVisible(canvas, this.topRect, this.topColor);
        drawRectIfVisible(canvas, this.bottomRect, this.bottomColor);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override // android.graphics.drawable.Drawable
    @kotlin.Deprecated(message = "Deprecated in Java")
    public int getOpacity() {
        return 0;
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(@NonNull2 Rect bounds) {
        super.onBoundsChange(bounds);
        // Without this step the bands would keep the old bounds' position.
        updateBounds();
    }

    public final void updateBounds() {
        Rect rect = getBounds();
        // Each height is read from the old rect before set replaces it, so a resize keeps both
        // band heights.
        this.bottomRect.set(rect.left, rect.bottom - this.bottomRect.height(), rect.right, rect.bottom);
        this.topRect.set(rect.left, rect.top, rect.right, rect.top + this.topRect.height());
    }

    public final void drawRectIfVisible(Canvas canvas, Rect bounds, @ColorInt int color) {
        // skip empty areas and fully transparent colors
        if (!bounds.isEmpty() && (color >> 24 & 0xff) > 0) {
            getPaint().setColor(color);
            canvas.drawRect(bounds, getPaint());
        }
    }

    public static Paint createFillPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }
}
