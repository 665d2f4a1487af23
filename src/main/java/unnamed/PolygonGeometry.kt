package unnamed

/** A point in double precision, for the polygon searches of PolygonUtils. */
data class PointD(val x: Double, val y: Double)

/** A rectangle in double precision, left/top inclusive like RectF. */
data class RectD(val left: Double, val top: Double, val right: Double, val bottom: Double)

/** The half plane a·x + b·y ≤ c. */
data class HalfPlane(val a: Double, val b: Double, val c: Double)

/**
 * A width-to-height proportion packed in a Long: the width's float bits in the high 32 bits, the
 * height's in the low 32.
 */
object ProportionUtils {
    @JvmStatic
    fun of(width: Float, height: Float): Long =
        (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xFFFFFFFFL)

    @JvmStatic
    fun width(proportion: Long): Float = Float.fromBits((proportion shr 32).toInt())

    @JvmStatic
    fun height(proportion: Long): Float = Float.fromBits((proportion and 0xFFFFFFFFL).toInt())

    /** Both sides positive and finite. */
    @JvmStatic
    fun isValid(proportion: Long): Boolean {
        val w = width(proportion)
        val h = height(proportion)
        return w > 0f && h > 0f && w.isFinite() && h.isFinite()
    }

    @JvmStatic
    fun ratio(proportion: Long): Float = width(proportion) / height(proportion)

    @JvmStatic
    fun describe(proportion: Long): String = "${width(proportion)}:${height(proportion)}"
}

/** The failures of collection reads. */
object CollectionChecks {
    /** Reading the first element of an empty collection. */
    @JvmStatic
    fun emptyCollection(): Nothing = throw NoSuchElementException("Collection is empty.")
}
