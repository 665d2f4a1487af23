package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * A view's pointer input scope: its size and touch configuration, and a block run over its
 * touch stream.
 */
interface PointerInputScope2 : Density {
    val size: IntSize

    val viewConfiguration: ViewConfiguration

    val extendedTouchPadding: Size

    suspend fun <R> awaitPointerEventScope(block: suspend TouchEventSource.() -> R): R
}
