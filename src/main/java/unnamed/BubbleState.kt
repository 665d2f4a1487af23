/*
 * Describes a speech-bubble shape: corner radii, which side the arrow sits on, the arrow's shape,
 * offset and size, and whether to draw it. The alignment helpers sort alignments into corner
 * cases, where the arrow is on the left or right side, and edge cases, where it is on the top or
 * bottom edge. Besides its constructor values it carries mutable arrow bounds and an arrow
 * position, which drawing or layout code sets and later reads back.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Stable
data class BubbleState(
    val cornerRadius: ContentPadding = ContentPadding(
        topStart = 8.dp,
        topEnd = 8.dp,
        bottomStart = 8.dp,
        bottomEnd = 8.dp
    ),
    val alignment: BubbleAlignment = BubbleAlignment.None,
    val arrowShape: BubbleTriangle = BubbleTriangle.HalfTriangle,
    val arrowOffsetX: Dp = 0.dp,
    val arrowOffsetY: Dp = 0.dp,
    val arrowWidth: Dp = 14.dp,
    val arrowHeight: Dp = 14.dp,
    val drawArrow: Boolean = true
) {
    /**
     * A plain var, not Compose state, so setting it triggers no recomposition. Being declared in
     * the body, it is left out of equals, hashCode and copy.
     */
    private var arrowBounds: Rect = Rect.Zero
    /**
     * Snapshot state: composition that reads it recomposes when setPosition changes it. It holds
     * Offset.Unspecified until first set.
     */
    private val arrowPosition = mutableStateOf(Offset.Unspecified)

    /**
     * Left and right corners include the Top, Bottom and Center variants, while isTopCorner and
     * isBottomCorner leave Center out.
     */
    fun isLeftCorner(): Boolean =
        alignment == BubbleAlignment.LeftTop || alignment == BubbleAlignment.LeftBottom || alignment == BubbleAlignment.LeftCenter

    fun isRightCorner(): Boolean =
        alignment == BubbleAlignment.RightTop || alignment == BubbleAlignment.RightBottom || alignment == BubbleAlignment.RightCenter

    fun isTopCorner(): Boolean =
        alignment == BubbleAlignment.LeftTop || alignment == BubbleAlignment.RightTop

    fun isBottomCorner(): Boolean =
        alignment == BubbleAlignment.LeftBottom || alignment == BubbleAlignment.RightBottom

    /**
     * TopCenter and BottomCenter count as top or bottom edges, but as neither a left nor a right
     * edge.
     */
    fun isLeftEdge(): Boolean =
        alignment == BubbleAlignment.TopLeft || alignment == BubbleAlignment.BottomLeft

    fun isRightEdge(): Boolean =
        alignment == BubbleAlignment.TopRight || alignment == BubbleAlignment.BottomRight

    fun isTopEdge(): Boolean =
        alignment == BubbleAlignment.TopLeft || alignment == BubbleAlignment.TopRight || alignment == BubbleAlignment.TopCenter

    fun isBottomEdge(): Boolean =
        alignment == BubbleAlignment.BottomLeft || alignment == BubbleAlignment.BottomRight || alignment == BubbleAlignment.BottomCenter

    fun hasHorizontalEdge(): Boolean = isBottomEdge() || isTopEdge()

    fun hasSideCorner(): Boolean = isLeftCorner() || isRightCorner()

    fun setArrowBounds(bounds: Rect) {
        this.arrowBounds = bounds
    }

    fun getArrowBounds(): Rect = arrowBounds

    /** The arrow's size as plain dp numbers (the Java and layout callers multiply by density). */
    val arrowWidthDp: Float
        get() = arrowWidth.value
    val arrowHeightDp: Float
        get() = arrowHeight.value

    /**
     * These return whatever setArrowBounds stored last, and all are zero before the first call.
     */
    fun getArrowLeft(): Float = arrowBounds.left
    fun getArrowTop(): Float = arrowBounds.top
    fun getArrowRight(): Float = arrowBounds.right
    fun getArrowBottom(): Float = arrowBounds.bottom

    fun setPosition(offset: Offset) {
        arrowPosition.value = offset
    }

    fun getArrowPosition(): Offset = arrowPosition.value
}
