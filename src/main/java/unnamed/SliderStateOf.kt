package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A rounded slider over [valueRange] that starts at [value] kept within [limit]; [padding] is the
 * width of its thumb, which is also what the slider keeps free at each end of the track.
 */
fun sliderStateOf(
    valueRange: ClosedFloatingPointRange<Float>,
    limit: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float = 0f,
    padding: Dp = 20.dp,
): RoundedRangeBar = RoundedRangeBar(valueRange, value.coerceIn(limit), step, thumbWidth = padding)
