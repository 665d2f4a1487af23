/*
 * Lets callers wake a single waiter: requests coalesce in a one-slot channel that drops the older
 * pending request. Busy is true while awaitUpdate waits and is reset when the wait ends or is
 * cancelled.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking

@Stable
class UpdateSignal {
    private val updateChannel = Channel<Unit>(
        capacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val busyState = mutableStateOf(false)

    fun requestUpdate() {
        // Never waits, since a full slot is overwritten.
        updateChannel.trySendBlocking(Unit)
    }

    fun isBusy() = busyState.value
    fun setBusy(value: Boolean) {
        busyState.value = value
    }

    suspend fun awaitUpdate() {
        try {
            setBusy(true)
            updateChannel.receive()
        } finally {
            setBusy(false)
        }
    }
}
