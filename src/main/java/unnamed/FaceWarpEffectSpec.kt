/*
 * Describes one face-warp effect by a non-blank name, a region and a strength mode. The mode sets
 * the allowed strength range and its preset levels, which are spaced by 25.
 */
package unnamed

/**
 * Single face-warp effect specification.
 */
data class FaceWarpEffectSpec(
    val effectName: String,
    val strengthMode: StrengthMode,
    val region: FaceRegion
) {
    init {
        require(effectName.isNotBlank()) { "effectName must not be blank" }
    }

    val strengthRange: IntRange
        get() = when (strengthMode) {
            StrengthMode.UNIPOLAR -> 0..100
            StrengthMode.BIPOLAR -> -100..100
        }

    val strengthLevels: List<Int>
        get() = when (strengthMode) {
            StrengthMode.UNIPOLAR -> listOf(0, 25, 50, 75, 100)
            StrengthMode.BIPOLAR -> listOf(-100, -75, -50, -25, 0, 25, 50, 75, 100)
        }

    /**
     * Out-of-range values move to the nearest end: 130 gives 100, and -130 gives -100 for BIPOLAR
     * or 0 for UNIPOLAR.
     */
    fun clampStrength(strength: Int): Int = strength.coerceIn(strengthRange)
}
