package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Colours of the puzzle editor's tool panels: the panel background and the option labels, and for
 * the selected cell's panel its surface and the rounded bar of its actions. They are the colours
 * the puzzle's own screens use (white panels, accent blue for the chosen label, dark slate for the
 * others, the editor page's light grey behind the bar).
 */
class PuzzleHistory {

    val containerColor: Color = Color.White

    val color: Color = Color(0xFFF5F5F5)

    fun backgroundColor(): Color = Color.White

    fun selectedTextColor(): Color = Color(0xFF3D73FF)

    fun textColor(): Color = Color(0xCC0F172A)

    /** Tint of the navigation's add-photo button once it is disabled: the navigation's disabled grey. */
    fun tintColor(): Color = Color(0x800F172A)
}
