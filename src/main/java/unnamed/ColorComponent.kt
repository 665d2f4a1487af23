package unnamed

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

/**
 * One channel of a colour that a slider edits: how to read it, its label, and how to set it.
 */
interface ColorComponent {
    fun valueOf(color: Color): Float

    @StringRes
    fun labelRes(): Int

    fun withValue(color: Color, value: Float): Color
}
