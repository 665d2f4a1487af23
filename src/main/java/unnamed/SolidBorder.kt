package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp

/**
 * Fills [shape] behind the content with [borderColor] and casts a soft shadow of [shadowColor]
 * from it, blurred by [blurRadius] and shifted by [offsetX]/[offsetY].
 */
fun Modifier.solidBorder(
    blurRadius: Dp,
    offsetX: Dp,
    offsetY: Dp,
    shadowColor: Color,
    borderColor: Color,
    shape: Shape = RectangleShape,
): Modifier = drawBehind {
    val outline = shape.createOutline(size, layoutDirection, this)
    val paint = Paint()
    paint.asFrameworkPaint().apply {
        isAntiAlias = true
        color = borderColor.toArgb()
        setShadowLayer(blurRadius.toPx(), offsetX.toPx(), offsetY.toPx(), shadowColor.toArgb())
    }
    drawIntoCanvas { it.drawOutline(outline, paint) }
}
