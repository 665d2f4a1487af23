package unnamed

/**
 * Checks on a pose landmark array: 33 MediaPipe pose points as x,y pairs (66 floats, normalized
 * 0..1). An absent point reads as -1, the value FaceGeometry.getCoord returns.
 */
object PoseChecks {
    private const val POINT_COUNT = 33
    private const val LEFT_SHOULDER = 11
    private const val RIGHT_SHOULDER = 12
    private const val LEFT_HIP = 23
    private const val RIGHT_HIP = 24

    /** Every point absent. */
    fun defaultLandmarks(): FloatArray = FloatArray(POINT_COUNT * 2) { -1f }

    fun xAt(coords: FloatArray, index: Int): Float = coordAt(coords, index * 2)

    fun yAt(coords: FloatArray, index: Int): Float = coordAt(coords, index * 2 + 1)

    // Offsets outside the array read as absent, as in FaceGeometry.getCoord.
    private fun coordAt(coords: FloatArray, offset: Int): Float =
        if (offset >= 0 && offset < coords.size) coords[offset] else -1f

    /** The point lies in the frame, with the same 0.1 margin as FaceGeometry.isInRange. */
    fun isPresent(coords: FloatArray, index: Int): Boolean {
        val x = xAt(coords, index)
        val y = yAt(coords, index)
        return x >= -0.1f && y >= -0.1f && x <= 1.1f && y <= 1.1f
    }

    private fun presentCount(coords: FloatArray): Int = (0 until POINT_COUNT).count { isPresent(coords, it) }

    /** Long enough to hold all 33 points. */
    fun isValid(coords: FloatArray): Boolean = coords.size >= POINT_COUNT * 2

    fun isComplete(coords: FloatArray): Boolean = isValid(coords) && presentCount(coords) == POINT_COUNT

    fun isEmpty(coords: FloatArray): Boolean = presentCount(coords) == 0

    /** Some points are present and some are not. */
    fun isOccluded(coords: FloatArray): Boolean = presentCount(coords) in 1 until POINT_COUNT

    /** At least three face points (0..10) are present, the minimum for a face box. */
    fun isTracked(coords: FloatArray): Boolean = (0..10).count { isPresent(coords, it) } >= 3

    /** Every value is either absent (-1) or inside 0..1. */
    fun isNormalized(coords: FloatArray): Boolean = coords.all { it == -1f || it in 0f..1f }

    /** The left shoulder lies left of the right shoulder in the image, as in a mirrored view. */
    fun isMirrored(coords: FloatArray): Boolean =
        isPresent(coords, LEFT_SHOULDER) && isPresent(coords, RIGHT_SHOULDER) &&
            xAt(coords, LEFT_SHOULDER) < xAt(coords, RIGHT_SHOULDER)

    /** The shoulders lie below the hips, i.e. the body is upside down. */
    fun isFlipped(coords: FloatArray): Boolean {
        val points = intArrayOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP)
        if (points.any { !isPresent(coords, it) }) return false
        val shoulderY = (yAt(coords, LEFT_SHOULDER) + yAt(coords, RIGHT_SHOULDER)) / 2f
        val hipY = (yAt(coords, LEFT_HIP) + yAt(coords, RIGHT_HIP)) / 2f
        return shoulderY > hipY
    }
}
