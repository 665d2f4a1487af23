/*
 * Holds a source size, per-face effects and an apply config; toString labels it
 * InternalFaceWarpRenderParam.
 */
package unnamed

data class FaceWarpRenderParam(
    val sourceWidth: Int,
    val sourceHeight: Int,
    val faceEffects: List<FaceWarpFaceEffect>,
    val config: FaceWarpApplyConfig,
) {
    override fun toString(): String {
        return "InternalFaceWarpRenderParam(sourceWidth=$sourceWidth, sourceHeight=$sourceHeight, faceEffects=$faceEffects, config=$config)"
    }
}
