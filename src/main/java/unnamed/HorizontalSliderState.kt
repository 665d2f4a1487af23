package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The Kotlin form of the compiled `HorizontalSliderStateKt.java` (which stays out of the build):
 * the bar is created once per composition slot, so later valueRange, valueNumbers or barHeight
 * values are ignored because no key is passed to remember.
 */
@Composable
fun rememberHorizontalSliderState(
    valueRange: ClosedFloatingPointRange<Float>,
    valueNumbers: Float,
    barHeight: Float,
): RoundedRangeBar = remember { RoundedRangeBar(valueRange, valueNumbers, barHeight) }
