package unnamed

/**
 * Where a bubble's arrow sits along its edge: at the start, centre or end of the edge as the
 * alignment says, moved by the state's arrow offset (dp times [density]) and kept on the edge.
 */
object BubblePlacement {

    /** Left of the arrow on a top or bottom edge [containerWidth] wide. */
    @JvmStatic
    fun horizontalPosition(state: BubbleState, width: Float, containerWidth: Float, density: Float): Float {
        val offset = state.arrowOffsetX.value * density
        val position = when (state.alignment) {
            BubbleAlignment.TopLeft, BubbleAlignment.BottomLeft -> offset
            BubbleAlignment.TopRight, BubbleAlignment.BottomRight -> containerWidth - width - offset
            else -> (containerWidth - width) / 2f + offset
        }
        return position.coerceIn(0f, (containerWidth - width).coerceAtLeast(0f))
    }

    /** Top of the arrow on a left or right side [containerHeight] high. */
    @JvmStatic
    fun verticalPosition(state: BubbleState, height: Float, containerHeight: Float, density: Float): Float {
        val offset = state.arrowOffsetY.value * density
        val position = when (state.alignment) {
            BubbleAlignment.LeftTop, BubbleAlignment.RightTop -> offset
            BubbleAlignment.LeftBottom, BubbleAlignment.RightBottom -> containerHeight - height - offset
            else -> (containerHeight - height) / 2f + offset
        }
        return position.coerceIn(0f, (containerHeight - height).coerceAtLeast(0f))
    }
}
