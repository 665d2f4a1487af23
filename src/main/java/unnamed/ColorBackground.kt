package unnamed

import androidx.compose.ui.graphics.Color

/**
 * A plain colour chosen as the background.
 */
data class ColorBackground(val color: Color) : StabilityBase2()
