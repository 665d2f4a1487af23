/*
 * Draws, sizes and handles touches only through a pluggable callback and does nothing of its own
 * otherwise.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ListenerCanvasView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attr, defStyleAttr) {

    private var listener: ViewCallback? = null
    private val uiLooper = Looper.getMainLooper()

    /**
     * Redraw requests from other threads are posted to the main thread, so callbacks may call
     * invalidate from any thread.
     */
    override fun invalidate() {
        if (uiLooper == Looper.myLooper()) super.invalidate()
        else postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        listener?.drawContent(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        listener?.onSizeChanged(w, h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener, touches are not consumed.
        return listener?.handleTouch(event) ?: false
    }

    /**
     * Detaches the old listener first; a new one gets the current size right away if the view is
     * already laid out, since onSizeChanged will not fire again for it.
     */
    fun setListener(newListener: ViewCallback?) {
        listener?.detachView(this)
        listener = newListener
        if (newListener == null) {
            invalidate()
        } else {
            newListener.attachView(this)
            if (width > 0 && height > 0) {
                newListener.onSizeChanged(width, height)
            }
            invalidate()
        }
    }

    interface ViewCallback {
        fun attachView(view: View?)
        fun detachView(view: View?)
        fun handleTouch(event: MotionEvent): Boolean
        fun drawContent(canvas: Canvas)
        fun onSizeChanged(width: Int, height: Int)
    }
}
