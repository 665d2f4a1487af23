/*
 * Binds a boolean beauty parameter between params and state, reporting it as fraction 1 or 0 and
 * turning a fraction back into on or off.
 */
package unnamed

import androidx.annotation.FloatRange

data class BooleanBinding(
    override val paramGetter: (FaceBeautyParams) -> Boolean,
    override val paramSetter: (FaceBeautyParams, Boolean) -> Unit,
    override val targetGetter: (FaceBeautyState) -> Boolean,
    override val targetSetter: (FaceBeautyState, Boolean) -> Unit,
    override val neutralValue: Boolean,
    override val type: Int
) : EffectSpec<Boolean>() {

    @FloatRange(from = 0.0, to = 1.0)
    override fun evaluate(p: FaceBeautyParams): Float = if (paramGetter(p)) 1f else 0f

    /**
     * Rounds at the midpoint, so 0.5 gives true and 0.49 gives false.
     */
    override fun applyFraction(p: FaceBeautyParams, @FloatRange(from = 0.0, to = 1.0) fraction: Float): Boolean =
        applyValue(p, fraction >= 0.5f)
}
