/*
 * Turns a one-finger drag that starts on this icon into rotation and scaling of a watermark around
 * its centre. beginScale fixes the pivot and records the starting distance and scale. Each
 * updateScale then rotates the watermark's matrix by the angle swept since the previous event. It
 * also passes a scale factor, measured from the start of the drag, to the onScale callback.
 * updateScale relies on the fields that beginScale sets, so a down event must come first.
 */
package com.ralbenex.photoeraser.controller.watermark.icon;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

@StabilityInferred(
        parameters = 1
)
public final class ScaleIcon extends Icon {
    public static final int VERSION = 0;
    public final int type;
    public final int iconResId;
    @NonNull
    public final Function4<Float, Float, Float, WatermarkDraw, Unit> onScale;
    public float pivotX;
    public float pivotY;
    /**
     * Finger position of the previous event; rotation is measured step by step from it, while
     * scale is measured from the start.
     */
    public float lastX;
    public float lastY;
    public float startDistance;
    public float startScale;
    @NonNull
    public final float[] pivotPoints;

    @Override
    public int getPosition() {
        return this.type;
    }

    @Override
    public int getDrawableRes() {
        return this.iconResId;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event, @NonNull WatermarkDraw watermark) {
        switch(event.getActionMasked()) {
            // The gesture is taken only if it starts on the icon; returning
            // false leaves it to other handlers.
            case MotionEvent.ACTION_DOWN:
                if (!this.containsPoint(event.getX(), event.getY(), watermark)) {
                    return false;
                }

                return this.beginScale(event.getX(), event.getY(), watermark);
            // Other actions, such as up, still return true, so the gesture stays
            // consumed.
            case MotionEvent.ACTION_MOVE:
                return this.updateScale(event.getX(), event.getY(), watermark);
            default:
                return true;
        }
    }

    public final float angleBetween(float fx, float fy, float sx, float sy) {
        return (float)Math.atan2(fy - sy, fx - sx);
    }

    public final float distanceBetween(float fx, float fy, float sx, float sy) {
        return (float)Math.hypot(fx - sx, fy - sy);
    }

    public final boolean beginScale(float x, float y, WatermarkDraw watermark) {
        this.pivotPoints[0] = watermark.getWidth() / 2.0F;
        this.pivotPoints[1] = watermark.getHeight() / 2.0F;
        // Maps the centre through the watermark's matrix in place, giving the pivot in view
        // coordinates; it stays fixed for the rest of the gesture.
        watermark.getMatrix().mapPoints(this.pivotPoints);
        this.pivotX = this.pivotPoints[0];
        this.pivotY = this.pivotPoints[1];
        this.lastX = x;
        this.lastY = y;
        this.startDistance = this.distanceBetween(x, y, this.pivotX, this.pivotY);
        this.startScale = watermark.getScale();
        return true;
    }

    public final boolean updateScale(float x, float y, WatermarkDraw watermark) {
        float fullDistance = this.distanceBetween(x, y, this.pivotX, this.pivotY);
        // The target scale is startScale times the distance ratio, divided by the current scale to
        // give a relative factor. For example, start distance 100, start scale 2, a finger now 150
        // away and a current scale of 2.5 give 3 / 2.5 = 1.2.
        float currentScale = fullDistance / this.startDistance * this.startScale / watermark.getScale();
        float lastAngle = this.angleBetween(this.lastX, this.lastY, this.pivotX, this.pivotY);
        float nowAngle = this.angleBetween(x, y, this.pivotX, this.pivotY);
        // A step from 179° to -179° gives -358°, which postRotate turns into the same result as
        // +2°.
        float destRotate = (float)Math.toDegrees(nowAngle - lastAngle);
        watermark.getMatrix().postRotate(destRotate, this.pivotX, this.pivotY);
        this.notifyScale(currentScale, watermark);
        watermark.refresh();
        // Updated only after rotating, so the next move measures just its own angle.
        this.lastX = x;
        this.lastY = y;
        return true;
    }

    public final void notifyScale(float scale, WatermarkDraw watermark) {
        this.onScale.invoke(scale, this.pivotX, this.pivotY, watermark);
    }

    @SuppressWarnings("unchecked")
    public ScaleIcon(@NonNull Context context, @NonNull Function4<? super Float, ? super Float, ? super Float, ? super WatermarkDraw, Unit> onScale) {
        super(context);
        this.onScale = (Function4<Float, Float, Float, WatermarkDraw, Unit>) onScale;
        this.iconResId = R.drawable.ic_pe_watermark_scale;
        this.type = 3;
        // pivotPoints用于存储缩放和旋转的参考点
        this.pivotPoints = new float[2];
        // startScale用于存储开始缩放时的初始缩放比例
        this.startScale = 1.0F;
    }
}
