package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The sticker panel's heights: the class tab row (the drag handle), the expanded grid, and the
 * part that stays when the panel is collapsed. ExpandStickersUI lays the panel out with them, and
 * the sticker controllers size the canvas around it.
 */
object StickerPanelDimens {
    fun tabHeight(): Dp = 44.dp

    fun contentHeight(): Dp = 320.dp

    fun insetHeight(): Dp = 150.dp
}
