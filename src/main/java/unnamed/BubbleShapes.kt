package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape

/**
 * The outline of a bubble: a rounded body beside its arrow. The arrow's bounds are the ones the
 * bubble layout stored on the state when it was measured.
 */
object BubbleShapes {

    fun createShape(state: BubbleState, density: Float): Shape = GenericShape { size, _ ->
        val body = RoundRectPaths.computeClipRect(state, size.width.toInt(), size.height.toInt(), density)
        addCornerRoundRect(this, state, body, density)
        if (state.drawArrow && state.alignment != BubbleAlignment.None) {
            addArrow(this, state)
        }
    }

    /** A triangle whose base lies on the body's edge and whose tip points away from the body. */
    private fun addArrow(path: Path, state: BubbleState) {
        val bounds = state.getArrowBounds()
        if (bounds.isEmpty) return
        val tip = computePosition(
            state.alignment, state.arrowShape,
            bounds.left, bounds.top, bounds.right, bounds.bottom, bounds.width, bounds.height
        )
        when {
            state.isTopEdge() -> {
                path.moveTo(bounds.left, bounds.bottom)
                path.lineTo(bounds.right, bounds.bottom)
            }
            state.isBottomEdge() -> {
                path.moveTo(bounds.left, bounds.top)
                path.lineTo(bounds.right, bounds.top)
            }
            state.isLeftCorner() -> {
                path.moveTo(bounds.right, bounds.top)
                path.lineTo(bounds.right, bounds.bottom)
            }
            else -> {
                path.moveTo(bounds.left, bounds.top)
                path.lineTo(bounds.left, bounds.bottom)
            }
        }
        path.lineTo(tip.x, tip.y)
        path.close()
    }

    /**
     * The arrow's tip inside its bounds: at the middle of the outer side for a full triangle, at
     * the start of that side for a half one.
     */
    fun computePosition(
        alignment: BubbleAlignment,
        shape: BubbleTriangle,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        width: Float,
        height: Float,
    ): Offset {
        val full = shape == BubbleTriangle.FullTriangle
        val alongX = if (full) left + width / 2f else left
        val alongY = if (full) top + height / 2f else top
        return when (alignment) {
            BubbleAlignment.TopLeft, BubbleAlignment.TopCenter, BubbleAlignment.TopRight -> Offset(alongX, top)
            BubbleAlignment.BottomLeft, BubbleAlignment.BottomCenter, BubbleAlignment.BottomRight -> Offset(alongX, bottom)
            BubbleAlignment.LeftTop, BubbleAlignment.LeftCenter, BubbleAlignment.LeftBottom -> Offset(left, alongY)
            BubbleAlignment.RightTop, BubbleAlignment.RightCenter, BubbleAlignment.RightBottom -> Offset(right, alongY)
            BubbleAlignment.None -> Offset.Unspecified
        }
    }
}
