/*
 * Draws a BrushMaskRenderer's stored strokes and its current path onto a Canvas with a
 * round-capped stroke paint. With an opaque colour each path is painted once; with a translucent
 * colour the stored strokes are drawn inside an offscreen layer, and each path after the first is
 * first drawn at full alpha with the renderer's xfermode before being painted in colour.
 * transformEnabled decides which matrix applies: the shape's transform around the stored strokes,
 * or, when off, the shape's temp matrix around the current path.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Iterator;

@StabilityInferred(parameters = 0)
public final class StrokeRenderer {
    public static final int $stable = 8;

    @NonNull2
    public final PorterDuffXfermode dstOutXfermode;

    @NonNull2
    public final BrushMaskRenderer shape;
    /**
     * When false, draw returns at once without drawing anything.
     */
    public boolean visible;

    @NonNull2
    public final Paint paint;
    public boolean transformEnabled;
    /**
     * True when alpha is below 255; it decides whether draw uses an offscreen layer and the
     * xfermode pass.
     */
    public boolean needsLayer;

    @NonNull2
    public final PathSegmentList paths;

    @ColorInt
    public int color;

    public StrokeRenderer(@NonNull2 BrushMaskRenderer brushMaskRenderer) {
        brushMaskRenderer.getClass();
        this.shape = brushMaskRenderer;
        this.paint = this.shape.getPaintValue();
        // The initial value comes from the paint's alpha, while setColor later derives it from the
        // colour's alpha.
        this.needsLayer = this.paint.getAlpha() != 255;
        this.dstOutXfermode = this.shape.getDstOutXfermodeValue();
        this.paths = this.shape.getStrokesValue();
        this.transformEnabled = true;
        this.visible = true;
        // Round joins and caps and dithering are set once here; draw afterwards changes only
        // width, colour, alpha and xfermode.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setDither(true);
        this.color = -65536;
    }

    public final boolean getTransformEnabled() {
        return this.transformEnabled;
    }

    public final void setTransformEnabled(boolean z) {
        this.transformEnabled = z;
    }

    public final int getColor() {
        return this.color;
    }

    /**
     * The current path's stroke width equals the shape's brush radius.
     */
    public final float getStrokeWidth() {
        return this.shape.getBrushRadius();
    }

    public final Matrix getMatrix() {
        return this.shape.getTransform();
    }

    /**
     * Sets the shape's brush radius, which getStrokeWidth and draw then use as the current path's
     * width.
     */
    public final void setProgress(float str1) {
        this.shape.setBrushRadius(str1);
    }

    public final void setColor(int newColor) {
        this.color = newColor;
        // A colour such as 0x80FF0000 has alpha 128 and turns needsLayer on; any colour with alpha
        // 255 turns it off.
        this.needsLayer = Color.alpha(this.color) != 255;
    }

    public final void show() {
        this.visible = true;
    }

    public final void hide() {
        this.visible = false;
    }

    public final void draw(@NonNull2 Canvas canvas, int w, int h) {
        Integer saveCount;
        canvas.getClass();
        if (!this.visible) {
            return;
        }
        boolean transformEnabled = this.transformEnabled;
        // With no stored strokes only the current path is drawn, and never through a layer.
        if (this.paths.isEmpty()) {
            if (!transformEnabled) {
                canvas.save();
                canvas.concat(this.shape.getTempMatrixValue());
            }
            this.paint.setStrokeWidth(getStrokeWidth());
            this.paint.setColor(this.color);
            canvas.drawPath(this.shape.getPathValue(), this.paint);
            if (!transformEnabled) {
                canvas.restore();
            }
        } else {
            if (this.needsLayer) {
                // The layer spans 0..w by 0..h and is composited back with this paint when
                // restored.
                saveCount = Integer.valueOf(canvas.saveLayer(0.0f, 0.0f, w, h, this.paint));
            } else {
                saveCount = null;
            }
            if (transformEnabled) {
                canvas.save();
                canvas.concat(getMatrix());
            }
            // With a translucent color, every stroke after the first is also drawn with the xfermode first.
            boolean first = true;
            Iterator<PathSize> iterator = this.paths.iterator();
            while (iterator.hasNext()) {
                PathSize newPathBase = iterator.next();
                // Each stored path keeps its own width, while only the current path uses the brush
                // radius.
                this.paint.setStrokeWidth(newPathBase.getStrokeWidth());
                if (!first && this.needsLayer) {
                    // Alpha is forced to 255 for the xfermode pass and replaced again by setColor
                    // before the coloured pass.
                    this.paint.setAlpha(255);
                    this.paint.setXfermode(this.dstOutXfermode);
                    canvas.drawPath(newPathBase.getPath(), this.paint);
                    // Clearing the xfermode keeps it out of the coloured draw that follows.
                    this.paint.setXfermode(null);
                } else {
                    first = false;
                }
                this.paint.setColor(this.color);
                canvas.drawPath(newPathBase.getPath(), this.paint);
            }
            // Either pop the stored-stroke transform or push the temp matrix, so the current path
            // is drawn with no matrix in the first case and under the temp matrix in the second.
            if (transformEnabled) {
                canvas.restore();
            } else {
                canvas.save();
                canvas.concat(this.shape.getTempMatrixValue());
            }
            this.paint.setStrokeWidth(getStrokeWidth());
            // The current path gets the xfermode pass whenever a layer is in use, since at least
            // one stored stroke was drawn before it.
            if (this.needsLayer) {
                this.paint.setAlpha(255);
                this.paint.setXfermode(this.dstOutXfermode);
                canvas.drawPath(this.shape.getPathValue(), this.paint);
                this.paint.setXfermode(null);
            }
            this.paint.setColor(this.color);
            canvas.drawPath(this.shape.getPathValue(), this.paint);
            if (!transformEnabled) {
                canvas.restore();
            }
            // restoreToCount also pops any save still open above the layer.
            if (saveCount != null) {
                canvas.restoreToCount(saveCount.intValue());
            }
        }
        // Every call that passes the visibility check leaves the paint at full alpha.
        this.paint.setAlpha(255);
    }
}
