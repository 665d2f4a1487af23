/*
 * Places a popup by aligning its content inside the whole window and then shifting it by a fixed
 * offset; anchorBounds is not used.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class PopupAlignmentPositionProvider(
    val alignment: Alignment,
    val offset: IntOffset,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Ltr is passed in place of the supplied layoutDirection, so start and end alignments do
        // not mirror in right-to-left layouts.
        val pos = alignment.align(
        popupContentSize,
        windowSize,
        LayoutDirection.Ltr,
    )
        // The offset is added after alignment and the result is not clamped to the window.
        return pos + offset
    }
}
