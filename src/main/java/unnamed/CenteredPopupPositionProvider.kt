/*
 * Places a popup flush with the window's bottom edge and publishes, through Compose state, a
 * horizontal centering offset, the window size and the anchor bounds expressed relative to the
 * popup's top. Each calculatePosition call rewrites all three values, so the position getters
 * reflect the latest layout pass.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class CenteredPopupPositionProvider : PopupPositionProvider {
    /**
     * Held in Compose state so composables reading the getters recompose when a new position is
     * calculated.
     */
    private val bounds = mutableStateOf(IntRect.Zero)
    private val offset = mutableStateOf(IntOffset.Zero)
    private val size = mutableStateOf(IntSize.Zero)

    val positionBounds get() = bounds.value
    val positionOffset get() = offset.value
    val positionSize get() = size.value

    // Places the popup at the bottom of the window and records the horizontal
    // centering offset, the window size and the anchor bounds shifted by the same amount.
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val yRaw = windowSize.height - popupContentSize.height
        // A popup taller than the window is pinned to the top: window height 800 and popup height
        // 1000 give -200, clamped to 0.
        val y = yRaw.coerceAtLeast(0)
        // Only recorded, not returned: width 1080 and popup 600 give 240; a wider popup gives a
        // negative value.
        val x = (windowSize.width - popupContentSize.width) / 2

        setOffset(IntOffset(x, 0))
        setSize(windowSize)
        // Subtracting y turns the anchor's window coordinates into coordinates relative to the
        // popup's top edge.
        setBounds(anchorBounds.copy(
            top = anchorBounds.top - y,
            bottom = anchorBounds.bottom - y
        ))

        return IntOffset(0, y)
    }

    fun setOffset(value: IntOffset) {
        offset.value = value
    }

    fun setSize(value: IntSize) {
        size.value = value
    }

    fun setBounds(value: IntRect) {
        bounds.value = value
    }
}
