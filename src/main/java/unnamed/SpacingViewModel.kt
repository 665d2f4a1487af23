/*
 * Slider bar that shows its float value as an integer in valueRange2 and also acts as a (Float) ->
 * String formatter through invoke. indexForValue drives the label, haptics at either end and the
 * track color.
 */
package unnamed

import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

class SpacingViewModel(
    range: ClosedFloatingPointRange<Float>,
    initialValue: Float = rangeMidpoint(range),
    stepSize: Float = 0f,
    val valueRange2: IntRange = IntRange(0, 100),
) : RoundedRangeBar(range, initialValue, stepSize, 16.dp, 5.dp, 2.5.dp), (Float) -> String {

    fun formatValue(value: Float) = indexForValue(value).toString()

    // Maps a slider value onto the integer range valueRange2.
    private fun indexForValue(value: Float): Int {
        // Scales the offset from the range start by the valueRange2 span divided by
        // rangeLength(valueRange), rounds to the nearest integer, then adds valueRange2.first.
        return (((value - valueRange.start) * (valueRange2.last - valueRange2.first)) / rangeLength(valueRange)).roundToInt() + valueRange2.first
    }

    override fun performBoundaryFeedback(
        previousValue: Float,
        newValue: Float,
        focused: Boolean
    ) {
        // Only a focused bar vibrates, and only when the value changed and lands on the first or
        // last index.
        if (!focused)
            return

        //边界反馈
        if (previousValue != newValue) {
            val index = indexForValue(newValue)
            when (index) {
                valueRange2.first, valueRange2.last -> Haptics.vibrate(100L)
                else -> return
            }
        }
    }

    // Index 0 shows the inactive color, every other index the active one.
    override fun updateTrackColor(previousValue: Float, newValue: Float) {
        trackColorState.value = if (indexForValue(newValue) == 0) inactiveTrackColor else activeTrackColor
    }

    override fun invoke(p1: Float): String {
        return formatValue(p1)
    }
}
