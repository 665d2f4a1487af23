package unnamed

/**
 * Reads and writes the eleven strengths of a [BodyShapingConfig] by index, in their declared
 * order: 0 small head, 1 head-wrap face, 2 waist, 3 arm slim, 4 leg length, 5 leg slim,
 * 6 neck length, 7 swan neck, 8 neck width, 9 shoulder width, 10 abdomen slim.
 */
object ConfigFactory {

    /** The strength at [index]; 0 for an index outside 0..10. */
    fun strengthAt(config: BodyShapingConfig, index: Int): Float = when (index) {
        0 -> config.smallHeadStrength
        1 -> config.headWrapFaceStrength
        2 -> config.waistStrength
        3 -> config.armSlimStrength
        4 -> config.legLengthStrength
        5 -> config.legSlimStrength
        6 -> config.neckLengthStrength
        7 -> config.swanNeckStrength
        8 -> config.neckWidthStrength
        9 -> config.shoulderWidthStrength
        10 -> config.abdomenSlimStrength
        else -> 0f
    }

    /** Sets the strength at [index]; an index outside 0..10 changes nothing. */
    fun setStrength(config: BodyShapingConfig, index: Int, value: Float) {
        when (index) {
            0 -> config.smallHeadStrength = value
            1 -> config.headWrapFaceStrength = value
            2 -> config.waistStrength = value
            3 -> config.armSlimStrength = value
            4 -> config.legLengthStrength = value
            5 -> config.legSlimStrength = value
            6 -> config.neckLengthStrength = value
            7 -> config.swanNeckStrength = value
            8 -> config.neckWidthStrength = value
            9 -> config.shoulderWidthStrength = value
            10 -> config.abdomenSlimStrength = value
        }
    }

    /** Puts every value of [config] back to a new config's: enabled, no strength, default waist. */
    fun applyDefaults(config: BodyShapingConfig) {
        val defaults = BodyShapingConfig()
        config.enabled = defaults.enabled
        for (index in 0..10) setStrength(config, index, strengthAt(defaults, index))
        config.waistCenter = defaults.waistCenter
        config.waistHeight = defaults.waistHeight
        config.waistMaxDisplacement = defaults.waistMaxDisplacement
    }

    /** A copy of [config] with each strength held within -1..1. */
    fun normalize(config: BodyShapingConfig): BodyShapingConfig {
        val copy = config.copy()
        for (index in 0..10) setStrength(copy, index, strengthAt(copy, index).coerceIn(-1f, 1f))
        return copy
    }

    /** True when some strength of [config] is set (beyond 0.001 either way). */
    fun hasNonDefaultValue(config: BodyShapingConfig): Boolean = FaceGeometry.hasNonZeroParams(config)

    /** True when [config] changes the body: it is enabled and some strength is set. */
    fun isValid(config: BodyShapingConfig): Boolean = config.enabled && hasNonDefaultValue(config)
}
