package unnamed

import androidx.compose.runtime.Immutable

/**
 * A range of continuous float values with a separate [displayFrom]..[displayTo] portrayal and an optional [origin].
 */
@Immutable
data class FloatRangeParameter(
    val default: Float,
    val from: Float,
    val to: Float,
    val displayFrom: Float,
    val displayTo: Float,
    val origin: Float = Float.NaN
)
