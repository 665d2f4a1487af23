/*
 * Groups a lip style, its color and ten numeric tuning values into one immutable value that
 * callers read as a whole.
 */
package unnamed

/**
 * Visual configuration for lip styling; every parameter is range-checked on construction.
 */
internal data class LipStyleConfig(
    val style: LipStyle,
    val color: ColorSpec,
    val intensity: Float,
    val detailRetention: Float = 0.18f,
    val gradientExponent: Float = 0.50f,
    val highlightStrength: Float = 1f,
    val linerWidthScale: Float = 1f,
    val linerIntensity: Float = 1f,
    val linerPosition: Float = 0f,
    val featherScale: Float = 1f,
    val contourDepthBoost: Float = 0.15f,
    val fullnessStrength: Float = 0.30f,
) {
    /**
     * Since copy() also goes through the constructor, any copy with a changed value is checked
     * again; the first failing require throws IllegalArgumentException, and no object is created.
     */
    init {
        require(intensity in 0f..1f) { "intensity must be in [0, 1]" }
        require(detailRetention in 0f..1f) { "detailRetention must be in [0, 1]" }
        // Unlike most bounds here, the range for gradientExponent excludes 0; the default of 0.50
        // lies inside [0.35, 4.4].
        require(gradientExponent in 0.35f..4.4f) { "gradientExponent must be in [0.35, 4.4]" }
        require(highlightStrength in 0f..4f) { "highlightStrength must be in [0, 4]" }
        require(linerWidthScale in 0.50f..3.60f) { "linerWidthScale must be in [0.5, 3.6]" }
        require(linerIntensity in 0f..4f) { "linerIntensity must be in [0, 4]" }
        require(linerPosition in 0f..1f) { "linerPosition must be in [0, 1]" }
        require(featherScale in 0f..2f) { "featherScale must be in [0, 2]" }
        require(contourDepthBoost in 0f..1f) { "contourDepthBoost must be in [0, 1]" }
        require(fullnessStrength in 0f..1f) { "fullnessStrength must be in [0, 1]" }
    }
}
