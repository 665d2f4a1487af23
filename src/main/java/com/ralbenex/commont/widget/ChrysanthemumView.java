/*
 * Draws a spinning loading indicator of nine radial strokes in translucent shades of one base
 * color. The constructor fixes the size from 25 dp, derives the radii and precomputes one color
 * per stroke. A ValueAnimator steps an integer offset from 0 to 8 in a loop, and each change
 * redraws the strokes rotated by 45 degrees per step, so the brightest stroke travels around the
 * circle. The animation runs while the view is visible and stops when it is hidden or detached.
 */
package com.ralbenex.commont.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ChrysanthemumView extends View {
    /**
     * Degrees between neighbouring strokes and also the rotation per animation step.
     */
    public final float angleStep;
    public int circleBaseColor;

    /**
     * One color per stroke index, and onDraw reads indices 0 to 8, so the array needs at least
     * nine entries.
     */
    @NonNull2
    public int[] allColor;
    /**
     * Rotation offset in steps, from 0 to 8; both 0 and 8 place the strokes at the same angles.
     */
    public int currentAnimValue;
    /**
     * Seconds per full rotation, converted to milliseconds in startAnimation.
     */
    public float duration;
    public float loadViewRadius;
    public float loadViewRadiusX;
    public float loadViewRadiusY;
    public float loadingViewSize;
    public float normalCircleRadius;

    @NonNull2
    public Paint paint;

    /**
     * Reused for every stroke and reset before each one to avoid allocating during drawing.
     */
    @NonNull2
    public final Path path;

    @Nullable
    public ValueAnimator animator;

    public ChrysanthemumView(@NonNull2 Context context, @Nullable AttributeSet attrs, int i) {
        super(context, attrs, i);
        this.angleStep = 45.0f;
        this.allColor = new int[9];
        this.circleBaseColor = -1;
        this.normalCircleRadius = 1.0f;
        this.paint = new Paint();
        this.path = new Path();
        this.duration = 1.0f;

        this.paint.setAntiAlias(true);
        this.paint.setColor(this.circleBaseColor);
        this.paint.setStrokeWidth(6.25f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // Order matters: updateRadii reads the size and stroke radius set by initAttributes, and
        // initColors reads the base color.
        initAttributes(context, attrs);
        updateRadii();
        initColors();
    }



    public final float dpToPx(Context context, float dp) {
        // The added 0.5 makes a later int cast round; at density 2.0, 25 dp gives 50.5, which
        // onMeasure truncates to 50.
        return (context.getResources().getDisplayMetrics().density * dp) + 0.5f;
    }

    public final int withAlpha(float alpha, int color) {
        // Keeps the low 24 RGB bits and replaces the alpha byte. For alpha 0.4 and color -1 this
        // gives 102 << 24 plus 0xFFFFFF, and out-of-range alphas are clamped to 0 to 255.
        int a = (int)(255.0f * alpha);
        int rgb = 16777215 & color;
        return (Math.min(255, Math.max(0, a)) << 24) + rgb;
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        this.circleBaseColor = -1;
        float size = dpToPx(context, 25.0f);
        this.loadingViewSize = size;
        this.duration = 1.0f;
        // With a 50.5 px size this gives 2.525 px.
        this.normalCircleRadius = ((size / 20.0f) * 1.0f);
    }

    /**
     * Colors are computed once from circleBaseColor, so a later setCircleBaseColor call changes
     * nothing drawn until initColors runs again.
     */
    public final void initColors() {
        for (int i = 0; i < 9; i++) {
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 8:
                    // Index 7 is fully opaque and indices 4 to 6 ramp up toward it, which makes
                    // the rest appear as a fading tail.
                    this.allColor[i] = withAlpha(0.4f, this.circleBaseColor);
                    break;
                case 4:
                    this.allColor[i] = withAlpha(0.6f, this.circleBaseColor);
                    break;
                case 5:
                    this.allColor[i] = withAlpha(0.7f, this.circleBaseColor);
                    break;
                case 6:
                    this.allColor[i] = withAlpha(0.8f, this.circleBaseColor);
                    break;
                case 7:
                    this.allColor[i] = withAlpha(1.0f, this.circleBaseColor);
                    break;
            }
        }
    }

    public final void updateRadii() {
        float size = this.loadingViewSize;
        // For size 50.5 and stroke radius 2.525, this is 25.25 minus 5.05, which gives 20.2, with
        // both center coordinates at 25.25.
        this.loadViewRadius = (size / 2) - (this.normalCircleRadius * 2);
        this.loadViewRadiusX = size / 2;
        this.loadViewRadiusY = size / 2;
    }

    public final int getCircleBaseColor() {
        return circleBaseColor;
    }

    @NonNull2
    public final int[] getMAllColor() {
        return allColor;
    }

    public final int getMCurrentAnimValue() {
        return currentAnimValue;
    }

    public final float getMDuration() {
        return duration;
    }

    public final float getMLoadViewRadius() {
        return loadViewRadius;
    }

    public final float getMLoadViewRadiusX() {
        return loadViewRadiusX;
    }

    public final float getMLoadViewRadiusY() {
        return loadViewRadiusY;
    }

    public final float getMLoadingViewSize() {
        return loadingViewSize;
    }

    public final float getMNormalCircleRadius() {
        return normalCircleRadius;
    }

    /**
     * Starts an endless animation stepping through the 8 spoke positions.
     */
    public final void startAnimation() {
        // Cancelling first keeps repeated calls from leaving an older animator running and
        // invalidating.
        stopAnimation();

        this.animator = ValueAnimator.ofInt(0, 8);
        ValueAnimator valueAnimator = this.animator;

        if (valueAnimator != null) {
            valueAnimator.addUpdateListener(
                animation -> {
                    animation.getClass();
                    Object value = animation.getAnimatedValue();
                    value.getClass();
                    int newValue = ((Integer)value).intValue();
                    // Redraws only when the integer step changes, not on every animation frame.
                    if (this.currentAnimValue != newValue) {
                        this.currentAnimValue = newValue;
                        invalidate();
                    }
                }
            );
        }
        if (this.animator != null) {
            this.animator.setDuration((long)(this.duration * 1000.0f));
        }
        if (this.animator != null) {
            this.animator.setRepeatMode(ValueAnimator.RESTART);
        }
        if (this.animator != null) {
            this.animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (this.animator != null) {
            this.animator.setInterpolator(new LinearInterpolator());
        }
        if (this.animator != null) {
            this.animator.start();
        }
    }

    public final void stopAnimation() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a view that is off the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }


    @SuppressLint({"DrawAllocation"})
    @Override
    public void onDraw(@NonNull2 Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // In a 50 by 50 view this gives radius 20 and length 10, so the stroke at angle 0 runs
        // from (25, 15) up to (25, 5).
        float radius = Math.min(getWidth(), getHeight()) / 2.0f * 0.8f;
        float length = radius - (0.5f * radius);
        for (int i = 0; i < 9; i++) {
            // Angles are measured clockwise from straight up, because x adds the sine and y
            // subtracts the cosine. Stroke 8 lies at the same angle as stroke 0, 360 degrees on.
            float radians = (float) Math.toRadians(this.angleStep * (this.currentAnimValue + i));
            float startX = ((float)(length * Math.sin(radians))) + centerX;
            float startY = centerY - ((float)(length * Math.cos(radians)));
            float endX = ((float)(radius * Math.sin(radians))) + centerX;
            float endY = centerY - ((float)(radius * Math.cos(radians)));
            this.path.reset();
            this.path.moveTo(startX, startY);
            this.path.lineTo(endX, endY);
            this.paint.setColor(this.allColor[i]);
            canvas.drawPath(this.path, this.paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always requests a square of loadingViewSize
        // pixels, truncated to int.
        float size = this.loadingViewSize;
        setMeasuredDimension((int)size, (int)size);
    }

    @Override
    public void onVisibilityChanged(@NonNull2 View changedView, int visibility) {
        changedView.getClass();
        super.onVisibilityChanged(changedView, visibility);
        // The animation runs only while visible, and any other visibility cancels it.
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }


    public final void setCircleBaseColor(int i) {
        this.circleBaseColor = i;
    }

    /**
     * The array is stored, not copied, and must hold at least nine colors for onDraw.
     */
    public final void setMAllColor(@NonNull2 int[] iArr) {
        iArr.getClass();
        this.allColor = iArr;
    }

    public final void setMCurrentAnimValue(int i) {
        this.currentAnimValue = i;
    }

    /**
     * Takes effect the next time startAnimation builds an animator.
     */
    public final void setMDuration(float f) {
        this.duration = f;
    }

    public final void setMLoadViewRadius(float f) {
        this.loadViewRadius = f;
    }

    public final void setMLoadViewRadiusX(float f) {
        this.loadViewRadiusX = f;
    }

    public final void setMLoadViewRadiusY(float f) {
        this.loadViewRadiusY = f;
    }

    /**
     * The radii are not recomputed here, so updateRadii must be called to keep them in step.
     */
    public final void setMLoadingViewSize(float f) {
        this.loadingViewSize = f;
    }

    public final void setMNormalCircleRadius(float f) {
        this.normalCircleRadius = f;
    }

    public ChrysanthemumView(@NonNull2 Context context, @Nullable AttributeSet attributeSet) {
        // Chains to the main constructor with no default style attribute.
        this(context, attributeSet, 0);
    }

    public ChrysanthemumView(@NonNull2 Context context) {
        this(context, null);
    }
}
