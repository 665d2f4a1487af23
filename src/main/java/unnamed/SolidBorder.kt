package unnamed

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/**
 * Fills [shape] with [borderColor] over a soft drop shadow of [shadowColor], blurred by [blurRadius] and
 * moved by ([offsetX], [offsetY]). With [clip] the content after it is clipped to the shape too.
 */
fun Modifier.solidBorder(
    blurRadius: Dp,
    offsetX: Dp,
    offsetY: Dp,
    shadowColor: Color,
    borderColor: Color,
    shape: Shape = RectangleShape,
    clip: Boolean = false,
): Modifier {
    val filled = dropShadow(shape, Shadow(radius = blurRadius, color = shadowColor, offset = DpOffset(offsetX, offsetY)))
        .background(borderColor, shape)
    return if (clip) filled.clip(shape) else filled
}
