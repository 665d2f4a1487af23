/*
 * Pairs a face id with its list of parameter strengths.
 */
package unnamed

data class FaceWarpRenderFaceParam(
    val faceId: Int,
    val paramStrengths: List<ParamStrength>
)
