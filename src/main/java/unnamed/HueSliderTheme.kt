/*
 * Holds the look of a hue slider as an immutable value: thumb border, shape and size, track height
 * and shape, and padding. By default the thumb is a 24dp circle with a 1dp gray border on a 4dp
 * track.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

@Stable
data class HueSliderTheme(
    val contentPadding: PaddingValues = PaddingValues.Zero,
    val thumbBorderStroke: BorderStroke = BorderStroke(1.dp, Color.Gray),
    val thumbShape: Shape = CircleShape,
    val thumbSize: DpSize = DpSize(24.dp, 24.dp),
    val trackHeight: Dp = 4.dp,
    val trackShape: Shape = CircleShape,
)
