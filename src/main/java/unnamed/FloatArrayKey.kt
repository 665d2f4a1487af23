/*
 * Wraps a FloatArray so it can serve as a key, with equality and hashing by content and ordering
 * element by element.
 */
package unnamed

class FloatArrayKey private constructor(val values: FloatArray) : Comparable<FloatArrayKey> {
    /**
     * The hash is taken once at construction, so changing the array afterwards would leave
     * hashCode out of step with equals.
     */
    private val hash = values.contentHashCode()

    /**
     * Compares elements with Float.compareTo and then compares lengths. So [1f, 2f] sorts before
     * [1f, 3f], and [1f] sorts before [1f, 0f].
     */
    override fun compareTo(other: FloatArrayKey): Int {
        val minSize = minOf(values.size, other.values.size)
        for (i in 0 until minSize) {
            val cmp = values[i].compareTo(other.values[i])
            if (cmp != 0) return cmp
        }
        return values.size.compareTo(other.values.size)
    }

    override fun equals(other: Any?): Boolean =
        other is FloatArrayKey && values.contentEquals(other.values)

    override fun hashCode(): Int = hash

    companion object {
        fun of(values: FloatArray) = FloatArrayKey(values)
    }
}
