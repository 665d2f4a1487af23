/*
 * Runs a callback over integer indices or half-open subranges on Java parallel streams, so calls
 * may overlap across threads in any order. Ranges pass through splitRanges into
 * forEachRangeArrayParallel, and tiny inputs run on the calling thread.
 */
package unnamed

/**
 * 并行区间/索引迭代工具。
 *
 * 使用 Java 并行流处理“按索引/按区间”的循环。
 */
object ParallelRanges {
    const val MAX_PARALLELISM = 4
    const val ENABLED: Boolean = false

    /**
     * A count of zero or less does nothing, and a single index skips the stream.
     */
    fun forEachParallel(start: Int, count: Int, function: (Int) -> Unit) {
        if (count <= 0) return
        if (count == 1) {
            function(start)
            return
        }
        val indices = ArrayList<Int>(count)
        for (i in 0 until count) {
            indices.add(start + i)
        }
        indices.parallelStream().forEach(function::invoke)
    }

    fun forEachRangeParallel(start: Int, end: Int, function: (IntRange) -> Unit) {
        val diff = end - start
        if (diff <= 0) return
        if (diff == 1) {
            function(start until end)
            return
        }
        // For example, 10 elements give 4 parts, while 3 elements give 3 parts of one element
        // each.
        val parallelism = diff.coerceAtMost(MAX_PARALLELISM)
        val ranges = splitRanges(start, end, parallelism)
        forEachRangeArrayParallel(ranges.copyOf(), function)
    }

    fun forEachPairRangeParallel(pairBox: IntPairBox, function: (IntRange) -> Unit) {
        forEachRangeParallel(pairBox.pair.first, pairBox.pair.second, function)
    }

    fun forEachRangeArrayParallel(ranges: Array<IntRange>, function: (IntRange) -> Unit) {
        ranges.asList().parallelStream().forEach(function::invoke)
    }

    /**
     * Example: 0 to 10 in 4 parts gives [0,2), [2,4), [4,6), [6,10). Parts below 1 act as 1, and
     * if parts exceed the length the range comes back whole.
     */
    fun splitRanges(start: Int, end: Int, parts: Int): Array<IntRange> {
        val safeParts = parts.coerceAtLeast(1)
        if (safeParts == 1) {
            return arrayOf(start until end)
        }
        val chunk = (end - start) / safeParts
        if (chunk <= 0) {
            return arrayOf(start until end)
        }
        var from = start
        var to = start + chunk
        val ranges = Array(safeParts) { IntRange.EMPTY }
        for (i in 0 until safeParts) {
            // 最后一个区间延伸到 end，吸收除不尽的余数
            val nextTo = if (i == safeParts - 2) end else (to + chunk)
            ranges[i] = from until to
            from = to
            to = nextTo
        }
        return ranges
    }
}
