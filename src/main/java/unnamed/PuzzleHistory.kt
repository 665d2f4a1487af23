package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Colours of the puzzle editor's tool panels: the panel background and the option labels. They
 * are the colours the puzzle's own panels use (white panels, accent blue for the chosen label,
 * dark slate for the others).
 */
class PuzzleHistory {

    fun backgroundColor(): Color = Color.White

    fun selectedTextColor(): Color = Color(0xFF3D73FF)

    fun textColor(): Color = Color(0xCC0F172A)
}
