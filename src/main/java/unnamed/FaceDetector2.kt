package unnamed

/**
 * Finds the faces in a texture of the given size; null leaves detection to the remodeling
 * filter's own renderer.
 */
fun interface FaceDetector2 {
    operator fun invoke(textureId: Int, width: Int, height: Int): List<FuFace>?
}
