package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Colours handed out in turn, starting over after the last, as packed Compose colours (the form
 * DetectionOutline keeps); the default turn tells up to six parts apart.
 */
internal class ColorCycle(private val colors: List<Color> = DEFAULT_COLORS) : ColorSource() {
    private var next = 0

    override fun nextColor(): Long = colorAt(next++)

    override fun colorAt(index: Int): Long = colors[Math.floorMod(index, colors.size)].value.toLong()

    override fun reset() {
        next = 0
    }

    companion object {
        /** Blue, orange, green, magenta, yellow and cyan. */
        private val DEFAULT_COLORS = listOf(
            Color(0xFF3D73FF), Color(0xFFFF8A00), Color(0xFF22C55E),
            Color(0xFFE040FB), Color(0xFFFFD600), Color(0xFF00BCD4),
        )
    }
}
