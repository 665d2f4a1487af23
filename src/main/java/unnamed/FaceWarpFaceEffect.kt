/*
 * Pairs a landmark holder with a sequence of strength data pairs as one value.
 */
package unnamed

data class FaceWarpFaceEffect(
    val faceLandmarks: LandmarkHolder,
    val mappings: Sequence<StrengthDataPair>
)
