package unnamed

class LandmarkData private constructor(
    override val landmarks: FloatArray,
    private val indexRange: Long
) : LandmarkHolder {

    constructor(
        landmarks: FloatArray,
        start: Int,
        end: Int = 0
    ) : this(landmarks, packOffset(start, end))

    override fun packedRange(): Long {
        return indexRange
    }


    /**
     * Copy whose end index is advanced by one; Int.MIN_VALUE is kept and
     * Int.MAX_VALUE becomes Int.MIN_VALUE + 1.
     */
    fun tailSlice(): LandmarkData {
        val start = FaceKey.unpackX(packedRange())
        val end = FaceKey.unpackY(packedRange())
        val nextEnd = when (end) {
            Int.MIN_VALUE -> end
            Int.MAX_VALUE -> Int.MIN_VALUE + 1
            else -> {
                end + 1
            }
        }
        // The new instance shares the same landmarks array.
        return LandmarkData(landmarks, packOffset(start, nextEnd))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LandmarkData) return false
        // The key alone decides equality unless a coordinate of this key is flagged invalid; then
        // landmark contents are compared.
        if (!FaceKey.isSameKey(packedRange(), other.packedRange())) return false
        if (FaceKey.isInvalidY(packedRange()) || FaceKey.isInvalidX(packedRange())) {
            return landmarks.contentEquals(other.landmarks)
        }
        return true
    }

    override fun hashCode(): Int {
        var result = FaceKey.hashCodeImpl(packedRange())
        // Mirrors equals, so objects equal by content also hash alike.
        if (FaceKey.isInvalidY(packedRange()) || FaceKey.isInvalidX(packedRange())) {
            result = 31 * result + (landmarks.contentHashCode())
        }
        return result
    }
}
