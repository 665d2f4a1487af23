package unnamed

import android.view.MotionEvent

/** A touch handler of the photo-fix masks: true when it takes the event. */
interface FlowAdapter {
    fun onTouchEvent(event: MotionEvent): Boolean
}
