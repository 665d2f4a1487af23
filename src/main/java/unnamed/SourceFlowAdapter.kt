/*
 * Records whether the stream took the current gesture, and forwards moves, the end and an outside
 * cancel only for a taken gesture.
 */
package unnamed

import android.view.MotionEvent

/** Turns the motion events of a gesture into the [SourceFlow] calls of [stream]. */
class SourceFlowAdapter(private val stream: SourceFlow) : FlowAdapter {

    private var taken = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> taken = stream.onDown(event.x, event.y, event)
            MotionEvent.ACTION_MOVE -> if (taken) stream.onMove(event.x, event.y, event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // An up or cancel with no taken gesture returns false; otherwise the flag clears
                // before onUp, so each gesture ends only once.
                if (!taken) return false
                taken = false
                stream.onUp(event.x, event.y, event)
                return true
            }
        }
        return taken
    }

    fun cancel() {
        if (!taken) return
        taken = false
        stream.cancel()
    }
}
