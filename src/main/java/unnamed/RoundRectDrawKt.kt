/*
 * Draws text chips over a split preview. drawPreviewOverlay reads paddings, stroke width and the
 * split position from DefinitionPreviewState and computes one vertical position, clamped to the
 * canvas. It then draws the left chip, the right chip, or both, with each one clipped to its side
 * of splitX. drawTextLabel sizes each chip from its text layout plus chip padding, fills and
 * strokes its rounded background, then paints the text inside the padding.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ralbenex.photorecover.definition.ui.preview.DefinitionPreviewState

//region preview
/** 先填充，再描边 */
fun DrawScope.drawRoundRectFillAndStroke(
    fillColor: Color,
    strokeColor: Color,
    topLeft: Offset = Offset.Zero,
    size:Size = this.size,
    cornerRadius: CornerRadius = CornerRadius.Zero,
    stroke: Stroke,
    @FloatRange(from = 0.0, to = 1.0) alpha: Float = 1.0f,
    colorFilter: ColorFilter? = null,
    blendMode: BlendMode = DrawScope.DefaultBlendMode,
) {
    // The fill is drawn first so that the stroke lands on top and is not covered. Both passes
    // share the same alpha, color filter and blend mode.
    drawRoundRect(fillColor, topLeft, size, cornerRadius, Fill, alpha, colorFilter, blendMode)
    drawRoundRect(strokeColor, topLeft, size, cornerRadius, stroke, alpha, colorFilter, blendMode)

}

internal fun DrawScope.drawPreviewOverlay(
    state: DefinitionPreviewState,
    offset: IntOffset,
    leftLayout: TextLayoutResult,
    rightLayout: TextLayoutResult,
) {
    val overlayLeft = state.getOverlayPadding().calculateLeftPadding(layoutDirection).toPx()
    val overlayTop = state.getOverlayPadding().calculateTopPadding().toPx()
    val overlayRight = state.getOverlayPadding().calculateRightPadding(layoutDirection).toPx()

    val chipLeft = state.getChipPadding().calculateLeftPadding(layoutDirection).toPx()
    val chipTop = state.getChipPadding().calculateTopPadding().toPx()
    val chipRight = state.getChipPadding().calculateRightPadding(layoutDirection).toPx()
    val chipBottom = state.getChipPadding().calculateBottomPadding().toPx()

    // A negative offset.y is clamped to overlayTop: with overlayTop 16, an offset.y of −30 gives
    // 16, and an offset.y of 40 gives 56.
    val safeTop = Math.max(overlayTop, offset.y + overlayTop)
    // This is the lowest top at which the taller of the two chips (text height plus top and bottom
    // chip padding) still ends at the canvas bottom.
    val maxTop =
        size.height - Math.max(leftLayout.size.height, rightLayout.size.height) - chipBottom - chipTop
    // If safeTop exceeds maxTop, maxTop wins. For example, with height 800, text 40 and chip
    // padding 8 + 8, maxTop is 744, so a safeTop of 760 becomes 744. On a very short canvas, this
    // can place the label above overlayTop.
    val labelTop = Math.min(safeTop, maxTop)
    val stroke = Stroke(width = state.getStrokeWidth().toPx())
    val radius = CornerRadius(20.dp.toPx())
    // splitX is compared against size.width in pixels, so it is treated as the divider's x
    // coordinate.
    val splitX = state.getScaledWidth()

    when {
        // When the divider is at or past the right edge, only the left chip is drawn, unclipped.
        splitX >= size.width -> {
            // 全部为左侧画面
            drawTextLabel(
                state,
                leftLayout,
                Offset(overlayLeft, labelTop),
                chipLeft,
                chipTop,
                chipRight,
                chipBottom,
                radius,
                stroke
            )
        }

        // When the divider is at or before the left edge, only the right chip is drawn.
        splitX <= 0f -> {
            // 全部为右侧画面
            drawTextLabel(
                state,
                rightLayout,
                Offset(size.width - rightLayout.size.width - overlayRight - chipLeft - chipRight, labelTop),
                chipLeft,
                chipTop,
                chipRight,
                chipBottom,
                radius,
                stroke
            )
        }

        else -> {
            // 左侧可见区域
            withTransform({ clipRect(0f, 0f, splitX, size.height) }) {
                // The left chip is clipped to x < splitX, so a chip crossing the divider is cut
                // off there.
                drawTextLabel(
                    state,
                    leftLayout,
                    Offset(overlayLeft, labelTop),
                    chipLeft,
                    chipTop,
                    chipRight,
                    chipBottom,
                    radius,
                    stroke
                )
            }
            // 右侧可见区域
            withTransform({ clipRect(splitX, 0f, size.width, size.height) }) {
                // The right chip is clipped to x ≥ splitX, the mirror of the left clip, so the two
                // chips never overlap across the divider.
                drawTextLabel(
                    state,
                    rightLayout,
                    Offset(size.width - rightLayout.size.width - overlayRight - chipLeft - chipRight, labelTop),
                    chipLeft,
                    chipTop,
                    chipRight,
                    chipBottom,
                    radius,
                    stroke
                )
            }
        }
    }
}

/**
 * Draws one chip with its top-left corner at topLeft, using the state's shadow color as the fill
 * and its highlight color as the stroke.
 */
fun DrawScope.drawTextLabel(
    state: DefinitionPreviewState,
    layout: TextLayoutResult,
    topLeft: Offset,
    chipLeft: Float,
    chipTop: Float,
    chipRight: Float,
    chipBottom: Float,
    radius: CornerRadius,
    stroke: Stroke
) {
    val backgroundColor = state.getShadowColor()
    val strokeColor = state.getHighlightColor()
    // The chip is the text size plus padding: text of 100×30 with padding 12, 6, 12, 6 gives a
    // chip of 124×42.
    val chipWidth = layout.size.width + chipLeft + chipRight
    val chipHeight = layout.size.height + chipTop + chipBottom
    drawRoundRectFillAndStroke(
        backgroundColor,
        strokeColor,
        topLeft = Offset(topLeft.x, topLeft.y),
        size = Size(chipWidth, chipHeight),
        cornerRadius = radius,
        stroke = stroke
    )

    drawIntoCanvas { canvas ->
        canvas.save()
        // The translation starts the text inside the chip's left and top padding. The save and
        // restore pair keeps this translation from affecting later drawing on the shared canvas.
        canvas.translate(topLeft.x + chipLeft, topLeft.y + chipTop)
        // The text is painted with the color from the chip text style, which is passed explicitly
        // to paint.
        layout.multiParagraph.paint(canvas, state.getChipTextStyle().color)
        canvas.restore()
    }
}
//endregion
