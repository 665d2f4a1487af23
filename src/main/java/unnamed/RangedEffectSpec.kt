package unnamed

import androidx.annotation.FloatRange

/**
 * A Double effect bounded by [min]..[max]; fractions map linearly onto that range.
 */
data class RangedEffectSpec(
    val reader: (FaceBeautyParams) -> Double,
    val writer: (FaceBeautyParams, Double) -> Unit,
    val stateReader: (FaceBeautyState) -> Double,
    val stateWriter: (FaceBeautyState, Double) -> Unit,
    override val neutralValue: Double,
    override val type: Int,
    val min: Double,
    val max: Double
) : EffectSpec<Double>() {
    override val paramGetter: (FaceBeautyParams) -> Double get() = reader
    override val paramSetter: (FaceBeautyParams, Double) -> Unit get() = writer
    override val targetGetter: (FaceBeautyState) -> Double get() = stateReader
    override val targetSetter: (FaceBeautyState, Double) -> Unit get() = stateWriter

    @FloatRange(from = 0.0, to = 1.0)
    override fun evaluate(p: FaceBeautyParams): Float = ((reader(p) - min) / (max - min)).toFloat()

    override fun applyFraction(p: FaceBeautyParams, @FloatRange(from = 0.0, to = 1.0) fraction: Float): Boolean =
        applyValue(p, (min + fraction * (max - min)).coerceIn(min, max))
}
