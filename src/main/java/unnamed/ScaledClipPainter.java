/*
 * Base for drawing content into a canvas through a destination rectangle, a matrix or an offset.
 * onBeforeDraw saves the canvas and onAfterDraw restores it, so when a caller pairs them the clip,
 * scale and translate a draw method applies are undone afterward. The rect methods optionally clip
 * to the destination and map either the whole content or a source rect onto it. Subclasses then
 * paint through drawContent.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
        parameters = 0
)
public abstract class ScaledClipPainter extends BaseDrawProxy {
    public static final int STABILITY_BITS = 8;

    /**
     * Read at each rect draw; when false, content outside the source rect is drawn beyond the
     * destination instead of being cut off.
     */
    public boolean clipEnabled = true;

    public ScaledClipPainter(@NonNull2  ImageWrapper  drawable) {
        super(drawable);
    }

    @Override
    public void onBeforeDraw(@NonNull2  Canvas canvas) {
        canvas.getClass();
        // Saving before the base hook lets the restore in onAfterDraw undo the base class's own
        // canvas changes as well.
        canvas.save();
        super.onBeforeDraw(canvas);
    }

    public final void setClipEnabled(boolean b) {
        this.clipEnabled = b;
    }

    @Override
    public void drawWithRects(@NonNull2  Canvas canvas, @Nullable  Rect srcRect, @NonNull2  Rect dstRect, @Nullable  Paint paint) {
        canvas.getClass();
        dstRect.getClass();

        // An empty destination draws nothing and applies no clip or transform.
        if(dstRect.isEmpty()) {
            return;
        }
        boolean clip = this.clipEnabled;

        float scaleX;
        float scaleY;
        float transX;
        float transY;
        if(srcRect == null) {
            if(clip) {
                canvas.clipRect(dstRect);
            }

            transX = (float)dstRect.left;
            transY = (float)dstRect.top;
            // Maps the whole content onto the destination: dst 100..300 with a content width of 50
            // gives scale 4, so content x 0 lands at 100 and x 50 at 100 + 4*50 = 300.
            scaleX = (float)dstRect.width() / (float)this.getWidth();
            scaleY = (float)dstRect.height() / (float)this.getHeight();
            canvas.scale(scaleX, scaleY, (float)dstRect.left, (float)dstRect.top);
            canvas.translate(transX, transY);
        } else {
            // An empty source would make the divisors below zero, so nothing is drawn.
            if(srcRect.isEmpty()) {
                return;
            }

            if(clip) {
                canvas.clipRect(dstRect);
            }

            // Scaling about the destination's top-left and then translating by dst.left - src.left
            // maps the source's top-left onto the destination's. For example, src 20..60 to dst
            // 100..180 gives scale 2, so x 20 lands at 100 and x 60 at 100 + 2*40 = 180.
            transX = (float)dstRect.left - srcRect.left;
            transY = (float)dstRect.top - srcRect.top;
            scaleX = (float)dstRect.width() / (float)srcRect.width();
            scaleY = (float)dstRect.height() / (float)srcRect.height();
            canvas.scale(scaleX, scaleY, (float)dstRect.left, (float)dstRect.top);
            canvas.translate(transX, transY);
        }

        this.drawContent(canvas, paint);
    }

    @Override
    public void drawWithMatrix(@NonNull2  Canvas canvas, @NonNull2  Matrix matrix, @Nullable  Paint paint) {
        canvas.getClass();
        matrix.getClass();
        // The matrix is concatenated onto the current canvas transform, not set over it.
        canvas.concat(matrix);
        this.drawContent(canvas, paint);
    }

    @Override
    public void drawAtOffset(@NonNull2  Canvas canvas, float offsetX, float offsetY, @Nullable  Paint paint) {
        canvas.getClass();
        canvas.translate(offsetX, offsetY);
        this.drawContent(canvas, paint);
    }

    /**
     * Float-destination twin of drawWithRects with the same empty, clip and mapping rules.
     */
    @Override
    public void drawInRect(@NonNull2  Canvas canvas, @Nullable  Rect srcRect, @NonNull2  RectF dstRect, @Nullable  Paint paint) {
        canvas.getClass();
        dstRect.getClass();
        if(dstRect.isEmpty()) {
            return;
        }
        boolean clip = this.clipEnabled;

        float scaleX;
        float scaleY;
        float transX2;
        float transY2;
        if(srcRect == null) {
            if(clip) {
                canvas.clipRect(dstRect);
            }

            transX2 = dstRect.left;
            transY2 = dstRect.top;
            scaleX = dstRect.width() / (float)this.getWidth();
            scaleY = dstRect.height() / (float)this.getHeight();
            canvas.scale(scaleX, scaleY, dstRect.left, dstRect.top);
            canvas.translate(transX2, transY2);
        } else {
            if(srcRect.isEmpty()) {
                return;
            }

            if(clip) {
                canvas.clipRect(dstRect);
            }

            transX2 = dstRect.left - srcRect.left;
            transY2 = dstRect.top - srcRect.top;
            scaleX = dstRect.width() / srcRect.width();
            scaleY = dstRect.height() / srcRect.height();
            canvas.scale(scaleX, scaleY, dstRect.left, dstRect.top);
            canvas.translate(transX2, transY2);
        }

        this.drawContent(canvas, paint);
    }

    @Override
    public void onAfterDraw(@NonNull2  Canvas canvas) {
        canvas.getClass();
        // Runs the base hook before restoring, mirroring the order used in onBeforeDraw.
        super.onAfterDraw(canvas);
        canvas.restore();
    }

    /**
     * Draws in the content's own coordinates, because the canvas is already transformed so that
     * the content's origin and size map to the destination.
     */
    public abstract void drawContent(@NonNull2  Canvas canvas, @Nullable  Paint paint);
}
