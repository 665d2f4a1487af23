/*
 * A pointer input handler that waits only for the first down of each gesture and does nothing with
 * it; one shared instance is offered.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class EachGestureHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // The result is dropped, and awaitEachGesture then waits for all pointers to lift
            // before it starts the next gesture.
            awaitFirstDown()
        }
    }

    companion object {
        val instance = EachGestureHandler()
    }
}
