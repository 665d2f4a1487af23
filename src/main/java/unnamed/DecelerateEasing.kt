/*
 * Ease-out curve 1-(1-t)^(2·factor); factor 1 uses the squared form directly, so t=0.5 gives 0.75.
 */
package unnamed

import kotlin.math.pow

class DecelerateEasing(val factor: Float = 1f) : EasingCurve {


    override fun getInterpolation(input: Float): Float {
        return if (factor == 1.0f) {
            1.0f - (1.0f - input) * (1.0f - input)
        } else {
            (1.0f - (1.0f - input).toDouble().pow((2.0f * factor).toDouble())).toFloat()
        }
    }
}
