package unnamed

/**
 * One face's landmarks as flat x,y pairs, with the packed key (see [FaceKey]) that tells faces
 * apart.
 */
interface LandmarkHolder {
    val landmarks: FloatArray

    fun packedRange(): Long

    val faceKey: Long
        get() = packedRange()

    /** Number of floats, two per point. */
    val size: Int
        get() = landmarks.size
}
