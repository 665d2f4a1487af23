/*
 * Keeps a closed outline path for a shape, with its rounded-out integer bounds and a region for
 * hit tests, and draws it filled or as a border. buildOutline fills that state from a source path,
 * and invalidate clears it. getOutlinePath returns the path shrunk or grown by an amount and
 * caches the last result in fillPath. drawBorder and drawPath get their paints from the base
 * renderer's configure methods.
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

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class OutlineRenderer extends BlurRenderer {

    public static final int $stable = 8;
    @NonNull2
    public final Path path = new Path();
    @NonNull2
    public final Rect bounds = new Rect();
    @NonNull2
    public final Region region = new Region();
    public boolean empty = true;
    @Nullable
    public Path fillPath;
    /**
     * The amount fillPath was last built for; Float.MIN_VALUE marks that there is no cached
     * result.
     */
    public float cachedFillWidth;

    public OutlineRenderer(@NonNull2 BlurRenderer.ConstantState renderState) {
        super(renderState);
    }

    @Override
    public void buildOutline(@NonNull2 Path sourcePath) {
        if (sourcePath.isEmpty()) {
            invalidate();
            return;
        }
        this.empty = false;
        // Only the cache key is reset here; fillPath itself is reused as the working path for the
        // next non-zero amount.
        this.cachedFillWidth = Float.MIN_VALUE;
        this.path.set(sourcePath);
        this.path.close();
        RectF computedRect = new RectF();
        this.path.computeBounds(computedRect, true);
        computedRect.roundOut(this.bounds);
        // A path whose bounds round to an empty rect is treated like an empty source, which undoes
        // the empty = false above.
        if (this.bounds.isEmpty()) {
            invalidate();
            return;
        }
        // The region is the path clipped to its bounds, and it is what contains() tests.
        this.region.setPath(this.path, new Region(this.bounds));
    }

    @Override
    public void updatePath(@NonNull2 Path drawPath) {
        drawPath.set(this.path);
    }

    @Override
    public void transformPath(@NonNull2 Matrix matrix, @NonNull2 Path outPath) {
        this.path.transform(matrix, outPath);
    }

    @Override
    public void invalidate() {
        this.empty = true;
        this.path.reset();
        Path path = this.fillPath;
        if (path != null) {
            path.reset();
        }
        this.cachedFillWidth = Float.MIN_VALUE;
        this.region.setEmpty();
    }

    @Override
    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public boolean contains(float x, float y) {
        // Coordinates are truncated to ints, so x 10.9 tests pixel column 10.
        return this.region.contains((int) x, (int) y);
    }

    @Override
    @NonNull2
    public Rect getBounds() {
        return this.bounds;
    }

    @Override
    public void drawBorder(@NonNull2 Canvas canvas, int surfaceColor, float surfaceOpacity, int xMode) {
        if (this.empty || surfaceOpacity <= 0.0f) {
            return;
        }
        Rect bounds2 = getBounds();
        // The stroke is drawn 2·surfaceOpacity wide and centred on the path. Clearing the filled
        // path inside the layer leaves only the outer half, surfaceOpacity wide.
        float width = surfaceOpacity * 2.0f;
        Paint paint = configureStrokePaint(width, surfaceColor, 0.0f, xMode, null);
        // The layer paint is copied before alpha is forced to 255. The stroke's own alpha and mode
        // therefore apply once, when the layer is composited, not to each draw inside it.
        Paint layerPaint = new Paint(paint);
        paint.setAlpha(0xff);
        Paint fill = configureFillPaint(0xffffffff, 0.0f, 0xff, BlendModeCompat.CLEAR);
        // The layer is grown by the stroke width on each side so the outer stroke is not clipped.
        int saved = canvas.saveLayer(((float) bounds2.left) - width, ((float) bounds2.top) - width, ((float) bounds2.right) + width, ((float) bounds2.bottom) + width, layerPaint);
        canvas.drawPath(this.path, paint);
        canvas.drawPath(this.path, fill);
        canvas.restoreToCount(saved);
    }

    @Override
    public void drawPath(@NonNull2 Canvas canvas, int parseColor, float progress, float rotation, int xMode) {
        if (this.empty) {
            return;
        }
        Path pathToDraw = getOutlinePath(progress);
        canvas.drawPath(pathToDraw, configureFillPaint(parseColor, rotation, xMode, null));
    }

    public final void copyTo(@NonNull2 OutlineRenderer target) {
        target.path.set(this.path);
        target.region.set(this.region);
        target.bounds.set(this.bounds);
        target.empty = this.empty;
        // fillPath is copied like the other paths and region.
        target.fillPath = this.fillPath != null ? new Path(this.fillPath) : null;
        target.cachedFillWidth = this.cachedFillWidth;
    }

    @NonNull2
    public final Path getOutlinePath(float amount) {
        // Zero returns the stored path itself, not a copy, so callers must not change it.
        if (amount == 0.0f) {
            return this.path;
        }
        Path cachedPath = this.fillPath;
        if (cachedPath != null && this.cachedFillWidth == amount) {
            return cachedPath;
        }
        Path workingPath = cachedPath != null ? cachedPath : new Path();
        this.fillPath = workingPath;
        // The fill path of a stroke 2·|amount| wide is a band that reaches |amount| to each side
        // of the outline.
        configureStrokePaint(Math.abs(amount) * 2.0f, -1, 0.0f, 0xff, null).getFillPath(this.path, workingPath);
        if (amount > 0.0f) {
            // REVERSE_DIFFERENCE gives the outline minus the band, which shrinks it; an amount of
            // 3 trims 3 px off every edge. A negative amount takes the union instead and grows the
            // outline.
            workingPath.op(this.path, Path.Op.REVERSE_DIFFERENCE);
        } else {
            workingPath.op(this.path, Path.Op.UNION);
        }
        this.cachedFillWidth = amount;
        return workingPath;
    }
}
