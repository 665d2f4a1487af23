/*
 * Draws an arrow from a start point toward an end point. Both points are packed Compose offsets,
 * with x in the high 32 bits and y in the low 32 bits. setPoints stores the points and derives
 * length and angle, or hides the arrow when either point is unspecified; reset hides it again.
 * draw rotates the canvas so the arrow can be drawn straight down from the start, then undoes the
 * rotation and restores the shared paint's settings. Sizes are in pixels, scaled once by the
 * wrapped density in the constructor.
 */
package com.ralbenex.photoeraser.controller.replacement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpRect;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class IndicatorLine implements Density {

    public static final int $stable = 0;
    /**
     * Degrees from atan2 of end minus start, so 0 points along +x and 90 along +y, which is down
     * on screen.
     */
    public float angle;
    public int color;
    public long endPoint;
    public boolean hidden;
    public float length;
    public long startPoint;
    public float strokeWidth;
    /**
     * Gap left at both ends of the shaft, between each point and the drawn line.
     */
    public float tipOffset;
    public float arrowSize;
    @NonNull2
    public final Density $$delegate_0;

    public IndicatorLine(@NonNull2 Density density) {
        this.$$delegate_0 = density;
        // Offset.Unspecified: NaN in both packed halves.
        long constructor_impl = 0x7fc000007fc00000L;
        this.startPoint = constructor_impl;
        this.endPoint = constructor_impl;
        this.hidden = true;
        this.color = Color.parseColor("#FF3D73FF");
        // Each size is a dp value turned into pixels at construction; later density changes do not
        // reach these fields.
        this.arrowSize = 10.0f * getDensity();
        this.strokeWidth = 1.5f * getDensity();
        this.tipOffset = 10.0f * getDensity();
    }

    public final void reset() {
        long unspecified_F1C5BW0 = 0x7fc000007fc00000L;
        this.startPoint = unspecified_F1C5BW0;
        this.endPoint = unspecified_F1C5BW0;
        this.hidden = true;
    }

    public final void draw(@NonNull2 Canvas canvas, @NonNull2 Paint paint) {
        // Nothing is drawn while hidden, or when the two end gaps would use up the whole length.
        // With tipOffset 10, the points must be more than 20 px apart.
        if (!this.hidden && !(this.length <= this.tipOffset * 2.0f)) {
            int originalColor = paint.getColor();
            float originalWidth = paint.getStrokeWidth();
            Paint.Style style = paint.getStyle();
            paint.setColor(this.color);
            paint.setStrokeWidth(this.strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            // The shaft is drawn along +y, which is 90 degrees, so rotating by angle - 90 about
            // the start turns it toward the end. For angle 0 the rotation is -90, which maps +y
            // onto +x.
            float rotateDegrees = this.angle - 90.0f;
            float startX = Float.intBitsToFloat((int) (this.startPoint >> 32));
            float startY = Float.intBitsToFloat((int) (this.startPoint & 0xffffffffL));
            int saved = canvas.save();
            canvas.rotate(rotateDegrees, startX, startY);
            try {
                float x = Float.intBitsToFloat((int) (this.startPoint >> 32));
                float sy = Float.intBitsToFloat((int) (this.startPoint & 0xffffffffL)) + this.tipOffset;
                float ex = Float.intBitsToFloat((int) (this.startPoint >> 32));
                // With start (0, 0), end (30, 40) and tipOffset 10, length is 50. The shaft then
                // runs from y 10 to y 40 in the rotated frame.
                float ey = (Float.intBitsToFloat((int) (this.startPoint & 0xffffffffL)) + this.length) - this.tipOffset;
                canvas.drawLine(x, sy, ex, ey, paint);
                float arrowSize2 = this.arrowSize;
                // The two head strokes go back by arrowSize on each side of the shaft's end,
                // forming a V that points at the end point.
                canvas.drawLine(ex, ey, ex - arrowSize2, ey - arrowSize2, paint);
                float arrowSize4 = this.arrowSize;
                canvas.drawLine(ex, ey, ex + arrowSize4, ey - arrowSize4, paint);
            } finally {
                canvas.restoreToCount(saved);
            }
            paint.setColor(originalColor);
            paint.setStrokeWidth(originalWidth);
            paint.setStyle(style);
        }
    }

    public final void setPoints(long start, long end) {
        this.startPoint = start;
        this.endPoint = end;
        // Unspecified offset: both halves hold NaN, sign bits ignored
        if ((start & 0x7fffffff7fffffffL) == 9205357640488583168L || (end & 0x7fffffff7fffffffL) == 9205357640488583168L) {
            this.hidden = true;
            return;
        }
        float dx = Float.intBitsToFloat((int) (end >> 32)) - Float.intBitsToFloat((int) (start >> 32));
        float dy = Float.intBitsToFloat((int) (end & 0xffffffffL)) - Float.intBitsToFloat((int) (start & 0xffffffffL));
        this.length = (float) Math.hypot(dx, dy);
        this.angle = (float) Math.toDegrees((float) Math.atan2(dy, dx));
        this.hidden = false;
    }

    public final long getStart() {
        return this.startPoint;
    }

    public final long getEnd() {
        return this.endPoint;
    }

    /**
     * Density's unit conversions come from the interface defaults, which read these two values of
     * the wrapped density.
     */
    @Override
    public float getDensity() {
        return this.$$delegate_0.getDensity();
    }

    @Override
    public float getFontScale() {
        return this.$$delegate_0.getFontScale();
    }
}
