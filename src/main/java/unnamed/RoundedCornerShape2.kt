/*
 * Builds a Compose Shape whose top-left edge is a half ellipse radiusY wide and twice radiusX
 * tall, followed by a straight top edge at radiusX and square lower corners. The outline is cached
 * and reused while the size and both radii in pixels stay the same.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

@Stable
class RoundedCornerShape2(
    private val cornerRadiusX: Dp,
    private val cornerRadiusY: Dp,
) : Shape {

    /**
     * Reused only when size and both pixel radii match the last call; layoutDirection plays no
     * part.
     */
    private var cachedOutline: Outline? = null
    private var lastSize: Size = Size.Zero
    private var lastRadiusXPx: Float = 0f
    private var lastRadiusYPx: Float = 0f

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val outline = cachedOutline
        if (size == lastSize && outline != null) {
            val radiusXPx = with(density) { cornerRadiusX.toPx() }
            val radiusYPx = with(density) { cornerRadiusY.toPx() }
            if (radiusXPx == lastRadiusXPx && radiusYPx == lastRadiusYPx) {
                return outline
            }
        }

        val radiusXPx = with(density) { cornerRadiusX.toPx() }
        val radiusYPx = with(density) { cornerRadiusY.toPx() }

        lastSize = size
        lastRadiusXPx = radiusXPx
        lastRadiusYPx = radiusYPx

        // Example: radiusX 8px and radiusY 24px on a 200x100 size give an arc in the box 0..24 by
        // 0..16 from (0,8) over (12,0) to (24,8), then lines to (200,8), (200,100), (0,100) and
        // back.
        val path = Path().apply {
            moveTo(0f, radiusXPx)
            arcTo(
                rect = Rect(0f, 0f, radiusYPx, radiusXPx * 2),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 180f,
                forceMoveTo = false
            )
            lineTo(size.width, radiusXPx)
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            close()
        }
        return Outline.Generic(path).also {
            cachedOutline = it
        }
    }
}
