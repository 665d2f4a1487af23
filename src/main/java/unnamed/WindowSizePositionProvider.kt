/*
 * Places a popup at offset zero and records the window size Compose passes in.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class WindowSizePositionProvider : PopupPositionProvider {

    val windowSize = mutableStateOf(IntSize.Zero)

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {


        // Stored in snapshot state, so composables reading it recompose whenever a new size is
        // reported.
        this.windowSize.value = windowSize

        LogUtils2.e3("test_", "windowSize = $windowSize  , popupContentSize = $popupContentSize")

        return IntOffset.Zero
    }
}
