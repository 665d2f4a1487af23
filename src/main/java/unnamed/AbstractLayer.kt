package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent

/**
 * A draw layer hosted as an editor panel's [BaseSession]. It takes the session's touch and draw
 * callbacks under the pointer names layers override: a touch down, move, up and cancel reach
 * onPointerDown / onPointerMove / onPointerUp / onPointerCancel, a consumed touch reaches
 * [handleTouchEvent], the end of the session reaches [release].
 */
abstract class AbstractLayer : BaseSession {

    /** Draws resourceCache through matrix with the layer on top; false when there is nothing to draw. */
    open fun drawPreview(canvas: Canvas, matrix: Matrix, resourceCache: ImageWrapper?): Boolean =
        draw(canvas, matrix, resourceCache)

    open fun onPointerDown(event: MotionEvent) {}

    open fun onPointerMove(event: MotionEvent) {}

    open fun onPointerUp(event: MotionEvent) {}

    open fun onPointerCancel(event: MotionEvent) {}

    /** True when the layer used the event. */
    open fun handleTouchEvent(event: MotionEvent): Boolean = false

    /** The layer became the panel's current one. */
    open fun onSelected() {}

    /** Another layer became current. */
    open fun onUnselected() {}

    /** Frees what the layer holds; runs when its session ends. */
    open fun release() {}

    override fun onTouchDown(e: MotionEvent) = onPointerDown(e)

    override fun onTouchMove(e: MotionEvent) = onPointerMove(e)

    override fun onTouchEnd(e: MotionEvent) = onPointerUp(e)

    override fun onTouchCancel(event: MotionEvent) = onPointerCancel(event)

    override fun onTouchConsumed(event: MotionEvent): Boolean = handleTouchEvent(event)

    override fun onDetach() = release()
}
