/*
 * Wraps a read-only list of FaceWarpRenderFaceParam entries; data-class equality compares the
 * lists.
 */
package unnamed

data class FaceWarpRenderParam2(
    val faceParams: List<FaceWarpRenderFaceParam>
)
