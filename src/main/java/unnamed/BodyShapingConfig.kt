/*
 * Holds mutable body-reshaping settings: an on/off flag, eleven strength values that start at
 * zero, and three waist geometry values whose defaults come from the companion constants.
 */
package unnamed

data class BodyShapingConfig(
    var enabled: Boolean = true,
    var smallHeadStrength: Float = 0.0f,
    var headWrapFaceStrength: Float = 0.0f,
    var waistStrength: Float = 0.0f,
    var armSlimStrength: Float = 0.0f,
    var legLengthStrength: Float = 0.0f,
    var legSlimStrength: Float = 0.0f,
    var neckLengthStrength: Float = 0.0f,
    var swanNeckStrength: Float = 0.0f,
    var neckWidthStrength: Float = 0.0f,
    var shoulderWidthStrength: Float = 0.0f,
    var abdomenSlimStrength: Float = 0.0f,
    var waistCenter: Float = DEFAULT_WAIST_CENTER,
    var waistHeight: Float = DEFAULT_WAIST_HEIGHT,
    var waistMaxDisplacement: Float = DEFAULT_WAIST_MAX_DISPLACEMENT,
) {
    /**
     * Shared defaults for the waist fields, also readable elsewhere to restore a field's starting
     * value.
     */
    companion object {
        const val DEFAULT_WAIST_CENTER = 0.68f
        const val DEFAULT_WAIST_HEIGHT = 0.24f
        const val DEFAULT_WAIST_MAX_DISPLACEMENT = 0.26f
    }
}
