package unnamed

import android.view.MotionEvent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * The touch stream of a view as a gesture block reads it: the event being handled, a suspending
 * wait for the next one in a pass, the view's size and touch configuration, and timeouts around a
 * part of the block.
 */
interface TouchEventSource : Density {
    val currentEvent: MotionEvent

    val size: IntSize

    val viewConfiguration: ViewConfiguration

    val extendedTouchPadding: Size

    suspend fun awaitPointerEvent(pass: PointerEventPass = PointerEventPass.Main): MotionEvent

    suspend fun <T> withTimeout(timeMillis: Long, block: suspend TouchEventSource.() -> T): T

    suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend TouchEventSource.() -> T): T?
}
