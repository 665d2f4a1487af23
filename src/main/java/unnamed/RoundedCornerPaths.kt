/*
 * Adds one rounded rectangle for a bubble body to a Compose Path. Each corner radius is the
 * state's corner value multiplied by rifle, where rifle is first capped at half the shorter side
 * of rect. When bubbleState.drawArrow is set, the two corners on the side that carries the arrow
 * are shrunk so they stop at the arrow's start and end coordinates, leaving a straight edge for
 * the arrow to join.
 */
package unnamed

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import kotlin.math.min

/**
 * 按气泡状态向路径添加圆角矩形；绘制箭头时，靠近箭头一侧的圆角不超过箭头位置
 */
fun addCornerRoundRect(
    path: Path,
    bubbleState: BubbleState,
    rect: Rect,
    rifle: Float
) {
    val alignment = bubbleState.alignment
    val corner = bubbleState.cornerRadius
    val width = rect.width
    val height = rect.height
    val left = rect.left
    val right = rect.right
    val top = rect.top
    val bottom = rect.bottom

    // The cap applies to rifle, not to the product: for an 80×40 rect and rifle 30, rifle becomes
    // 20, and a corner value of 1 gives a radius of 20.
    var topLeftCorner = corner.topStart.value * rifle.coerceAtMost(minOf(width, height) / 2)
    var topRightCorner = corner.topEnd.value * rifle.coerceAtMost(minOf(width, height) / 2)
    var bottomRightCorner = corner.bottomEnd.value * rifle.coerceAtMost(minOf(width, height) / 2)
    var bottomLeftCorner = corner.bottomStart.value * rifle.coerceAtMost(minOf(width, height) / 2)

    if (bubbleState.drawArrow) {
        val arrowTopY = bubbleState.getArrowTop()
        val arrowBottomY = bubbleState.getArrowBottom()
        val arrowLeftX = bubbleState.getArrowLeft()
        val arrowRightX = bubbleState.getArrowRight()
        when (alignment) {
            // For an arrow on a vertical edge, the top corner is limited to arrowTopY and the
            // bottom corner to the gap below arrowBottomY; for example, height 100 and
            // arrowBottomY 90 cap the bottom corner at 10.
            BubbleAlignment.LeftTop,
            BubbleAlignment.LeftCenter,
            BubbleAlignment.LeftBottom
            -> {
                topLeftCorner = min(arrowTopY, topLeftCorner)
                bottomLeftCorner = min(bottomLeftCorner, height - arrowBottomY)
            }

            BubbleAlignment.RightTop,
            BubbleAlignment.RightCenter,
            BubbleAlignment.RightBottom
            -> {
                topRightCorner = min(arrowTopY, topRightCorner)
                bottomRightCorner = min(bottomRightCorner, height - arrowBottomY)
            }

            // The same rule applies along a horizontal edge, measuring the arrow's x range against
            // width.
            BubbleAlignment.BottomLeft,
            BubbleAlignment.BottomCenter,
            BubbleAlignment.BottomRight
            -> {
                bottomLeftCorner = min(arrowLeftX, bottomLeftCorner)
                bottomRightCorner = min(bottomRightCorner, width - arrowRightX)
            }

            BubbleAlignment.TopLeft,
            BubbleAlignment.TopCenter,
            BubbleAlignment.TopRight
            -> {
                topLeftCorner = min(arrowLeftX, topLeftCorner)
                topRightCorner = min(topRightCorner, width - arrowRightX)
            }

            else -> {}
        }
    }

    // Each corner uses one radius for both axes, so every corner is circular.
    path.addRoundRect(
        RoundRect(
            Rect(left = left, top = top, right = right, bottom = bottom),
            topLeft = CornerRadius(topLeftCorner, topLeftCorner),
            topRight = CornerRadius(topRightCorner, topRightCorner),
            bottomRight = CornerRadius(bottomRightCorner, bottomRightCorner),
            bottomLeft = CornerRadius(bottomLeftCorner, bottomLeftCorner)
        )
    )
}
