/*
 * A base for content of a set width and height that subclasses paint in drawContent. Each draw
 * entry point first changes the canvas transform, then calls drawContent. It may concatenate a
 * matrix, translate, or scale and translate to fit a target rect with optional clipping. These
 * changes are left on the canvas, and saveCanvas and restoreCanvas wrap canvas save and restore to
 * undo them. recycle runs onRecycle once and marks the node.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public abstract class DrawNode implements ImageWrapper {
    /**
     * Set through setSize; the fit without a source rect divides by these, so they must be
     * non-zero for a finite scale.
     */
    public int width;
    public int height;

    public boolean recycled;
    /**
     * Defaults to true; when false, the fit methods can draw outside targetRect.
     */
    public boolean clip = true;

    public final void setClip(boolean clip) {
        this.clip = clip;
    }
    /**
     * An opaque value for callers; drawing never reads it.
     */
    public Object tag;

    public final Object getTag() {
        return tag;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * A hook for subclasses to free resources; recycle calls it at most once.
     */
    public void onRecycle() {

    }

    @Override
    public final void recycle() {
        // The flag makes repeated recycle calls no-ops. onRecycle runs before the flag is set, so
        // a node whose onRecycle throws is not marked recycled.
        if (recycled) return;
        onRecycle();
        recycled = true;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void drawWithMatrix(@NonNull Canvas canvas, @NonNull Matrix matrix, @Nullable Paint paint) {
        // The matrix stays concatenated on the canvas after drawing; callers bracket with
        // saveCanvas/restoreCanvas.
        canvas.concat(matrix);
        drawContent(canvas, paint);
    }

    @Override
    public void saveCanvas(@NonNull Canvas canvas) {
        canvas.save();
    }

    @Override
    public void restoreCanvas(@NonNull Canvas canvas) {
        canvas.restore();
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void drawAt(@NonNull Canvas canvas, float dx, float dy, @Nullable Paint paint) {
        canvas.translate(dx, dy);
        drawContent(canvas, paint);
    }

    @Override
    public void drawInRectF(@NonNull Canvas canvas, @Nullable Rect sourceRect, @NonNull RectF targetRect, @Nullable Paint paint) {
        // An empty target draws nothing and leaves the canvas untouched.
        if (targetRect.isEmpty()) return;
        if (sourceRect == null) {
            if (clip) {
                canvas.clipRect(targetRect);
            }
            float dx = targetRect.left;
            float dy = targetRect.top;
            // Scaling about the target's corner and then translating by it maps the node's (0,0)
            // to (left, top). Example: a 100x50 node and target (10,20,210,120) give scale 2 and
            // 2, so (0,0) goes to (10,20) and (100,50) to (210,120).
            canvas.scale(targetRect.width() / getWidth(), targetRect.height() / getHeight(), targetRect.left, targetRect.top);
            canvas.translate(dx, dy);
        } else {
            // An empty source rect also draws nothing, which keeps the scale divisors above zero.
            if (sourceRect.isEmpty()) return;
            if (clip) {
                canvas.clipRect(targetRect);
            }
            // This offset, with the scale about the target's corner, maps the source's top-left
            // onto the target's. Example: source (50,0,150,100) and target (0,0,200,200) give
            // scale 2 and 2, so (50,0) goes to (0,0) and (150,100) to (200,200).
            float dx = targetRect.left - sourceRect.left;
            float dy = targetRect.top - sourceRect.top;
            canvas.scale(targetRect.width() / sourceRect.width(), targetRect.height() / sourceRect.height(), targetRect.left, targetRect.top);
            canvas.translate(dx, dy);
        }
        drawContent(canvas, paint);
    }

    @Override
    public void drawInRect(@NonNull Canvas canvas, @Nullable Rect sourceRect, @NonNull Rect targetRect, @Nullable Paint paint) {
        if (targetRect.isEmpty()) return;
        if (sourceRect == null) {
            if (clip) {
                canvas.clipRect(targetRect);
            }
            float dx = targetRect.left;
            float dy = targetRect.top;
            // Rect widths are ints, so the float casts are needed; integer division would
            // truncate, for example 150/100 would give a scale of 1.
            canvas.scale(targetRect.width() / (float) getWidth(), targetRect.height() / (float) getHeight(), targetRect.left, targetRect.top);
            canvas.translate(dx, dy);
        } else {
            if (sourceRect.isEmpty()) return;
            if (clip) {
                canvas.clipRect(targetRect);
            }
            float dx = targetRect.left - sourceRect.left;
            float dy = targetRect.top - sourceRect.top;
            canvas.scale(targetRect.width() / (float) sourceRect.width(), targetRect.height() / (float) sourceRect.height(), targetRect.left, targetRect.top);
            canvas.translate(dx, dy);
        }
        drawContent(canvas, paint);
    }

    /**
     * Draws in the node's own coordinates after the caller's transform; paint may be null.
     */
    public abstract void drawContent(@NonNull Canvas canvas, @Nullable Paint paint);
}
