/*
 * Immutable value holding two float ranges and an origin point for a slider.
 */
package unnamed

import androidx.compose.runtime.Immutable

@Immutable
data class FacialRemodelingSliderParam(
    val fromRange: ClosedFloatingPointRange<Float>,
    val toRange: ClosedFloatingPointRange<Float>,
    val origin: Float
)
