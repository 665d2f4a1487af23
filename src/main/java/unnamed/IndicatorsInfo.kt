/*
 * Stores one start, mid and end triple per logical index in a flat IntArray at slots index*3 to
 * index*3+2. The plain getters throw on a bad index, while the OrDefault variants pass the
 * computed slot, not the logical index, to the fallback lambda.
 */
package unnamed

@JvmInline
value class IndicatorsInfo(
    val data: IntArray
) {
    fun getStart(index: Int): Int {
        return data[index * 3]
    }

    fun getStartOrDefault(index: Int, defaultValue: (Int) -> Int): Int {
        val realIndex = index * 3
        // Only the flat slot is checked. With a 6-element array, index 2 maps to slot 6, which is
        // past lastIndex 5, so defaultValue(6) runs.
        if (realIndex < 0 || realIndex > data.lastIndex) {
            return defaultValue(realIndex)
        }
        return data[realIndex]
    }

    fun getMid(index: Int): Int {
        return data[index * 3 + 1]
    }

    fun getMidOrDefault(index: Int, defaultValue: (Int) -> Int): Int {
        val realIndex = index * 3 + 1
        if (realIndex < 0 || realIndex > data.lastIndex) {
            return defaultValue(realIndex)
        }
        return data[realIndex]
    }

    fun getEnd(index: Int): Int {
        return data[index * 3 + 2]
    }

    fun getEndOrDefault(index: Int, defaultValue: (Int) -> Int): Int {
        val realIndex = index * 3 + 2
        if (realIndex < 0 || realIndex > data.lastIndex) {
            return defaultValue(realIndex)
        }
        return data[realIndex]
    }

    fun setValues(index: Int, start: Int, end: Int) {
        data[index * 3] = start
        // Mid is derived and truncated: start 3 and end 8 give 5.
        data[index * 3 + 1] = (start + end) / 2
        data[index * 3 + 2] = end
    }

    fun getLength(index: Int): Int {
        return getEnd(index) - getStart(index)
    }
}
