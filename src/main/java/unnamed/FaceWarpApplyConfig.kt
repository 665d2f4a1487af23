/*
 * Holds the tuning values for applying a face warp: mesh spacing and limits, influence falloff,
 * control-point weighting, edge pins, displacement caps and topology backoff. The init block
 * checks every field, so a bad value fails at construction and never reaches the warp code.
 */
package unnamed

data class FaceWarpApplyConfig(
    val meshStepPx: Int = 14,
    val maxMeshColumns: Int = 112,
    val maxMeshRows: Int = 112,
    val influenceRadiusFaceScale: Float = 0.22f,
    val falloffPower: Float = 2.5f,
    val controlHitRadiusPx: Float = 0.65f,
    val weightRegularizationPxSquared: Float = 0.25f,
    val minimumControlConfidence: Float = 0.10f,
    val fixedControlWeight: Float = 0.45f,
    val edgePinCountPerSide: Int = 8,
    val edgePinMarginFaceScale: Float = 0.14f,
    val maxDisplacementFaceScale: Float = 0.14f,
    val similarityBlend: Float = 0.90f,
    val minimumTriangleAreaRatio: Float = 0.08f,
    val topologyBackoffIterations: Int = 12,
) {
    /**
     * Each require throws IllegalArgumentException with its message, and the first failing check
     * stops construction.
     */
    init {
        require(meshStepPx >= 4) { "meshStepPx must be at least 4" }
        require(maxMeshColumns >= 2 && maxMeshRows >= 2) {
            "maximum mesh dimensions must be at least 2"
        }
        require(influenceRadiusFaceScale > 0f) { "influence radius must be positive" }
        require(falloffPower > 0f) { "falloffPower must be positive" }
        require(controlHitRadiusPx >= 0f) { "controlHitRadiusPx must be non-negative" }
        require(weightRegularizationPxSquared > 0f) { "weight regularization must be positive" }
        // These ranges include both ends, so 0 and 1 are allowed.
        require(minimumControlConfidence in 0f..1f) { "minimumControlConfidence must be in 0..1" }
        require(fixedControlWeight in 0f..1f) { "fixedControlWeight must be in 0..1" }
        // Zero is allowed here, unlike topologyBackoffIterations below, which needs at least 1.
        require(edgePinCountPerSide in 0..32) { "edgePinCountPerSide must be in 0..32" }
        require(edgePinMarginFaceScale >= 0f) { "edge pin margin must be non-negative" }
        require(maxDisplacementFaceScale > 0f) { "maximum displacement must be positive" }
        require(similarityBlend in 0f..1f) { "similarityBlend must be in 0..1" }
        require(minimumTriangleAreaRatio in 0f..1f) { "minimumTriangleAreaRatio must be in 0..1" }
        require(topologyBackoffIterations in 1..24) {
            "topologyBackoffIterations must be in 1..24"
        }
    }
}
