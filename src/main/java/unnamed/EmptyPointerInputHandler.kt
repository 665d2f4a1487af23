/*
 * Pointer input handler whose block returns immediately, so it reads and consumes no events.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object EmptyPointerInputHandler : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {

    }
}
