/*
 * Derives the size and position of a scrollbar thumb from a Compose ScrollState and bundles them
 * into a ScrollbarSliderState. The thumb size sets the slider fraction, which is clamped to the
 * caller's range and then scales the scroll fraction. A drag flag and a velocity stay writable
 * through the returned holder.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Multiplies f by one minus the state value clamped to 0..1; for example, state 0.25 and f 0.5
 * give 0.5 × 0.75 = 0.375.
 */
fun computeFraction(state: State<Float>, f: Float): Float {
    return ((f * (1 - state.value).coerceIn(0f, 1f)) / 1f).toFloat()
}

fun scaledFraction(state: androidx.compose.runtime.State<Float>, f: Float): Float {
    return computeFraction(state, f)
}

@Composable
fun rememberScrollStateController(
    scrollState: ScrollState,
    thumbSize: Dp,
    minValue: Float,
    maxValue: Float,
    enabled: Boolean,
    scrollMode: ScrollConfig,
): ScrollbarSliderState {
    val localDensity = LocalDensity.current
    val animationScope = rememberCoroutineScope()

    // The derived states below are built once inside remember, so they read the parameters through
    // these holders to see the values from later recompositions.
    val thumbSizeState = rememberUpdatedState(thumbSize)
    val minValueState = rememberUpdatedState(minValue)
    val maxValueState = rememberUpdatedState(maxValue)
    val enabledState = rememberUpdatedState(enabled)
    val scrollModeState = rememberUpdatedState(scrollMode)

    val isExternallyActiveState = remember { mutableStateOf(false) }
    val sliderVelocityState = remember { mutableFloatStateOf(0f) }
    val totalScrollRangeState = remember {
        derivedStateOf {
            (with(localDensity) { scrollState.maxValue.toDp() }) + thumbSizeState.value
        }
    }

    // This is the thumb's share of the whole range: with maxValue 300 px at density 1 and a 100 dp
    // thumb, 100 / 400 gives 0.25, and an empty range yields 1.
    val totalSliderRangeState = remember {
        derivedStateOf {
            if (totalScrollRangeState.value != 0.dp) {
                (thumbSizeState.value / totalScrollRangeState.value).coerceIn(0f, 1f)
            } else {
                1f
            }
        }
    }

    val coercedSliderValueState = remember {
        derivedStateOf {
            // coerceIn throws IllegalArgumentException if minValue is greater than maxValue.
            totalSliderRangeState.value.coerceIn(minValueState.value, maxValueState.value)
        }
    }

    val scrollFractionState = remember {
        derivedStateOf {
            if (scrollState.maxValue == 0) {
                0f
            } else {
                // With value 150 of 300, the fraction 0.5 times 1 − 0.25 gives 0.375, so the
                // thumb's start reaches at most one minus its share.
                val fraction = scrollState.value.toFloat() / scrollState.maxValue
                scaledFraction(
                    state = coercedSliderValueState,
                    f = fraction
                )
            }
        }
    }

    val isCurrentlyActiveState = remember {
        derivedStateOf {
            // enabled alone keeps this true even when nothing is scrolling or being dragged.
            scrollState.isScrollInProgress || isExternallyActiveState.value || enabledState.value
        }
    }

    return remember {
        ScrollbarSliderState(
            sliderValueState = coercedSliderValueState,
            scrollProgressState = scrollFractionState,
            isScrollingState = isCurrentlyActiveState,
            isDraggingState = isExternallyActiveState,
            sliderDragVelocityState = sliderVelocityState,
            scrollModeState = scrollModeState,
            scrollState = scrollState,
            animationScope = animationScope
        )
    }
}
