/*
 * Bundles a colour, a strength, a mean luma and an untyped model into one value.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class ColoringRequest(
    val color: Color,
    val strength: Float,
    val meanLuma: Float,
    val originalModel: Any
) {
}
