package unnamed

import android.view.MotionEvent

/**
 * One gesture in view coordinates, as [SourceFlowAdapter] hands it on: [onDown] says whether the
 * gesture is taken; a taken gesture gets every move and one [onUp] at its end (on ACTION_UP or
 * ACTION_CANCEL), or [cancel] when it is broken off.
 */
interface SourceFlow {
    fun onDown(x: Float, y: Float, event: MotionEvent): Boolean

    fun onMove(x: Float, y: Float, event: MotionEvent)

    fun onUp(x: Float, y: Float, event: MotionEvent)

    fun cancel() {}
}
