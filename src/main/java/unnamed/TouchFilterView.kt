/*
 * Hosts the render proxy. When one of two fingers lifts, it also feeds the parent class a
 * synthetic single-finger ACTION_UP at the remaining finger's position.
 */
package unnamed

import android.content.Context
import android.view.MotionEvent
import com.ralbenex.commont.render.view.ProxyView

class TouchFilterView(context: Context) : ProxyView(context) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        // The original event is handled first and its result is returned; the synthetic event's
        // result is ignored.
        val result = super.onTouchEvent(event)
        // 双指中抬起一指：用剩余手指的坐标构造 ACTION_UP 再分发给父类
        if (action == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 2) {
            val upIndex = event.actionIndex
            val remaining = if (upIndex == 0) 1 else 0
            val upEvent = MotionEvent.obtain(
                event.downTime, event.eventTime, MotionEvent.ACTION_UP,
                event.getX(remaining), event.getY(remaining), event.metaState
            )
            super.onTouchEvent(upEvent)
            upEvent.recycle()
        }
        return result
    }
}
