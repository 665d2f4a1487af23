package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import com.ralbenex.commont.render.view.ProxyView

/**
 * What a ProxyView shows: the view hands its attach/detach, size, drawing and touches to its
 * host. The calls under other names forward to one another (onAttach to attach, onMeasure to
 * onBoundsChanged to updateSize, draw to onDraw, onTouchEvent3 to dispatchTouchEvent to
 * onTouchEvent), so a host overrides whichever one it handles.
 */
interface ProxyHost {
    fun getWidth(): Int

    fun getHeight(): Int

    fun onAttach(view: ProxyView) = attach(view)

    fun attach(view: ProxyView) {}

    fun onDetach(view: ProxyView) = detach(view)

    fun detach(view: ProxyView) {}

    /** The view's content size and the visible bounds inside its virtual padding. */
    fun onMeasure(width: Int, height: Int, bounds: Rect) = onBoundsChanged(width, height, bounds)

    fun onBoundsChanged(width: Int, height: Int, bounds: Rect) = updateSize(width, height, bounds)

    fun updateSize(width: Int, height: Int, bounds: Rect) {}

    fun onLayout(bounds: Rect) {}

    fun getBounds(rectOut: Rect) {
        rectOut.set(0, 0, getWidth(), getHeight())
    }

    fun draw(canvas: Canvas) = onDraw(canvas)

    fun onDraw(canvas: Canvas) {}

    fun onTouchEvent3(event: MotionEvent): Boolean = dispatchTouchEvent(event)

    fun dispatchTouchEvent(event: MotionEvent): Boolean = onTouchEvent(event)

    /** False: the touch is not taken. */
    fun onTouchEvent(event: MotionEvent): Boolean = false
}
