package unnamed

/**
 * Result of one refinement pass of the pyramid synthesis: how many pixels were rebuilt, how many
 * of them moved by more than the outlier threshold, and the error measures.
 */
data class SynthesisStats(
    var outlierCount: Int = 0,
    var pixelCount: Int = 0,
    var meanError: Double = 0.0,
    var outlierErrorSum: Double = 0.0,
)
