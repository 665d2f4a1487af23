package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.node.Ref

suspend fun AwaitPointerEventScope.HoldWatcher(pressed: Ref<Boolean>) {
    awaitFirstDown() // Wait for finger press
    // The finally block clears the flag even when the gesture is cancelled before release.
    try {
        pressed.value = true // Mark as pressed
        // Wait until no pointer is pressed any more
        var event = awaitPointerEvent()
        // Unlike PressWatcher, any pressed pointer keeps the flag set.
        while (event.changes.any { it.pressed }) {
            event = awaitPointerEvent()
        }
    } finally {
        pressed.value = false // Mark as released
    }

}
