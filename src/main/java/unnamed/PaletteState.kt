package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Look of a saturation/value panel: padding around it, the panel's size (an unspecified side fills
 * the space given), shape and optional border, and the thumb's size, shape and border.
 */
@Stable
data class PaletteState(
    val contentPadding: PaddingValues = PaddingValues.Zero,
    val panelSize: DpSize = DpSize(Dp.Unspecified, 120.dp),
    val panelShape: Shape = RoundedCornerShape(12.dp),
    val border: BorderStroke? = null,
    val thumbSize: DpSize = DpSize(24.dp, 24.dp),
    val thumbShape: Shape = CircleShape,
    val thumbBorder: BorderStroke = BorderStroke(2.dp, Color.White),
)
