/*
 * Renders content inside a host ProxyView and lets subclasses draw and handle touches in content
 * coordinates that start after the padding. onBoundsChanged supplies the view size and content
 * rectangle, and updateMatrices turns the padding into a translation matrix and its inverse,
 * shifts bounds and sets transformed. draw concatenates the matrix before drawContent, and
 * dispatchTouchEvent maps a copy of each event through the inverse before handleTouchEvent. The
 * remaining helpers forward invalidation and posting to the attached view, and do nothing or
 * return false while none is attached.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.render.view.ProxyView;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * <ul>
 * <li>bounds: 渲染内容的区域。</li>
 * <li>padding: 内容四周的留白，不为零时绘制与触摸事件都会按留白平移。</li>
 * </ul>
 */
@StabilityInferred(parameters = 0)
public abstract class AbstractProxyRenderer implements ProxyHost {
    public static final int STABILITY_FLAGS = 8;
    /**
     * Full view size as last passed to onBoundsChanged, padding included; getWidth and getHeight
     * subtract the padding from these.
     */
    public int viewWidth;
    public int viewHeight;
    @NonNull
    public final Rect bounds = new Rect();
    @NonNull
    public final Rect padding = new Rect();
    /**
     * Created on first access. While transformed it holds a translation by padding.left and
     * padding.top, otherwise identity; updateMatrices keeps the inverse below in step with it.
     */
    @NonNull
    public final Lazy matrix$delegate;
    @NonNull
    public final Lazy inverseMatrix$delegate;
    /**
     * True only after updateMatrices ran with a non-zero view size and at least one non-zero
     * padding side; while false, draw, dispatchTouchEvent and getBounds skip all matrix work.
     */
    public boolean transformed;
    @Nullable
    public ProxyView proxyView;

    @NonNull
    public final Rect getPadding() {
        return this.padding;
    }


    public AbstractProxyRenderer() {
        // Matrices are created on the first getMatrix or getInverseMatrix call, which includes the
        // first updateMatrices run with a non-zero view size.
        this.matrix$delegate = LazyKt.lazy(AbstractProxyRenderer::createMatrix);
        this.inverseMatrix$delegate = LazyKt.lazy(AbstractProxyRenderer::createInverseMatrix);
    }

    public static Matrix createMatrix() {
        return new Matrix();
    }

    public static Matrix createInverseMatrix() {
        return new Matrix();
    }

    @NonNull
    public final Matrix getMatrix() {
        return (Matrix) this.matrix$delegate.getValue();
    }

    @NonNull
    public final Matrix getInverseMatrix() {
        return (Matrix) this.inverseMatrix$delegate.getValue();
    }

    @Override
    public void onAttach(@NonNull ProxyView proxyViewHost) {
        this.proxyView = proxyViewHost;
    }

    @Override
    public void onDetach(@NonNull ProxyView proxyViewHost) {
        this.proxyView = null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // save and restore bracket the concat so the padding translation does not stay on the
        // canvas for whatever the caller draws afterwards.
        if (this.transformed) {
            canvas.save();
            canvas.concat(this.getMatrix());
            this.drawContent(canvas);
            canvas.restore();
        } else {
            this.drawContent(canvas);
        }
    }

    public abstract void drawContent(@NonNull Canvas canvas);

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (!this.transformed) {
            return this.handleTouchEvent(event);
        }
        // The event is copied so the caller's event keeps its original coordinates, and the copy
        // is recycled afterwards. Example: with padding left 10 and top 20, a touch at (15, 25)
        // reaches handleTouchEvent as (5, 5).
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(this.getInverseMatrix());
        boolean handled = this.handleTouchEvent(e);
        e.recycle();
        return handled;
    }

    public abstract boolean handleTouchEvent(@NonNull MotionEvent event);

    @Override
    public int getWidth() {
        // Example: viewWidth 100 with left and right padding 10 gives 80; nothing clamps the
        // result, so padding wider than the view gives a negative width.
        return this.viewWidth - this.padding.left - this.padding.right;
    }

    @Override
    public int getHeight() {
        return this.viewHeight - this.padding.top - this.padding.bottom;
    }

    @Override
    public void getBounds(@NonNull Rect outRect) {
        outRect.set(this.bounds);
        // Untransformed bounds are returned as stored. Otherwise the offset bounds are mapped
        // back: bounds (0, 0, 80, 60) with padding left 10, top 20 are stored as (-10, -20, 70,
        // 40) and come back as (0, 0, 80, 60) after RectF.round.
        if (!this.transformed) {
            return;
        }
        RectF f = new RectF(this.bounds);
        this.getMatrix().mapRect(f);
        f.round(outRect);
    }

    @Override
    public void onBoundsChanged(int width, int height, @NonNull Rect bounds) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Bounds must be copied before updateMatrices, which offsets the stored copy; copying
        // afterwards would undo that offset.
        this.bounds.set(bounds);
        this.updateMatrices();
    }

    public void updateMatrices() {
        // A zero width or height leaves the matrices, bounds and transformed flag as they were, so
        // padding set before the first onBoundsChanged takes effect only once a real size arrives.
        if (this.viewWidth != 0 && this.viewHeight != 0) {
            if (this.padding.left == 0 && this.padding.top == 0 && this.padding.right == 0 && this.padding.bottom == 0) {
                this.getMatrix().reset();
                this.getInverseMatrix().reset();
                // Moves bounds back to the origin only when an earlier padded layout had shifted
                // them to negative coordinates.
                if (this.transformed) {
                    this.bounds.offsetTo(0, 0);
                }
                this.transformed = false;
            } else {
                // Any non-zero side turns the transform on; padding only on the right or bottom
                // gives a zero translation but still routes draws and touches through the matrix.
                this.transformed = true;
                this.bounds.offsetTo(-this.padding.left, -this.padding.top);
                this.getMatrix().setTranslate((float) this.padding.left, (float) this.padding.top);
                // A pure translation is always invertible, so the inverse is the negated offset.
                this.getMatrix().invert(this.getInverseMatrix());
            }
        }
    }

    /**
     * View.invalidate must be called on the UI thread; postInvalidate below may be called from any
     * thread.
     */
    public final void invalidate() {
        View view = this.proxyView;
        if (view != null) {
            view.invalidate();
        }
    }

    public final void postInvalidate() {
        View view = this.proxyView;
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * False means the action was not queued, which includes the case where no view is attached.
     */
    public final boolean post(@NonNull Runnable action) {
        View view = this.proxyView;
        return view != null ? view.post(action) : false;
    }

    public final boolean postDelayed(@NonNull Runnable action, @IntRange(from = 0L) long delayMillis) {
        View view = this.proxyView;
        return view != null ? view.postDelayed(action, delayMillis) : false;
    }

    public final boolean removeCallbacks(@NonNull Runnable action) {
        View view = this.proxyView;
        return view != null ? view.removeCallbacks(action) : false;
    }

    public final boolean hasProxyView() {
        return this.proxyView != null;
    }

    @Nullable
    public final ProxyView getProxyView() {
        return this.proxyView;
    }

    /**
     * Replaces the host directly, without going through onAttach or onDetach.
     */
    public final void setProxyView(@Nullable ProxyView proxyView) {
        this.proxyView = proxyView;
    }

    public final void setPaddingAll(int padding) {
        this.setPadding(padding, padding, padding, padding);
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        // Padding is stored first because updateMatrices reads it; invalidate then redraws with
        // the new translation, or does nothing when detached.
        this.padding.set(left, top, right, bottom);
        this.updateMatrices();
        this.invalidate();
    }

    public final void setPaddingRect(@NonNull Rect padding) {
        this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
