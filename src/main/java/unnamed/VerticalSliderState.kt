package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Vertical slider state, the upright form of [BaseSlider] that `SliderKt2.VerticalSlider` draws and drags
 * along the y axis: the range start at the bottom, the end at the top, the active part of the track
 * below the thumb. Half a thumb (plus its outline) is kept free at each end, as in [BaseSlider].
 */
open class VerticalSliderState(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float,
    thumbWidth: Dp = 16.dp,
    trackHeight: Dp = 3.dp,
    thumbHeight: Dp = 2.5.dp,
) : BaseSlider(valueRange, value, step, thumbWidth, trackHeight, thumbHeight) {

    private fun insetPx(): Float = with(getDensity()) { (thumbWidth + strokeWidth).toPx() }

    /** Thumb centre for the current fraction, horizontally centred; fraction 1 is at the top. */
    override fun coerceOffset(size: Size): Offset {
        val inset = insetPx()
        return Offset(size.width / 2, size.height - inset / 2 - (size.height - inset) * fraction)
    }

    /** Position along the drag axis in pixels, downwards; onDrag works with differences of it. */
    override fun offsetToFraction(offset: Offset): Float = offset.y

    /** A drag downwards (positive delta) lowers the fraction. */
    override fun computeDragFraction(size: IntSize, dragDelta: Float): Float {
        val height = size.height - insetPx()
        if (height <= 0f) return fraction
        return (fraction - dragDelta / height).coerceIn(0f, 1f)
    }

    /** The active part, from the bottom tick up to the top one. */
    override fun drawTrackImpl(drawScope: DrawScope) {
        with(drawScope) {
            val inset = insetPx()
            val ticks = getTickFractions()
            val height = size.height - inset
            val widthPx = getTrackHeight().toPx()
            val bottom = size.height - inset / 2 - height * ticks[0]
            val top = size.height - inset / 2 - height * ticks[ticks.size - 1]
            drawRoundRect(
                getBrush(),
                Offset(size.width / 2 - widthPx / 2, top),
                Size(widthPx, bottom - top),
                CornerRadius(widthPx / 2)
            )
        }
    }

    /** The whole track behind the thumb. */
    override fun drawThumbImpl(drawScope: DrawScope) {
        with(drawScope) {
            val inset = insetPx()
            val widthPx = getTrackHeight().toPx()
            drawRoundRect(
                getTrackBrush(),
                Offset(size.width / 2 - widthPx / 2, inset / 2),
                Size(widthPx, size.height - inset),
                CornerRadius(widthPx / 2)
            )
        }
    }
}

/**
 * The Kotlin form of the compiled `VerticalSliderKt.java` (which stays out of the build): the state is
 * created once per composition slot, so later range or value arguments are ignored (no remember key).
 */
@Composable
fun rememberVerticalSliderState(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float,
): VerticalSliderState = remember { VerticalSliderState(valueRange, value, step) }
