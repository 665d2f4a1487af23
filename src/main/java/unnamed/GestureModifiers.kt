/*
 * Two pointer-input modifiers report gestures as StartDrag events: detectTapPosition sends one
 * after a drag with the last drag offset, and detectTap sends one after a tap is released. Both
 * wait for a down even if it is already consumed, and trySend drops the event rather than
 * suspending when the channel cannot take it.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput

internal fun Modifier.detectTapPosition(eventChannel: EventChannel<StartDrag>) =
    this.pointerInput(Unit) {
        awaitEachGesture { // repeat for each gesture
            val down = awaitFirstDown(requireUnconsumed = false)
            var drag: PointerInputChange?
            var dragXY = Offset.Zero
            // onDrag consumes each change, so the loop normally ends after the first drag; a null
            // from awaitPointerDrag ends it too, and then nothing is sent.
            do {
                drag = PointerAwaiter.awaitPointerDrag(
                    ptrInputScope = this,
                    pointerId = down.id,
                    pointerType = down.type,
                    onDrag = { change, offset ->
                        change.consume()
                        dragXY = offset
                    }
                )

            } while (drag != null && !drag.isConsumed)

            drag?.let {
                eventChannel.channel.trySend(StartDrag(
                    pinterId = down.id,
                    point = dragXY,
                ))
            }
        }
    }

internal fun Modifier.detectTap(eventChannel: EventChannel<StartDrag>) =
    this.pointerInput(Unit) {
        awaitEachGesture { // repeat for each gesture
            val down = awaitFirstDown(requireUnconsumed = false)

            // A null result sends nothing; the event carries only the down's id.
            PointerAwaiter.awaitTapRelease(
                ptrInputScope = this,
                down = down
            )?.let {
                eventChannel.channel.trySend(StartDrag(
                    pinterId = down.id,
                ))
            }
        }
    }
