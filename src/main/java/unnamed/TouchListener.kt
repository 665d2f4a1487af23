package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent

/**
 * A tool that draws over the edited image and takes the touch gestures the canvas view passes on.
 * Every callback has a default, so a tool overrides only what it handles; a gesture it leaves
 * alone is ignored and reported as not consumed. Callbacks that tell the same event under
 * another name forward to the main one (onTouchUp to onTouchEnd, onOffset to onTranslate, ...).
 */
interface TouchListener {

    // Drawing

    fun prepareDraw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {}

    fun drawOverlay(canvas: Canvas, viewMatrix: Matrix, bitmap: ImageWrapper?) {}

    fun endDraw() {}

    /** Draws wrapper through matrix with the tool's overlay on top; false when there is no image. */
    fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        prepareDraw(canvas, matrix, wrapper)
        wrapper?.draw(canvas, matrix)
        drawOverlay(canvas, matrix, wrapper)
        endDraw()
        return wrapper != null
    }

    fun onTouchStart(canvas: Canvas, matrix: Matrix, bitmap: ImageWrapper?): Boolean = draw(canvas, matrix, bitmap)

    /** True when the tool has drawn everything itself and the default drawing is skipped. */
    fun onInterceptDraw(canvas: Canvas, viewMatrix: Matrix, bitmap: ImageWrapper?): Boolean = false

    fun getStrokeWidth(): Float = 0f

    fun isReady(): Boolean = true

    fun isModified(): Boolean = false

    fun hitTest(x: Float, y: Float): Boolean = false

    fun isInside(x: Float, y: Float): Boolean = hitTest(x, y)

    // Touch

    fun onDown(e: MotionEvent): Boolean = false

    fun onTouchDown(e: MotionEvent) {}

    fun onShowPress(e: MotionEvent) {}

    fun onSingleTap(e: MotionEvent) {}

    fun onClick(e: MotionEvent) = onSingleTap(e)

    fun onSelectAt(e: MotionEvent, x: Float, y: Float) {}

    fun onDoubleTap(e: MotionEvent): Boolean = false

    fun onDoubleTapEvent(e: MotionEvent): Boolean = onDoubleTap(e)

    fun onLongPress(e: MotionEvent) {}

    fun onLongPressEvent(e: MotionEvent) = onLongPress(e)

    fun onLongPressStart(e: MotionEvent): Boolean = false

    fun onScroll(e: MotionEvent, offsetX: Float, offsetY: Float) {}

    fun onMove(e: MotionEvent, offsetX: Float, offsetY: Float) {}

    fun onScale(e: MotionEvent, scaleX: Float, scaleY: Float) {}

    fun onTranslate(x: Float, y: Float) {}

    fun onScrollBy(x: Float, y: Float) = onTranslate(x, y)

    fun onOffset(x: Float, y: Float) = onTranslate(x, y)

    fun onDrag(e: MotionEvent, offsetX: Float, offsetY: Float) {}

    fun onDragStart(event: MotionEvent, startX: Float, startY: Float) {}

    fun onDragMove(event: MotionEvent, moveX: Float, moveY: Float) = onDrag(event, moveX, moveY)

    fun onDragTransform(event: MotionEvent, positionX: Float, positionY: Float) {}

    fun onDragEnd(event: MotionEvent, dragX: Float, dragY: Float) {}

    fun onTouchMoveEvent(event: MotionEvent): Boolean = false

    fun onTouchConsumed(event: MotionEvent): Boolean = false

    fun onTouchEnd(e: MotionEvent) {}

    fun onTouchUp(event: MotionEvent) = onTouchEnd(event)

    fun onTouchCancel(event: MotionEvent) {}

    fun onTouchLeave(event: MotionEvent) = onTouchCancel(event)

    // State

    fun applyTransform() {}

    fun cancelDrag() {}

    fun clearSelection() {}

    fun cancel() {}

    fun clear() {}

    fun reset() {}

    fun onDetach() {}
}
