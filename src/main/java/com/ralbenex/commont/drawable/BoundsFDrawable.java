/*
 * Wraps a drawable so it can be placed with float bounds instead of the integer bounds a Drawable
 * normally has. boundsF holds the exact float rectangle, and the inherited int bounds hold its
 * truncated copy. draw translates and scales the wrapped drawable so that its int-bounds drawing
 * fills boundsF. The int setBounds overwrites boundsF, while setBoundsF, setBoundsFromRect and
 * setCenter keep the float values. The hit test and the centre getters read the float rectangle.
 */
package com.ralbenex.commont.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.LogUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class BoundsFDrawable extends DrawableWrapperCompat {

    public final boolean contains(float x, float y) {
        return boundsF.contains(x, y);
    }

    public final float getCenterX() {
        return boundsF.centerX();
    }

    public final float getCenterY() {
        return boundsF.centerY();
    }

    @NonNull2
    public final RectF getBoundsF() {
        return boundsF;
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {

        float xOffset = 0.0f;
        float yOffset = 0.0f;

        // If either rectangle is empty, the wrapped drawable is drawn as is. This also keeps the
        // width and height divisions below from dividing by zero.
        if ((!getBounds().isEmpty()) && (!boundsF.isEmpty())) {

            // Example: after setBoundsF(0.5, 0.5, 10.9, 10.9), the int bounds are (0, 0, 10, 10).
            // The offset is then 0.5 on each axis.
            xOffset = boundsF.left - getBounds().left;
            yOffset = boundsF.top - getBounds().top;

        } else {
            super.draw(canvas);
            return;
        }

        int saveCount = canvas.save();
        canvas.translate(xOffset, yOffset);
        try {

            // Continuing the example: 10.4 / 10 gives a scale of 1.04 on both axes, so the
            // 10-pixel drawing covers the 10.4-pixel float rectangle.
            float scaleX = boundsF.width() / getBounds().width();
            float scaleY = boundsF.height() / getBounds().height();

            // The pivot is the int bounds' top-left corner, so scaling grows the drawing from its
            // origin and leaves the translation above intact.
            canvas.scale(scaleX, scaleY, getBounds().left, getBounds().top);

            super.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }

    }

    public final void setBoundsF(float left, float top, float right, float bottom) {
        boundsF.set(left, top, right, bottom);
        // This calls the parent's setBounds directly, not this class's override. The override
        // would copy the truncated ints back into boundsF and lose the fractions.
        super.setBounds(
                (int) left,
                (int) top,
                (int) right,
                (int) bottom
        );
    }

    public final void setBoundsFromRect(@NonNull2 RectF rect) {
        setBoundsF(rect.left, rect.top, rect.right, rect.bottom);
    }

    public final void setCenter(float cx, float cy) {
        // Temporarily override the logger settings for this message, then restore them if nothing else changed them
        LogUtils2 logger = LogUtils2.INSTANCE;
        int methodOffset = logger.getConfig().getMethodOffset();
        if (logger.getConfig().isEnabled()) {
            int savedMethodOffset;
            int savedLevel;
            synchronized (logger.getConfig()) {
                savedMethodOffset = logger.getConfig().getMethodOffset();
                savedLevel = logger.getConfig().getLevel();
            }
            logger.getConfig().setMethodOffset(methodOffset);
            logger.getConfig().setLevel(10);
            try {
                // The log line is written at level 10 with the current method offset.
                LogUtils2.log("BoundsFDrawable setCenter: cx=" + cx + ", cy=" + cy + ", before boundsF=" + boundsF);
            } catch (Throwable e) {
                synchronized (logger.getConfig()) {
                    LogUtils2 current = LogUtils2.INSTANCE;
                    // On failure, the saved settings are restored only if they still hold the
                    // values set above, so a change made elsewhere meanwhile is not overwritten.
                    // The throwable is then rethrown.
                    if (current.getConfig().getMethodOffset() == methodOffset && current.getConfig().getLevel() == 10) {
                        current.getConfig().setMethodOffset(savedMethodOffset);
                        current.getConfig().setLevel(savedLevel);
                    }
                }
                throw e;
            }
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getMethodOffset() == methodOffset && logger.getConfig().getLevel() == 10) {
                    logger.getConfig().setMethodOffset(savedMethodOffset);
                    logger.getConfig().setLevel(savedLevel);
                }
            }
        }
        // The current float size is kept and moved so its centre lands on (cx, cy). Example:
        // boundsF (0, 0, 10, 4) with setCenter(20, 20) becomes (15, 18, 25, 22).
        setBoundsF(
                cx - boundsF.width() / 2,
                cy - boundsF.height() / 2,
                cx + boundsF.width() / 2,
                cy + boundsF.height() / 2
        );
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // A plain int setBounds, such as the one a View makes, replaces the float rectangle with
        // the integer one, so any earlier fractional placement is dropped.
        boundsF.set(getBounds());
    }


    @NonNull2
    public final RectF boundsF;

    {
        // boundsF starts as an empty rectangle, so draw falls through to plain drawing until
        // bounds are set.
        boundsF = new RectF();
    }

    public BoundsFDrawable(@Nullable Drawable drawable) {
        super(drawable);
    }
}
