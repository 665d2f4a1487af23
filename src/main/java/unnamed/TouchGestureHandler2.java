/*
 * A base for drawing tools that turns drag callbacks into drawStart, drawMove and drawTransform
 * calls on subclasses. Three PointF fields hold the drag origin, the previous position and the
 * current one. beginDrag seeds them. Each later move copies current into previous before storing
 * the new position, so a subclass receives one segment per event. The other overrides defer to the
 * TouchListener defaults.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class TouchGestureHandler2 implements TouchListener {
    public static final int STABILITY_FLAGS = 8;
    @NotNull
    public final PointF startPoint = new PointF();
    @NotNull
    public final PointF previousPoint = new PointF();
    @NotNull
    public final PointF currentPoint = new PointF();

    @NotNull
    public PointF getStartPoint() {
        return this.startPoint;
    }

    @NotNull
    public PointF getPreviousPoint() {
        return this.previousPoint;
    }

    @NotNull
    public PointF getCurrentPoint() {
        return this.currentPoint;
    }

    public abstract void drawStart(@NotNull PointF point);

    public abstract void drawMove(@NotNull PointF from, @NotNull PointF to);

    public abstract void drawTransform(@NotNull PointF from, @NotNull PointF to);

    @Override
    public boolean onTouchStart(@NotNull Canvas canvas, @NotNull Matrix matrix, @Nullable ImageWrapper bitmap) {
        return TouchListener.super.onTouchStart(canvas, matrix, bitmap);
    }

    @Override
    public void onTouchEnd(@NotNull MotionEvent event) {
        TouchListener.super.onTouchEnd(event);
    }

    @Override
    public boolean onTouchMoveEvent(@NotNull MotionEvent event) {
        return TouchListener.super.onTouchMoveEvent(event);
    }

    @Override
    public void onTouchCancel(@NotNull MotionEvent event) {
        TouchListener.super.onTouchCancel(event);
    }

    @Override
    public void onDragEnd(@NotNull MotionEvent event, float dragX, float dragY) {
        TouchListener.super.onDragEnd(event, dragX, dragY);
    }

    @Override
    public void onTouchUp(@NotNull MotionEvent event) {
        TouchListener.super.onTouchUp(event);
    }

    @Override
    public boolean onTouchConsumed(@NotNull MotionEvent event) {
        return TouchListener.super.onTouchConsumed(event);
    }

    @Override
    public float getStrokeWidth() {
        return TouchListener.super.getStrokeWidth();
    }

    @Override
    public void onTouchLeave(@NotNull MotionEvent event) {
        TouchListener.super.onTouchLeave(event);
    }

    @Override
    public void onOffset(float x, float y) {
        TouchListener.super.onOffset(x, y);
    }

    public final void beginDrag(float startX, float startY) {
        // Must run before moveDrag or transformDrag; otherwise the first segment starts from
        // whatever currentPoint held after the last drag. previousPoint is not touched here.
        this.getStartPoint().set(startX, startY);
        this.getCurrentPoint().set(startX, startY);
        this.drawStart(this.getCurrentPoint());
    }

    public final void moveDrag(float moveX, float moveY) {
        // Copying before the set is what keeps the old position. beginDrag(10, 20) then
        // moveDrag(15, 25) calls drawMove((10, 20), (15, 25)), and a further moveDrag(30, 25)
        // calls drawMove((15, 25), (30, 25)).
        this.getPreviousPoint().set(this.getCurrentPoint());
        this.getCurrentPoint().set(moveX, moveY);
        // The same PointF objects are passed every time and are overwritten by the next event.
        this.drawMove(this.getPreviousPoint(), this.getCurrentPoint());
    }

    public final void transformDrag(float moveX, float moveY) {
        // Uses the same point bookkeeping as moveDrag, so moves and transforms share one previous
        // and current position.
        this.getPreviousPoint().set(this.getCurrentPoint());
        this.getCurrentPoint().set(moveX, moveY);
        this.drawTransform(this.getPreviousPoint(), this.getCurrentPoint());
    }

    @Override
    public void onDragStart(@NotNull MotionEvent event, float startX, float startY) {
        this.beginDrag(startX, startY);
    }

    @Override
    public void onDragMove(@NotNull MotionEvent event, float moveX, float moveY) {
        this.moveDrag(moveX, moveY);
    }

    @Override
    public void onDragTransform(@NotNull MotionEvent event, float positionX, float positionY) {
        this.transformDrag(positionX, positionY);
    }

}
