/*
 * Builds a BubbleState from plain values, copying one corner radius to all four corners and
 * reading the float arrow offsets as dp.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The offsets stay in dp on the state, and BubblePlacement multiplies them by density when it
 * positions the arrow.
 */
object BubbleShapeFactory {

    /** A bubble with the same [cornerRadius] on every corner and its arrow at [alignment]. */
    fun create(
        cornerRadius: Dp,
        alignment: BubbleAlignment,
        arrowShape: BubbleTriangle,
        arrowOffsetX: Float,
        arrowOffsetY: Float,
        arrowWidth: Dp,
        arrowHeight: Dp,
    ): BubbleState = BubbleState(
        cornerRadius = ContentPadding(cornerRadius, cornerRadius, cornerRadius, cornerRadius),
        alignment = alignment,
        arrowShape = arrowShape,
        arrowOffsetX = arrowOffsetX.dp,
        arrowOffsetY = arrowOffsetY.dp,
        arrowWidth = arrowWidth,
        arrowHeight = arrowHeight,
    )
}
