/*
 * Draws a slider as a pill-shaped bar whose active part runs from the left edge to the value's
 * fraction, with the rest drawn in the track brush. BaseSlider holds the fraction, brushes and
 * density. This class maps the fraction to the thumb's centre, turns horizontal drags into a new
 * fraction and draws the two segments.
 */
package unnamed

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

open class RoundedRangeBar(
    range: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float,
    thumbWidth: Dp = 20.dp,
    trackHeight: Dp = 3.dp,
    thumbHeight: Dp = 4.dp,
    enabled: Boolean = true,
) : BaseSlider(
    range,
    value,
    step,
    thumbWidth,
    trackHeight,
    thumbHeight,
    enabled,
) {
    override fun coerceOffset(size: Size): Offset {
        val inset = with(getDensity()) { (thumbWidth + strokeWidth).toPx() }
        // Half the inset is kept free on each side: width 200px, inset 30px and fraction 0.5 give
        // x = 15 + 170 × 0.5 = 100.
        val x = inset / 2 + (size.width - inset) * fraction
        return Offset(x, size.height / 2)
    }

    /**
     * At fraction 0 no drag is started.
     */
    override fun isStartDrag(): Boolean = fraction > 0f

    override fun computeDragFraction(size: IntSize, dragAmount: Float): Float {
        val padding = with(getDensity()) { (thumbWidth + strokeWidth).toPx() }
        // A drag across the usable width moves the full range: width 200, padding 30 and a 17px
        // drag add 0.1, and the result is then clamped to 0..1.
        val fraction = fraction + dragAmount / (size.width - padding)
        return fraction.coerceIn(0f, 1f)
    }

    override fun drawTrackImpl(drawScope: DrawScope) = with(drawScope) {
        val fractions = getTickFractions()
        val trackEnd = fractions[1] * size.width
        val trackStart = fractions[0] * size.width
        val thumbHeightPx = getThumbHeight().toPx()
        // The active part uses the main brush, with corners of half the bar height.
        drawRoundRect(
            getBrush(),
            Offset(trackStart, size.height / 2 - thumbHeightPx / 2),
            Size(trackEnd - trackStart, thumbHeightPx),
            CornerRadius(thumbHeightPx / 2)
        )
    }

    override fun drawThumbImpl(drawScope: DrawScope) = with(drawScope) {
        val fractions = getTickFractions()
        val trackStart = fractions[1] * size.width
        val thumbHeightPx = getThumbHeight().toPx()

        // The rest of the bar, from the value to the right edge, is skipped when the value is at
        // the end.
        if (trackStart < size.width) {
            drawRoundRect(
                getTrackBrush(),
                Offset(trackStart, size.height / 2 - thumbHeightPx / 2),
                Size(size.width - trackStart, thumbHeightPx),
                CornerRadius(thumbHeightPx / 2)
            )
        }
        val thumbStart = fractions[0] * size.width
        // With this class's getTickFractions the start is always 0, so this segment is drawn only
        // if a subclass changes activeFractions.
        if (thumbStart > 0) {
            drawRoundRect(
                getTrackBrush(),
                Offset(0f, size.height / 2 - thumbHeightPx / 2),
                Size(thumbStart, thumbHeightPx),
                CornerRadius(thumbHeightPx / 2)
            )
        }
    }

    // The active part of the track always starts at the left edge.
    override fun getTickFractions(): FloatArray = floatArrayOf(0f, fraction)
}
