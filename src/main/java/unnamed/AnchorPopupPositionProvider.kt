/*
 * Places a Compose popup centred horizontally on its anchor, with its bottom edge on the anchor's
 * bottom edge. Each position is logged together with its inputs. The window size and layout
 * direction are logged but do not change the result.
 */
package unnamed

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * 弹窗水平居中于锚点，底边与锚点底边对齐
 */
class AnchorPopupPositionProvider : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // Example: anchor left 100, width 200, popup width 80 gives x = 100 + 60 = 160. A popup
        // wider than the anchor gives a negative offset.
        val x = anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
        // The popup's bottom meets the anchor's bottom, so a popup taller than the anchor reaches
        // above the anchor's top.
        val top = anchorBounds.bottom - popupContentSize.height
        LogUtils2.logValues(
            "calculatePosition",
            "anchorBounds: $anchorBounds, windowSize: $windowSize, layoutDirection: $layoutDirection, " +
                "popupContentSize: $popupContentSize, offset: ($x, $top)"
        )
        return IntOffset(x, top)
    }
}
