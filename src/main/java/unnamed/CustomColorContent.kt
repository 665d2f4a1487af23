/*
 * Holds one Compose color as a StabilityBase2 value.
 */
package unnamed

import androidx.compose.ui.graphics.Color

 data class CustomColorContent(
    val colorValue: Color
) : StabilityBase2()
