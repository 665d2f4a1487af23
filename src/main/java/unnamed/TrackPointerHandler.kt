/*
 * Tracks one pressed pointer at a time and consumes the changes of every other pointer while one
 * is tracked. It watches the Initial pass, so these changes are consumed before child handlers see
 * them. The tracked pointer's own changes are never consumed.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope

/**
 * Tracks the first pressed pointer and consumes the changes of every other pointer
 * until that one is released.
 */
object TrackPointerHandler : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        coroutineScope {
            // -1 marks that no pointer is tracked.
            val excludePointerId = -1L
            var interceptedPointerId = excludePointerId

            awaitPointerEventScope {
                while (true) {
                    awaitPointerEvent(pass = PointerEventPass.Initial).changes.forEach { pointerInputChange ->
                        if (pointerInputChange.pressed && interceptedPointerId == excludePointerId) {
                            interceptedPointerId = pointerInputChange.id.value
                        } else {
                            if (!pointerInputChange.pressed && interceptedPointerId == pointerInputChange.id.value) {
                                // Releasing the tracked pointer clears tracking. If B (id 4) is
                                // still pressed, the next event makes 4 the tracked pointer.
                                interceptedPointerId = excludePointerId
                            } else {
                                // With 3 tracked, B's changes are consumed. Changes that arrive
                                // while nothing is tracked are left alone.
                                if (pointerInputChange.id.value != interceptedPointerId && interceptedPointerId != excludePointerId) {
                                    pointerInputChange.consume()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
