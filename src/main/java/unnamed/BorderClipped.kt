package unnamed

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/**
 * Like [solidBorder] with a [brush] fill: a drop shadow of [shadowColor], blurred by [blurRadius] and
 * moved by ([offsetX], [offsetY]), then [shape] filled with [brush]; the content after it is clipped
 * to the shape.
 */
fun Modifier.borderClipped(
    blurRadius: Dp,
    offsetX: Dp,
    offsetY: Dp,
    shadowColor: Color,
    brush: Brush,
    shape: Shape,
): Modifier =
    dropShadow(shape, Shadow(radius = blurRadius, color = shadowColor, offset = DpOffset(offsetX, offsetY)))
        .background(brush, shape)
        .clip(shape)
