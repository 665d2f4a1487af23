package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

// Keeps the flag set while the pointer that went down first stays pressed
suspend fun AwaitPointerEventScope.PressWatcher(pressed: MutableState<Boolean>) {
    var pointerId: PointerInputChange
    pointerId = awaitFirstDown() // Wait for the first touch
    LogUtils2.e3("down",pointerId)
    pressed.value = true
    while (true) {
        val event = awaitPointerEvent()
        // Only the pointer that went down first counts. If it lifts while another finger stays
        // down, the flag is still cleared.
        val modulePressed = event.changes.any { change ->
            change.id == pointerId.id && change.pressed
        }

        if (!modulePressed) {
            pressed.value = false
            LogUtils2.e3(pressed.value)

            // The flag stays false until a new first press arrives.
            pointerId = awaitFirstDown()
            LogUtils2.e3("down",pointerId)
            pressed.value = true
        }

    }

}
