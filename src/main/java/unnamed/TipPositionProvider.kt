package unnamed

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places a tip bubble centred above its anchor, kept inside the window. When the window edge moves
 * the bubble sideways, the arrow's offset from the bubble's centre is reported, so the arrow still
 * points at the anchor.
 */
class TipPositionProvider(
    density: Density,
    private val onArrowPositionChanged: (Dp?) -> Unit,
) : PopupPositionProvider, Density by density {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val centredX = anchorBounds.left + anchorBounds.width / 2 - popupContentSize.width / 2
        val maxX = (windowSize.width - popupContentSize.width).coerceAtLeast(0)
        val x = centredX.coerceIn(0, maxX)
        val y = anchorBounds.top - popupContentSize.height
        onArrowPositionChanged(if (x == centredX) 0.dp else (centredX - x).toDp())
        return IntOffset(x, y)
    }
}
