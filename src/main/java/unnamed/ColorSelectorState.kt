package unnamed

import androidx.compose.ui.graphics.Color

/** What the colour grid of [ColorSelector] reads and calls: its colours, the selection, and its two action tiles. */
interface ColorSelectorState {
    val colors: List<Color>

    fun isColorSelected(color: Color): Boolean

    fun selectColor(color: Color)

    /** The picker tile: pick a colour from the image. */
    fun goPickerColor()

    /** The palette tile: open the colour palette. */
    fun goPaletteColor()
}
