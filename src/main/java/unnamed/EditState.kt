package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent

/**
 * An editing mode of a page: it draws over the page's image and takes the gestures while it is
 * active. Every callback has a default, so a mode overrides only what it handles; a gesture left
 * alone is ignored and reported as not consumed.
 */
interface EditState {

    // Drawing

    fun draw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        image?.draw(canvas, matrix)
    }

    /** Draws the page content; false when there is no image to draw. */
    fun drawContent(canvas: Canvas, matrix: Matrix, image: ImageWrapper?): Boolean {
        draw(canvas, matrix, image)
        return image != null
    }

    /** Draws over the content; true when the mode drew something. */
    fun drawOverlay(canvas: Canvas, matrix: Matrix, image: ImageWrapper?): Boolean = false

    fun getStrokeWidth(): Float = 0f

    val isZoomed: Boolean
        get() = false

    fun isAvailable(): Boolean = true

    fun consumesPointAt(x: Float, y: Float): Boolean = false

    fun isInside(x: Float, y: Float): Boolean = consumesPointAt(x, y)

    // Touch

    fun onTouchEvent(event: MotionEvent): Boolean = false

    fun onInterceptTouch(event: MotionEvent): Boolean = false

    fun onTouchStart(event: MotionEvent) {}

    fun onPointerDown(event: MotionEvent) {}

    fun onPointerUp(event: MotionEvent) {}

    fun onShowPress(event: MotionEvent) {}

    fun onSingleTap(event: MotionEvent): Boolean = false

    fun onSingleTap(event: MotionEvent, x: Float, y: Float) {}

    fun onDoubleTap(event: MotionEvent) {}

    fun onDoubleTap(x: Float, y: Float) {}

    fun onLongPress(event: MotionEvent) {}

    fun onLongPress(event: MotionEvent, x: Float, y: Float) {}

    fun onScroll(event: MotionEvent, x: Float, y: Float) {}

    fun onFling(event: MotionEvent, x: Float, y: Float) {}

    fun onDrag(event: MotionEvent, x: Float, y: Float) {}

    fun onDragStart(event: MotionEvent, x: Float, y: Float) {}

    fun onDragMove(event: MotionEvent, x: Float, y: Float) = onDrag(event, x, y)

    fun onOffset(dx: Float, dy: Float) {}

    fun onTouchEnd(event: MotionEvent): Boolean = false

    fun onTouchCancel(event: MotionEvent) {}

    // Mode

    fun onEnter() {}

    fun onExit() {}

    fun onFinish() {}

    fun onStop() {}

    fun applyTransform() {}

    fun resetGesture() {}

    fun reset() {}

    fun release() {}
}
