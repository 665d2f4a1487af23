package unnamed

/**
 * An inclusive run of integer positions start..end; end < start means empty.
 */
data class IntInterval(val start: Int, val end: Int) {
    val isEmpty: Boolean get() = end < start

    /** The common part, or EMPTY when the two do not overlap. */
    fun intersect(other: IntInterval): IntInterval {
        if (isEmpty || other.isEmpty) return EMPTY
        val from = maxOf(start, other.start)
        val to = minOf(end, other.end)
        return if (from <= to) IntInterval(from, to) else EMPTY
    }

    /**
     * One interval when the two overlap or touch (or one is empty), else both, lower start first.
     */
    fun union(other: IntInterval): List<IntInterval> {
        if (other.isEmpty) return listOf(this)
        if (isEmpty) return listOf(other)
        if (other.start <= end + 1 && start <= other.end + 1) {
            return listOf(IntInterval(minOf(start, other.start), maxOf(end, other.end)))
        }
        return if (start <= other.start) listOf(this, other) else listOf(other, this)
    }

    /** What remains of this after removing [other]: none, one or two pieces, left first. */
    fun difference(other: IntInterval): List<IntInterval> {
        if (isEmpty) return emptyList()
        if (other.isEmpty || other.end < start || end < other.start) return listOf(this)
        val pieces = ArrayList<IntInterval>(2)
        if (start < other.start) pieces.add(IntInterval(start, other.start - 1))
        if (other.end < end) pieces.add(IntInterval(other.end + 1, end))
        return pieces
    }

    companion object {
        val EMPTY = IntInterval(0, -1)
    }
}
