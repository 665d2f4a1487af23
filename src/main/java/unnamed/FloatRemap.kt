package unnamed

import androidx.compose.ui.util.lerp

/**
 * A [FloatEvaluator] that linearly maps a float from one range to another.
 *
 * @property inStart start of the input range.
 * @property inEnd end of the input range.
 * @property outStart start of the output range.
 * @property outEnd end of the output range.
 */
class FloatRemap(
    val inStart: Float,
    val inEnd: Float,
    val outStart: Float = 0f,
    val outEnd: Float = 100f
) : FloatEvaluator {

    /**
     * Maps initial from the output range back into the input range; with 0..10 and 0..100, 50
     * gives 5.
     */
    override fun evaluate(fraction: Int, initial: Float): Float {
        return lerp(inStart, inEnd, (initial - outStart) / (outEnd - outStart))
    }

    /**
     * Reverse of evaluate: with 0..10 and 0..100, 5 gives 50.
     */
    override fun evaluateDelta(direction: Int, value: Float): Float {
        return lerp(outStart, outEnd, (value - inStart) / (inEnd - inStart))
    }
}
