/*
 * Abstract on-canvas control that belongs to a controlled drawable and reports to a sticker
 * controller. Drawing copies the bounds into a scratch rectangle, recenters it on the subclass's
 * center point and hands it to a draw listener if set, otherwise to drawContent. Touch events are
 * routed by action to press, drag and release, each going to the touch listener when set and to
 * the subclass's unhandled hooks otherwise. Hit testing uses width and height times scale around a
 * mapped center.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class TransformableShape {
    public static final int SEGMENTS = 8;
    /**
     * Sized from the constructor with origin 0,0; setWidth and setHeight do not change it, while
     * hit testing reads width and height.
     */
    @NonNull2
    public final RectF bounds;
    @Nullable
    public DrawListener drawListener;
    @NonNull2
    public final ControlledDrawable container;
    public float height;
    /**
     * Applied to width and height only in isInside; drawing ignores it.
     */
    public float scale;
    /**
     * Reused by every draw, so the rectangle passed to listeners and drawContent is overwritten on
     * the next draw and must be copied if kept.
     */
    @NonNull2
    public final RectF scratchRect;
    @NonNull2
    public final StickerContainer.StickerController transform;
    @Nullable
    public TouchListener touchListener;
    /**
     * When false, draw returns at once; hit testing and touch handling do not check it.
     */
    public boolean visible;
    public float width;

    public interface DrawListener {
        void draw(@NonNull2 TransformableShape shape, @NonNull2 Canvas canvas, @NonNull2 Paint paint, @NonNull2 RectF rect);
    }

    public interface TouchListener {
        void onPress(@NonNull2 TransformableShape shape, float x, float y);

        void onDrag(@NonNull2 TransformableShape shape, float x, float y);

        void onRelease(@NonNull2 TransformableShape shape, float x, float y);
    }

    public TransformableShape(float width, float height, @NonNull2 StickerContainer.StickerController stickerController, @NonNull2 ControlledDrawable controlledDrawable) {
        this.width = width;
        this.height = height;
        this.transform = stickerController;
        this.container = controlledDrawable;
        this.bounds = new RectF(0.0f, 0.0f, width, height);
        this.scratchRect = new RectF();
        this.scale = 1.0f;
        this.visible = true;
    }

    /**
     * Scales the rectangle about its center; a factor of 1 leaves it unchanged and zero or below
     * empties it. Example: 0,0,100,50 with factor 2 keeps center 50,25 and becomes -50,-25,150,75.
     */
    public final void scaleRect(RectF rectF, float factor) {
        if (factor != 1.0f) {
            if (factor <= 0.0f) {
                rectF.setEmpty();
                return;
            }
            float centerX = rectF.centerX();
            float centerY = rectF.centerY();
            float scaledWidth = rectF.width() * factor;
            float scaledHeight = rectF.height() * factor;
            rectF.set(centerX - (scaledWidth / 2.0f), centerY - (scaledHeight / 2.0f), centerX + (scaledWidth / 2.0f), centerY + (scaledHeight / 2.0f));
        }
    }

    // Maps the center of the bounds through the container's matrix and hit-tests around it.
    public boolean containsPoint(float x, float y) {
        // The controller's point array is shared scratch space: the center is written into it,
        // transformed in place by mapPoints and read back at once.
        transform.getPointValues()[0] = bounds.centerX();
        transform.getPointValues()[1] = bounds.centerY();
        container.getMatrix().mapPoints(transform.getPointValues());
        return isInside(x, y, transform.getPointValues()[0], transform.getPointValues()[1]);
    }

    public void draw(@NonNull2 Canvas canvas, @NonNull2 Paint paint) {
        if (!visible) {
            return;
        }
        // Only the bounds' size is kept; the copy is moved so its center lands on getCenter.
        // Example: bounds 0,0,40,20 and center 100,100 give 80,90,120,110.
        scratchRect.set(bounds);
        PointF center = getCenter();
        moveRectCenter(scratchRect, center.x, center.y);
        DrawListener drawListener = this.drawListener;
        if (drawListener != null) {
            drawListener.draw(this, canvas, paint, this.scratchRect);
        } else {
            drawContent(canvas, paint, this.scratchRect);
        }
    }

    @NonNull2
    public abstract PointF getCenter();

    public final float getHeight() {
        return this.height;
    }

    @NonNull2
    public final RectF getBounds() {
        return this.bounds;
    }

    @NonNull2
    public final ControlledDrawable getContainer() {
        return this.container;
    }

    @Nullable
    public final DrawListener getDrawListener() {
        return this.drawListener;
    }

    public final float getScale() {
        return this.scale;
    }

    @Nullable
    public final TouchListener getTouchListener() {
        return this.touchListener;
    }

    @NonNull2
    public final StickerContainer.StickerController getTransform() {
        return this.transform;
    }

    public final float getWidth() {
        return this.width;
    }

    public abstract void drawContent(@NonNull2 Canvas canvas, @NonNull2 Paint paint, @NonNull2 RectF rect);

    public final boolean isContained() {
        return transform.handleControlClick(this);
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void moveRectCenter(@NonNull2 RectF rectF, float centerX, float centerY) {
        rectF.set(centerX - (rectF.width() / 2.0f), centerY - (rectF.height() / 2.0f), centerX + (rectF.width() / 2.0f), centerY + (rectF.height() / 2.0f));
    }

    public final boolean onTouchEvent(@NonNull2 MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int actionMasked = motionEvent.getActionMasked();
        // Any action other than down, up and move, such as cancel, is consumed without calling
        // anything.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP) {
                return onRelease(x, y);
            }
            return actionMasked != MotionEvent.ACTION_MOVE ? true : onMove(x, y);
        }
        return onDown(x, y);
    }

    public abstract void onDragUnhandled(float x, float y);

    public abstract void onPressUnhandled(float x, float y);

    public abstract void onReleaseUnhandled(float x, float y);

    public final void notifyChanged() {
        transform.notifyControlAction(this);
    }

    public final void setDrawListener(@Nullable DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setTouchListener(@Nullable TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    /**
     * Inclusive box test. Example: width 40, height 20, scale 1.5 and center 100,100 give half
     * extents 30 and 15, so x from 70 to 130 and y from 85 to 115 count as inside.
     */
    public final boolean isInside(float x, float y, float centerX, float centerY) {
        float halfWidth = (this.width * this.scale) / 2.0f;
        float halfHeight = (this.height * this.scale) / 2.0f;
        return x >= centerX - halfWidth && x <= centerX + halfWidth && y >= centerY - halfHeight && y <= centerY + halfHeight;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onAttach(@NonNull2 ControlledDrawable controlledDrawable) {
    }

    /**
     * A set touch listener replaces the subclass hook entirely; onMove and onRelease follow the
     * same rule. All three always return true, so every touch reports as consumed.
     */
    public final boolean onDown(float x, float y) {
        TouchListener touchListener = this.touchListener;
        if (touchListener != null) {
            touchListener.onPress(this, x, y);
        } else {
            onPressUnhandled(x, y);
        }
        return true;
    }

    public final boolean onMove(float x, float y) {
        TouchListener touchListener = this.touchListener;
        if (touchListener != null) {
            touchListener.onDrag(this, x, y);
        } else {
            onDragUnhandled(x, y);
        }
        return true;
    }

    public final boolean onRelease(float x, float y) {
        TouchListener touchListener = this.touchListener;
        if (touchListener != null) {
            touchListener.onRelease(this, x, y);
        } else {
            onReleaseUnhandled(x, y);
        }
        return true;
    }
}
