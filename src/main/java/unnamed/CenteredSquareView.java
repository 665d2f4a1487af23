/*
 * Insets its content inside the measured view by an equal padding on every side. updateBounds
 * turns ratio and the insets into a translate matrix and a crop rectangle and keeps the inverse
 * matrix. draw concatenates the matrix, and onTouchEvent3 maps events back through the inverse, so
 * children work in crop-local coordinates. Both matrices are lazy and reused, and stay identity
 * until onMeasure has called updateBounds with a non-empty size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public class CenteredSquareView extends ProxyViewDelegate {
    public static final int $stable = 8;

    @NonNull2 public final Lazy matrix$delegate;
    @NonNull2 public final Lazy inverseViewMatrix$delegate;
    @NonNull2 public final Rect contentRect;
    @NonNull2 public final Rect cropRect;
    @NonNull2 public final Rect outRect;
    /**
     * Fraction of the smaller usable side taken as padding on every side.
     */
    public float ratio;
    public int bottomInset;
    public int topInset;

    public CenteredSquareView(float ratio, @Nullable ProxyHost parent) {
        super(parent);
        this.ratio = ratio;
        this.matrix$delegate = LazyKt.lazy(CenteredSquareView::matrix_delegate$lambda$0);
        this.inverseViewMatrix$delegate = LazyKt.lazy(CenteredSquareView::inverseViewMatrix_delegate$lambda$1);
        this.contentRect = new Rect();
        this.cropRect = new Rect();
        this.outRect = new Rect();
    }

    public final float getRatio() {
        return this.ratio;
    }

    public final void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public final int getTopInset() {
        return this.topInset;
    }

    public final int getBottomInset() {
        return this.bottomInset;
    }

    public final void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    public final void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public final void setInsets(int top, int bottom) {
        this.topInset = top;
        this.bottomInset = bottom;
    }

    /**
     * Example: a 1080x1920 view, top 100, bottom 200, ratio 0.05. vHeight is 1620 and padding is
     * min(54, 81) = 54, so the matrix translates by (54, 154). Width is 972, height 1512, left
     * (1080-972)/2 = 54 and top (1620-1512)/2+100 = 154, giving inRect 54,154,1026,1666. This
     * method always returns true here, so the reset branch in updateBounds is reached only through
     * an override.
     */
    public boolean computeFit(@NonNull2 Matrix viewMatrix, @NonNull2 Rect viewRect, @NonNull2 Rect inRect) {
        int vHeight, vWidth;
        vWidth = viewRect.width();
        vHeight = viewRect.height() - this.topInset - this.bottomInset;

        float padding, size;
        // The same padding is used both across and down, taken from the smaller scaled side, so
        // every margin is equal.
        padding = RangesKt.coerceAtMost(vWidth * this.ratio, vHeight * this.ratio);
        viewMatrix.setTranslate(padding, (float)this.topInset + padding);

        size = vWidth - padding * 2;
        int width = MathKt.roundToInt(size);
        size = vHeight - padding * 2;

        int height = MathKt.roundToInt(size);
        int left = (vWidth - width) / 2;
        int top = (vHeight - height) / 2 + this.topInset;
        inRect.set(left, top, width + left, height + top);
        return true;
    }

    public final boolean updateBounds(int width, int height) {
        this.contentRect.set(0, 0, width, height);
        // The crop starts as the whole content, so an empty size leaves both rectangles empty and
        // the matrices unchanged.
        this.cropRect.set(this.contentRect);
        if (!this.contentRect.isEmpty()) {
            boolean fitSuccess = this.computeFit(this.getMatrix(), this.contentRect, this.cropRect);
            if (fitSuccess) {
                // The inverse is kept in step with the matrix because onTouchEvent3 maps touches
                // through it.
                this.getMatrix().invert(this.getInverseViewMatrix());
            } else {
                this.getMatrix().reset();
                this.getInverseViewMatrix().reset();
            }

            return fitSuccess;
        } else {
            return false;
        }
    }

    private final Matrix getMatrix() {
        return (Matrix)this.matrix$delegate.getValue();
    }

    private final Matrix getInverseViewMatrix() {
        return (Matrix)this.inverseViewMatrix$delegate.getValue();
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {
        Matrix matrix = this.getMatrix();
        int saveCount = canvas.save();
        canvas.concat(matrix);

        try {
            super.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }

    }

    @Override
    public boolean onTouchEvent3(@NonNull2 MotionEvent event) {
        // MotionEvent.transform changes the event in place, so the caller's event holds crop-local
        // coordinates after this returns.
        event.transform(this.getInverseViewMatrix());
        return super.onTouchEvent3(event);
    }

    @Override
    public void onMeasure(int measureWidth, int measureHeight, @NonNull2 Rect bounds) {
        boolean hasCrop = this.updateBounds(measureWidth, measureHeight);
        this.outRect.set(this.cropRect);
        Rect out = this.outRect;
        out.offsetTo(0, 0);
        // The crop is moved to the origin and inset by negative half-differences, which grows it
        // by the padding. In the example above, the insets are (972-1080)/2 = -54 and
        // (1512-1620)/2 = -54, giving -54,-54,1026,1566.
        out.inset((this.cropRect.width() - this.contentRect.width()) / 2, (this.cropRect.height() - (this.contentRect.height() - this.topInset - this.bottomInset)) / 2);
        // Children are measured at the crop size when a fit exists, and at the full size
        // otherwise.
        if (hasCrop) {
            super.onMeasure(this.cropRect.width(), this.cropRect.height(), this.outRect);
        } else {
            super.onMeasure(measureWidth, measureHeight, this.outRect);
        }

    }

    public final void copyMatrixTo(@NonNull2 Matrix target) {
        target.set(this.getMatrix());
    }

    public final void copyInverseMatrixTo(@NonNull2 Matrix target) {
        target.set(this.getInverseViewMatrix());
    }

    @NonNull2
    public final Rect getContentRect() {
        return this.contentRect;
    }

    @NonNull2
    public final Rect getCropRect() {
        return this.cropRect;
    }

    public static Matrix matrix_delegate$lambda$0() {
        return new Matrix();
    }

    public static Matrix inverseViewMatrix_delegate$lambda$1() {
        return new Matrix();
    }
}
