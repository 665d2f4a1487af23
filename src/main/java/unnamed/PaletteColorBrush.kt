package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * A hair colour taken from the resource palette, given as the packed Color.value like
 * [TimedIconSpec.startTime]. It has no icon of its own; its label is the colour's hex value, which
 * keeps the swatch cache key apart from every other colour.
 */
class PaletteColorBrush(packedColor: Long) :
    TimedIconSpec(String.format("#%08X", Color(packedColor.toULong()).toArgb()), packedColor, 0)
