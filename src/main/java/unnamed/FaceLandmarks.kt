/*
 * Stores defensive copies of one face's interleaved coordinate arrays and derives the point count,
 * the density flag and the bounds from them.
 */
package unnamed

class FaceLandmarks @JvmOverloads constructor(
    val faceIndex: Int,
    landmarks: FloatArray,
    extraLandmarks: FloatArray? = null
) {
    val landmarks: FloatArray = landmarks.clone()

    val extraLandmarks: FloatArray? = extraLandmarks?.clone()

    /**
     * An odd trailing value is dropped, so 5 floats give 2 points.
     */
    val pointCount: Int = landmarks.size / 2

    val isDense: Boolean = pointCount >= 468

    val meshInfo: BoundsRect = BoundsRect.fromPoints(this.landmarks)
}
