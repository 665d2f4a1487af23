/*
 * Keeps an open stroke path, such as a brush line, and works out the area the stroke covers only
 * when that area is asked for. Changes to the path or the stroke width mark the state dirty.
 * getBounds, getFillPath2 and getRegion call updateFill, which rebuilds the stroked outline, its
 * bounds and its hit-test region once per change. invalidate empties everything. drawPath paints
 * the stroke thinner by a progress amount, and drawBorder paints a rim outside the covered area.
 */
package com.ralbenex.photoeraser.controller.replacement;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.graphics.PaintCompat;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class StrokeEraseRenderer extends BlurRenderer {

    public static final int $stable = 8;
    @NonNull2
    public final Path path = new Path();
    @NonNull2
    public final Rect bounds = new Rect();
    @NonNull2
    public final Path fillPath = new Path();
    @NonNull2
    public final Region region = new Region();
    public boolean empty = true;
    public float strokeWidth;
    /**
     * True while fillPath, region and bounds may be out of date with path or strokeWidth; it
     * starts true.
     */
    public boolean dirty = true;

    public StrokeEraseRenderer(@NonNull2 BlurRenderer.ConstantState renderState) {
        super(renderState);
    }

    @Override
    public void buildOutline(@NonNull2 Path sourcePath) {
        if (sourcePath.isEmpty()) {
            invalidate();
            return;
        }
        this.empty = false;
        // Unlike the outline renderer, the path is not closed, because it is stroked rather than
        // filled. strokeWidth keeps its current value.
        this.path.set(sourcePath);
        markDirty();
    }

    @Override
    public void updatePath(@NonNull2 Path drawPath) {
        drawPath.set(this.path);
    }

    @Override
    @NonNull2
    public Rect getBounds() {
        updateFill();
        return this.bounds;
    }

    @Override
    public void transformPath(@NonNull2 Matrix matrix, @NonNull2 Path outPath) {
        this.path.transform(matrix, outPath);
    }

    @Override
    public void invalidate() {
        this.empty = true;
        this.path.reset();
        this.fillPath.reset();
        this.region.setEmpty();
        this.bounds.setEmpty();
        // Everything was just cleared, so there is nothing left to rebuild.
        this.dirty = false;
    }

    @Override
    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public boolean contains(float x, float y) {
        // Checked first so that an empty renderer never runs updateFill.
        if (this.empty) {
            return false;
        }
        return getRegion().contains((int) x, (int) y);
    }

    @Override
    public void drawBorder(@NonNull2 Canvas canvas, int surfaceColor, float surfaceOpacity, int xMode) {
        if (this.empty || surfaceOpacity <= 0.0f) {
            return;
        }
        Rect bounds2 = getBounds();
        float width = surfaceOpacity * 2.0f;
        // The stroke is 2·surfaceOpacity wider than the covered width, and clearing the covered
        // fill inside the layer leaves a rim surfaceOpacity wide on each side. For example,
        // strokeWidth 20 with opacity 3 strokes at 26 and clears 20.
        Paint paint = configureStrokePaint(this.strokeWidth + width, surfaceColor, 0.0f, xMode, null);
        Paint layerPaint = new Paint(paint);
        paint.setAlpha(0xff);
        // Inside the layer the stroke uses plain SRC_OVER; xMode stays on the layer paint copied
        // above and applies when the layer is restored.
        PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_OVER);
        Paint fill = configureFillPaint(0xffffffff, 0.0f, 0xff, BlendModeCompat.CLEAR);
        int saved = canvas.saveLayer(((float) bounds2.left) - width, ((float) bounds2.top) - width, ((float) bounds2.right) + width, ((float) bounds2.bottom) + width, layerPaint);
        canvas.drawPath(this.path, paint);
        canvas.drawPath(getFillPath2(), fill);
        canvas.restoreToCount(saved);
    }

    @Override
    public void drawPath(@NonNull2 Canvas canvas, int parseColor, float progress, float rotation, int xMode) {
        if (this.empty) {
            return;
        }
        // Progress thins the stroke by twice its value. strokeWidth 20 with progress 4 draws at
        // 12, and progress 10 or more draws nothing.
        float width = this.strokeWidth - (progress * 2.0f);
        if (width <= 0.0f) {
            return;
        }
        canvas.drawPath(this.path, configureStrokePaint(width, parseColor, rotation, xMode, null));
    }

    public final void copyTo(@NonNull2 StrokeEraseRenderer target) {
        target.path.set(this.path);
        target.fillPath.set(this.fillPath);
        target.region.set(this.region);
        target.bounds.set(this.bounds);
        target.empty = this.empty;
        target.strokeWidth = this.strokeWidth;
        // The dirty flag is copied too, so the target rebuilds its derived state only if the
        // source would have.
        target.dirty = this.dirty;
    }

    public final Path getFillPath2() {
        updateFill();
        return this.fillPath;
    }

    public final Region getRegion() {
        updateFill();
        return this.region;
    }

    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void setStrokeWidth(float value) {
        // An unchanged width leaves the cached fill as it is.
        if (this.strokeWidth == value) {
            return;
        }
        this.strokeWidth = value;
        // A negative width clears the whole renderer, path included, instead of only marking it
        // dirty.
        if (value < 0.0f) {
            invalidate();
        } else {
            markDirty();
        }
    }

    public final void updateFill() {
        if (!this.dirty) {
            return;
        }
        Path fillPath = this.fillPath;
        Region region = this.region;
        Rect bounds = this.bounds;
        if (this.empty) {
            fillPath.reset();
            region.setEmpty();
        } else {
            // getFillPath turns the stroke into the filled area it covers, using the paint built
            // for strokeWidth.
            configureStrokePaint(this.strokeWidth, -1, 0.0f, 0xff, null).getFillPath(this.path, fillPath);
            RectF rectF = new RectF();
            fillPath.computeBounds(rectF, true);
            rectF.roundOut(bounds);
            // A stroke that covers no pixels is cleared like an empty source. invalidate also sets
            // empty, so contains() returns false afterwards.
            if (bounds.isEmpty()) {
                invalidate();
            } else {
                region.setPath(fillPath, new Region(bounds));
            }
        }
        this.dirty = false;
    }
}
