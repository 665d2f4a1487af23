package unnamed

import androidx.compose.ui.graphics.Color

/** The cutout's stroke (outline) settings kept with a mask step: colour, size, strength, inversion and effect. */
class StokeState {
    var color: Color = Color.Transparent
    var size: Float = 0f
    var strength: Float = 0f
    var inverted: Boolean = false
    var effectId: Int = -1
}
