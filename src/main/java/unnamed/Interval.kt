/*
 * Models closed integer ranges [start, end] plus an empty marker, with intersection, union and
 * difference that return new intervals or arrays of them.
 */
package unnamed

class Interval {
    var start: Int
    var end: Int

    /**
     * Only the Boolean constructor sets this, and Interval(false) is the non-empty point [0, 0].
     */
    var isEmpty: Boolean = false
        private set

    constructor(isEmpty: Boolean): this(0, 0) {
        this.isEmpty = isEmpty
    }

    constructor(start: Int, end: Int) {
        this.start = start
        this.end = end
    }

    /**
     * Overlapping inputs yield [max start, min end]: [1, 5] and [3, 8] give [3, 5]. Disjoint or
     * empty inputs yield the shared EMPTY.
     */
    fun intersect(another: Interval): Interval {
        if (!isEmpty && !another.isEmpty) {
            val maxStart = if (start > another.start) start else another.start
            val minEnd = if (end > another.end) another.end else end
            if (start <= another.end && end >= another.start) {
                return Interval(maxStart, minEnd)
            }
        }

        return EMPTY
    }

    /**
     * Overlapping or nested intervals merge into one element. Disjoint ones come back as two,
     * ordered by start, and touching ones such as [1, 2] and [3, 4] are not joined.
     */
    fun union(another: Interval): Array<Interval> {
        if (isEmpty) return arrayOf(another)
        if (another.isEmpty) return arrayOf(this)

        if (start < another.start && another.start <= end && end <= another.end) {
            return arrayOf(Interval(start, another.end))
        }

        if (another.start <= start && start <= another.end && another.end < end) {
            return arrayOf(Interval(another.start, end))
        }

        if (start <= another.start && another.end <= end) {
            return arrayOf(this)
        }

        if (another.start <= start && end <= another.end) {
            return arrayOf(another)
        }

        return when {
            start < another.start -> arrayOf(this, another)
            else -> arrayOf(another, this)
        }
    }

    /**
     * Endpoints are inclusive, hence the ±1: [1, 10] minus [4, 6] gives [1, 3] and [7, 10], and
     * minus [5, 12] gives [1, 4]. Full cover returns a one-element array holding EMPTY, not an
     * empty array.
     */
    fun difference(another: Interval): Array<Interval> {
        if (isEmpty) return arrayOf(EMPTY)
        if (another.isEmpty) return arrayOf(this)

        if (start < another.start && another.start <= end && end <= another.end) {
            return arrayOf(Interval(start, another.start - 1))
        }

        if (another.start <= start && start <= another.end && another.end < end) {
            return arrayOf(Interval(another.end + 1, end))
        }

        if (another.start <= start && end <= another.end) {
            return arrayOf(EMPTY)
        }

        if (start < another.start && another.end < end) {
            return arrayOf(Interval(start, another.start - 1),
                Interval(another.end + 1, end))
        }

        return arrayOf(this)
    }

    override fun toString(): String {
        if (isEmpty) return "Empty"

        return "[$start, $end]"
    }

    companion object {
        @JvmStatic
        private val EMPTY_INSTANCE: Interval = Interval(true)

        val EMPTY: Interval get() = EMPTY_INSTANCE
    }
}
