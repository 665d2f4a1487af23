/*
 * Draws a round colour swatch inside a Canvas, with an optional white ring marking selection. All
 * radii scale with the smaller canvas side. For a 100×100 canvas: outer radius 50, ring radius 40,
 * stroke 10.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal fun drawCircles(color: Color, isSelected: Boolean, scope: DrawScope) {
    val width = scope.size.width
    val height = scope.size.height
    val outRadius = scope.size.minDimension / 2
    val inRadius = scope.size.minDimension / 2 - scope.size.minDimension / 10
    val centerPoint = Offset(width / 2, height / 2)
    // White gets a grey disk under its white fill, leaving a visible grey rim; other colours are
    // drawn directly.
    if (color == Color.White) {
        val outColor = Color(0xFFEAEAEA)
        if (isSelected) {
            scope.drawCircle(
                color = outColor,
                radius = outRadius,
                center = centerPoint
            )
            // For the 100 example, this ring covers radii 35 to 45, over a filled grey disk of 50.
            scope.drawCircle(
                color = Color(0xFFFFFFFF),
                radius = inRadius,
                center = centerPoint,
                style = Stroke(width = scope.size.minDimension / 10)
            )
            // Fills radius 30, leaving a grey band from 30 to 35 between the fill and the ring.
            scope.drawCircle(
                color = Color(0xFFFFFFFF),
                radius = inRadius - scope.size.minDimension / 10,
                center = centerPoint
            )
        } else {
            scope.drawCircle(
                color = outColor,
                radius = outRadius,
                center = centerPoint
            )
            // Radius 45 against 50 leaves a 5-unit grey outline on an unselected white swatch.
            scope.drawCircle(
                color = Color(0xFFFFFFFF),
                radius = outRadius - scope.size.minDimension / 20,
                center = centerPoint
            )
        }
    } else {
        scope.drawCircle(color = color, radius = outRadius, center = centerPoint)
        if (isSelected) {
            scope.drawCircle(
                color = Color(0xFFFFFFFF),
                radius = inRadius,
                center = centerPoint,
                style = Stroke(width = scope.size.minDimension / 10)
            )
        }
    }
}


@Composable
fun circleShape(modifier: Modifier, color: Color, isSelected: Boolean = false) {
    Canvas(
        modifier
    ) {
        drawCircles(color, isSelected, this)
    }
}
