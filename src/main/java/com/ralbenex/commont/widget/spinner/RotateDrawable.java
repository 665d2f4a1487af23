/*
 * Wraps another drawable and draws it rotated by angle degrees about the exact centre of its
 * bounds. setAngle only stores the value, and the new angle takes effect on the next draw.
 */
package com.ralbenex.commont.widget.spinner;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

/**
 * Draws the wrapped drawable rotated by {@link #angle} degrees around its center.
 */
@StabilityInferred(parameters = 0)
public final class RotateDrawable extends DrawableWrapperCompat {
    public static final int STABILITY = 8;
    public float angle;

    public RotateDrawable(@Nullable Drawable child, float angle) {
        super(child);
        this.angle = angle;
    }

    public final float getAngle() {
        return this.angle;
    }

    public final void setAngle(float value) {
        this.angle = value;
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {
        float rotation = this.angle;
        // Float centres allow half-pixel pivots: bounds from left 0 to right 25 rotate about x =
        // 12.5.
        float px = getBounds().exactCenterX();
        float py = getBounds().exactCenterY();
        // Saving first and restoring to that count in finally undoes the rotation even if the
        // child's draw throws, so later drawing on the canvas is not left rotated.
        int save = canvas.save();
        canvas.rotate(rotation, px, py);
        try {
            super.draw(canvas);
        } finally {
            canvas.restoreToCount(save);
        }
    }
}
