/*
 * Builds a pointer handler that raises the shared isPressed flag on each first touch and lowers it
 * when that pointer lifts. This pauses banner auto-scroll and then restarts it.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

fun TapPressHandler(
    isPressed: MutableState<Boolean>
): PointerInputEventHandler {
    return PointerInputEventHandler {
        awaitPointerEventScope {
            while (true) {
                val down = awaitFirstDown()
                Logger3.log("down",down)
                isPressed.value = true
                // 等待直到手指抬起
                do {
                    // Only the first pointer's release ends the press.
                    val event = awaitPointerEvent()
                } while (event.changes.any { (it.id == down.id) && it.pressed })
                isPressed.value = false
                // 手指抬起，清除按下状态
            }
        }
    }
}
