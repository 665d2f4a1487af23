package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent

/**
 * The working object an editor panel hosts while it is shown (a touch-draw proxy, a mask layer,
 * a processor): the panel creates it, hands it draws and touches, and destroys it. It is a
 * [TouchListener]; the members here add what the photo-fix layers call on top of that, each
 * forwarding to the [TouchListener] callback that tells the same event.
 */
interface BaseSession : TouchListener {

    /** Draws drawable through matrix with the session's overlay; false when there is nothing to draw. */
    fun drawWithMatrix(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?): Boolean =
        draw(canvas, matrix, drawable)

    /** True when the session took a scale gesture itself. */
    fun handleScaleTouch(e: MotionEvent): Boolean = false

    fun onGestureStart() {}

    fun onGestureEnd() {}

    fun onTouchBegin(e: MotionEvent) = onTouchDown(e)

    fun onTouchMove(e: MotionEvent) {}

    fun onTouchDrag(e: MotionEvent) = onTouchMove(e)

    /** True while a touch the session started is still going on. */
    fun isInteracting(): Boolean = false

    fun onInterceptTouch(e: MotionEvent): Boolean = onTouchConsumed(e)

    fun onDestroy() = onDetach()
}
