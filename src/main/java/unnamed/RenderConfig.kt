/*
 * Immutable options for a body warp: the mesh spec, a cap on total displacement as a fraction of
 * the long side, a minimum triangle area ratio, a backoff iteration count and a field cache size.
 * The init block rejects out-of-range values during construction, so every instance holds bounded
 * values.
 */
package unnamed

data class RenderConfig(
    val meshSpec: BodyWarpMeshSpec = BodyWarpMeshSpec(),
    val maxTotalDisplacementFractionOfLongSide: Float = 0.18f,
    val minTriangleAreaRatio: Float = 0.10f,
    val maxTopologyBackoffIterations: Int = 18,
    val maxCachedFields: Int = 48,
) {
    init {
        // NaN fails both the finiteness test and the range test, so it is rejected here.
        require(
            maxTotalDisplacementFractionOfLongSide.isFinite() &&
                    maxTotalDisplacementFractionOfLongSide in 0f..1f
        ) { "maxTotalDisplacementFractionOfLongSide must be finite and within [0, 1]" }
        require(
            minTriangleAreaRatio.isFinite() &&
                    minTriangleAreaRatio in 0f..1f
        ) { "minTriangleAreaRatio must be finite and within [0, 1]" }
        // Both integer limits share the companion cap of 64, and zero is rejected.
        require(maxTopologyBackoffIterations in 1..MAX_TOPOLOGY_ITERATIONS) {
            "maxTopologyBackoffIterations must be within 1..64"
        }
        require(maxCachedFields in 1..MAX_CACHED_FIELDS) { "maxCachedFields must be within 1..64" }
    }

    /**
     * The output is labelled BodyWarpComposeOptions, not RenderConfig.
     */
    override fun toString(): String =
        "BodyWarpComposeOptions(meshSpec=" + meshSpec +
                ", maxTotalDisplacementFractionOfLongSide=" + maxTotalDisplacementFractionOfLongSide +
                ", minTriangleAreaRatio=" + minTriangleAreaRatio +
                ", maxTopologyBackoffIterations=" + maxTopologyBackoffIterations +
                ", maxCachedFields=" + maxCachedFields + ")"

    private companion object {
        const val MAX_TOPOLOGY_ITERATIONS = 64
        const val MAX_CACHED_FIELDS = 64
    }
}
