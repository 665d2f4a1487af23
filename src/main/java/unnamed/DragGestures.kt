package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// ————————————— 拖动实现 —————————————

/**
 * Follows the drag of one pointer until it goes up or the drag is cancelled.
 *
 * Each drag change is passed to [onDrag] together with its position change and then consumed.
 *
 * @receiver the scope the pointer events are awaited in
 * @param pointerId the pointer to follow
 * @param onSuccess called when the pointer went up normally
 * @param onCancel called when the drag was cancelled
 * @param onDrag called for every drag change
 */
public suspend fun AwaitPointerEventScope.awaitDragGesture(
    pointerId: PointerId,
    onSuccess: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDrag: (PointerInputChange, Offset) -> Unit,
) {
    // drag returns true when the pointer went up and false when another handler consumed the
    // movement, so the up branch alone consumes the release.
    if (
        drag(
            pointerId, {
                // The position change is read before consume, since a consumed change reports a
                // zero position change.
                onDrag(it, it.positionChange())
                it.consume()
            })
    ) {
        // consume the up events of the finished gesture
        currentEvent.changes.forEach { input ->
            if (input.changedToUp()) input.consume()
        }
        onSuccess.invoke()
    } else {
        onCancel.invoke()
    }
}

/**
 * Lets [channel] drive a drag: a press received from the channel starts the drag
 * when the channel accepts the position of the matching pointer.
 *
 * @receiver the modifier to extend
 * @param channel the source of presses and the target of the drag
 * @return the extended modifier
 */
public fun Modifier.pointerDragModifier(
    channel: EventChannel<*>,
): Modifier {
    return this.then(
        Modifier.pointerInput(Unit) {
            // Gives launch a scope next to awaitEachGesture, so the job can outlive one gesture
            // unless it is cancelled.
            coroutineScope {
                awaitEachGesture {
                    var pressEvent: PointerInputChange? = null
                    // Runs beside the pointer loop; pressEvent is set only when the channel
                    // accepts the press, and the loop reads it on the next event.
                    val job = launch {
                        // wait for a press and remember the matching pointer if the channel accepts it
                        val press = channel.pressEvents().receive()

                        // Only a pointer still present in the latest event can start the drag.
                        val change = currentEvent.changes.find { it.id == press.pointerId }

                        if (change != null) {
                            if (!change.changedToUpIgnoreConsumed()
                                && channel.contains(
                                    change.position.x.toInt(),
                                    change.position.y.toInt()
                                )
                            ) {
                                press.offset?.let {
                                    channel.moveTo(
                                        it.x.toInt(), it.y.toInt()
                                    )
                                }
                                pressEvent = change
                            }
                        }
                    }
                    try {
                        // Waits for the first event of the gesture before checking for a press.
                        awaitPointerEvent()
                        while (true) {
                            val event = currentEvent
                            val changes = event.changes
                            // A lone pointer going up ends this gesture without a drag, and
                            // awaitEachGesture waits for the next one.
                            if ((changes.size == 1 && changes[0].changedToUpIgnoreConsumed()) || pressEvent != null) {
                                val pressChange = pressEvent
                                if (pressChange != null) {
                                    changes.forEach { it.consume() }
                                    awaitDragGesture(
                                        pressChange.id,
                                        onSuccess = { channel.release() },
                                        onCancel = { channel.release() },
                                    ) { change, offset ->
                                        change.consume()
                                        // Gets the change of one event, not an absolute position.
                                        channel.moveTo(
                                            offset.x.toInt(), offset.y.toInt(),
                                        )
                                    }
                                }
                                break
                            }
                            awaitPointerEvent()
                        }
                    } finally {
                        // Stops a pending receive so it cannot take a press that belongs to the
                        // next gesture.
                        job.cancel()
                    }
                }
            }
        }
    )
}
