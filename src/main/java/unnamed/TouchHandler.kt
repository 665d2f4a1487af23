package unnamed

import android.view.MotionEvent

/** Something that takes touch events directly; answers whether it consumed the event. */
interface TouchHandler {
    fun onTouchEvent(event: MotionEvent): Boolean
}
