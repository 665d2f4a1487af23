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
        val start = FaceKey(packedRange()).unpackX()
        val end = FaceKey(packedRange()).unpackY()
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
        if (packedRange() != other.packedRange()) return false
        if (!FaceKey(packedRange()).isValid()) {
            return landmarks.contentEquals(other.landmarks)
        }
        return true
    }

    override fun hashCode(): Int {
        var result = packedRange().hashCode()
        // Mirrors equals, so objects equal by content also hash alike.
        if (!FaceKey(packedRange()).isValid()) {
            result = 31 * result + (landmarks.contentHashCode())
        }
        return result
    }
}

/** Packs [x] into the high and [y] into the low 32 bits, as [FaceKey] reads them. */
fun packOffset(x: Int, y: Int): Long = (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)
