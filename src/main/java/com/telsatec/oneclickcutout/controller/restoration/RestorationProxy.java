/*
 * Draws the restoration view: the given bitmap first, then each recorded erase stroke, then the
 * stroke in progress. All of them use the shared brush and paint. When attached, it requests a
 * redraw so the result shows without waiting for input.
 */
package com.telsatec.oneclickcutout.controller.restoration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;

import com.telsatec.oneclickcutout.controller.erase.EraseProxy;

import java.util.List;

import unnamed.NonNull2;
import unnamed.StrokeStyle;
import unnamed.EraseStroke;
import unnamed.CutoutRenderer;

@StabilityInferred(parameters = 1)
public final class RestorationProxy extends EraseProxy {
    public static final int STABILITY_VERSION = 0;

    public RestorationProxy(@NonNull2 CutoutRenderer cutoutRenderer, @NonNull2 StrokeStyle strokeStyle) {
        super(cutoutRenderer, strokeStyle);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Marks a draw as pending and invalidates the editor, so the first frame after attaching
        // is rendered.
        setPendingDraw(true);
        invalidateEditor();
    }

    @Override
    public void drawStrokes(@NonNull2 Canvas canvas, @NonNull2 Paint paint, @NonNull2 Bitmap bitmap) {
        // The base bitmap is drawn at the origin before any strokes, so the strokes paint over it.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        int i = 0;
        List<EraseStroke> strokes = getStrokes();
        int size = strokes.size();
        // Indexed loop over the list returned by getStrokes, in recorded order.
        while (i < size) {
            EraseStroke stroke = strokes.get(i);
            StrokeStyle brush = getBrush();
            // Apply the recorded stroke's settings temporarily, then restore the brush.
            float size2 = brush.getSize();
            float percent = brush.getPercent();
            brush.setSize(stroke.getSize());
            brush.setPercent(stroke.getPercent());
            // Recorded strokes take the default scale and style.
            brush.applyTo(paint, 1.0f, Paint.Style.STROKE);
            canvas.drawPath(stroke.getPath(), paint);
            brush.clearMask(paint);
            brush.setSize(size2);
            brush.setPercent(percent);
            i++;
        }
        // The live path gets a scale equal to the inverse of the canvas matrix's radial scale. For
        // example, a zoom of 2 makes mapRadius(1) return 2, which gives 0.5.
        getBrush().applyTo(paint, 1.0f / getEditor().getCanvasMatrix().mapRadius(1.0f), Paint.Style.STROKE);
        canvas.drawPath(getPath(), paint);
        getBrush().clearMask(paint);
        // Removes any transfer mode left on the shared paint before the paint is used again.
        paint.setXfermode(null);
    }
}
