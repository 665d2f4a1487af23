/*
 * Reports the start and end of each gesture to callbacks held in State, reading their current
 * value at each call. A gesture counts as finished once no pointer is pressed, or when the gesture
 * is cancelled.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Calls [onDown] when a gesture starts and [onUp] once no pointer is pressed any more
 * or the gesture is cancelled.
 */
class WatchTouchHandler(private val onDown: State<() -> Unit>, private val onUp: State<() -> Unit>) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false still starts a gesture when another handler has already
            // consumed the down.
            awaitFirstDown(requireUnconsumed = false)
            onDown.value()
            try {
                var event: PointerEvent
                do {
                    // Watching the Initial pass sees each event before child handlers can consume
                    // it.
                    event = awaitPointerEvent(PointerEventPass.Initial)
                } while (event.changes.any { it.pressed })
            } finally {
                // finally also runs when the coroutine is cancelled, so each onDown is followed by
                // exactly one onUp.
                onUp.value()
            }
        }
    }
}
