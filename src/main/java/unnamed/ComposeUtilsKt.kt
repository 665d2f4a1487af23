/*
 * Numeric helpers for interpolating floats and colors, clamping floats and ints, and keeping a
 * function across recompositions.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kotlin.math.max
import kotlin.math.min

/**
 * The fraction is not clamped, so 1.5 between 0 and 10 gives 15.
 */
fun lerp(
    fraction: Float,
    start: Float,
    stop: Float
): Float = if ((start == stop)) start else fraction * (stop - start) + start

fun lerpColor(
    fraction: Float,
    start: Color,
    stop: Color
): Color = Color(
    red = lerp(fraction, start.red, stop.red),
    green = lerp(fraction, start.green, stop.green),
    blue = lerp(fraction, start.blue, stop.blue),
    alpha = lerp(fraction, start.alpha, stop.alpha)
)

/**
 * If lower exceeds upper, lower wins: clampFloat(5f, 3f, 2f) gives 5f.
 */
fun clampFloat(
    lower: Float,
    value: Float,
    upper: Float
): Float = max(lower, min(value, upper))

fun clampInt(
    lower: Int,
    value: Int,
    upper: Int
): Int = max(lower, min(value, upper))

/**
 * remember has no keys, so any different function passed on later recompositions is ignored.
 */
@Composable
fun <T : Function<*>> rememberFunction(function: T): T = remember { function }
