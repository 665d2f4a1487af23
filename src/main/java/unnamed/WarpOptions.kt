package unnamed

/**
 * Settings of the body-warp mesh: the grid spec, how many pose fields stay cached, the smallest
 * triangle area ratio a warped cell may keep and how many times a folding warp is scaled back, and
 * the largest displacement as a fraction of the longer image side.
 */
data class WarpOptions(
    val meshSpec: BodyWarpMeshSpec = BodyWarpMeshSpec(),
    val cacheLimit: Int = 8,
    val triangleAreaRatio: Float = 0.05f,
    val backoffLimit: Int = 8,
    val displacementFraction: Float = 0.1f,
) {
    /** The grid spec, under the name the mask renderer reads it by. */
    val meshSpecRef: BodyWarpMeshSpec
        get() = meshSpec
}
