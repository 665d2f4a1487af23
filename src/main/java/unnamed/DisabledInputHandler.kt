package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes every pointer event in the initial pass until all pointers are released.
object DisabledInputHandler : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            do {
                // The Initial pass reaches this node before its children, so they only see
                // consumed changes.
                awaitPointerEvent(pass = PointerEventPass.Initial)
                .changes.forEach { it.consume() }
            } while (currentEvent.changes.any { it.pressed })
        }
    }
}
