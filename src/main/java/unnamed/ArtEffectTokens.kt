package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sizes and colours of the art-effect panel (the eraser page's 艺术效果 tool): the item row, its
 * slider strip and the item tiles. Written from the panel's callers; the accent is the sliders'
 * thumb blue.
 */
class ArtEffectTokens {
    /** Width of the panel's leading icon column. */
    val panelWidth: Dp = 50.dp

    /** Height of the item row. */
    val panelHeight: Dp = 98.dp

    val panelBackground: Color = Color(0xFAFFFFFF)

    /** Height of the portrait bottom bar (group row and classification tabs); the panel sits above it. */
    val barHeight: Dp = 112.dp

    val dividerColor: Color = Color(0x24000000)

    /** Height and background of the strip with the effect's strength slider. */
    val sliderHeight: Dp = 44.dp

    val sliderBackground: Color = Color(0xF2FFFFFF)

    val accentColor: Color = Color(0xFF3D73FF)

    /** Text colour of a selected group tab, and of the others. */
    val tertiaryColor: Color = Color(0xFF0F172A)

    val dimmedColor: Color = Color(0x800F172A)

    /** An item tile's label when it is not hovered. */
    val labelColor: Color = Color(0xCC0F172A)

    /** Drawn over a hovered item's thumbnail. */
    val hoverOverlayColor: Color = Color(0x663D73FF)

    /** An item tile's soft shadow (see [solidBorder]). */
    val itemShadowRadius: Dp = 2.dp

    val itemShadowDx: Dp = 0.dp

    val itemShadowDy: Dp = 1.dp

    val itemShadowColor: Color = Color(0x1A000000)
}
