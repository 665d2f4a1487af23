/*
 * Stroke-only path that keeps its color and width in one anti-aliased Paint with round caps and
 * joins. drawPathStroke draws the accumulated path and drawBackground draws nothing. Once the path
 * is ended, drawEndpointMarker draws a 1dp white circle outline at the centre of the size.
 * drawOutlineTo turns the stroke into a filled outline in the target space and unions it into the
 * given PathDraw.
 */
package com.ralbenex.commont.render.path;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class InProgressStrokePath extends InProgressPath {
    @NonNull2
    public final Paint paint;

    public InProgressStrokePath() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
    }

    @Override
    public void setColor(@ColorInt int i) {
        this.paint.setColor(i);
    }

    @Override
    public void drawOutlineTo(@NonNull2 PathDraw pathDraw, @NonNull2 Matrix matrix, @NonNull2 Matrix matrix2) {
        // An empty path contributes no outline.
        if (ensurePath().isEmpty()) {
            return;
        }
        Path path = new Path();
        ensurePath().transform(matrix2, path);
        float strokeWidth = getStrokeWidth();
        // Scales the stroke width by the matrix, so the outline matches the transformed path; for
        // example, a uniform 2x scale turns width 6 into 12.
        float mapRadius = matrix2.mapRadius(strokeWidth);
        Paint paint = this.paint;
        paint.setStrokeWidth(mapRadius);
        Path path2 = new Path();
        paint.getFillPath(path, path2);
        // Restores the on-screen width after getFillPath, so later drawPathStroke calls are
        // unaffected.
        paint.setStrokeWidth(strokeWidth);
        pathDraw.unionPath(path2);
    }

    public final float getStrokeWidth() {
        return this.paint.getStrokeWidth();
    }

    public final void setStrokeWidth(float f) {
        this.paint.setStrokeWidth(f);
    }

    @Override
    public void drawBackground(@NonNull2 Canvas canvas) {
    }

    @Override
    public void drawEndpointMarker(@NonNull2 Canvas canvas) {
        if (!isEnded() || !isVisible()) {
            return;
        }
        // 1dp in pixels.
        float markerStrokeWidth = 1.0F * getDensity();
        // The marker circle's radius is half the stroke width.
        float strokeWidth = getStrokeWidth() / 2;
        Paint paint = this.paint;
        // Temporarily switch the paint to a white outline, then restore it
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float savedStrokeWidth = paint.getStrokeWidth();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(markerStrokeWidth);
        try {
            // The centre is half the width (high 32 bits) and half the height (low 32 bits); a
            // size packing 200 and 100 gives (100, 50).
            canvas.drawCircle((int) (getSize() >> 32) / 2.0f, ((int) (getSize() & 4294967295L)) / 2.0f, strokeWidth, paint);
        } finally {
            paint.setColor(color);
            paint.setStyle(style);
            paint.setStrokeWidth(savedStrokeWidth);
        }
    }

    @Override
    public void drawPathStroke(@NonNull2 Canvas canvas) {
        if (isVisible() && !isPathEmpty()) {
            canvas.drawPath(ensurePath(), this.paint);
        }
    }

    @Override
    public int getColor() {
        return this.paint.getColor();
    }

    @Override
    public boolean isFilledShape() {
        return false;
    }

    @Override
    public boolean isTranslucent() {
        // Any alpha below 255 in the paint colour counts as translucent.
        return this.paint.getAlpha() < 255;
    }
}
