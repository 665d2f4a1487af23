/*
 * Wraps a fixed DoubleArray behind a logical size that starts at capacity. get, set and resize
 * check bounds against size, not capacity. The iterator and toString read only the first size
 * slots, and clear restores size to capacity without changing stored values.
 */
package unnamed

class DoubleBuffer(val capacity: Int) : Iterable<Double>{

    val values: DoubleArray

    init {
        val capacity1 = this.capacity

        values = DoubleArray(capacity1)
    }

    var size: Int
        private set

    init {
        size = this.capacity
    }

    operator fun get(
        index: Int
    ): Double {

        checkIndex(index)

        return values[index]
    }

    fun clear() {
        size = capacity
    }

    operator fun set(
        index: Int, value: Double
    ) {

        checkIndex(index)

        values[index] = value
    }

    // The new size may not exceed the current one; the kept elements are zeroed.
    fun resize(
        size: Int
    ) {

        // Checking size - 1 rejects any size above the current one, and also zero or negative
        // sizes, since resize(0) checks index -1.
        checkIndex(size - 1)

        this.size = size

        repeat(this.size) {
            values[it] = 0.0
        }
    }

    private fun checkIndex(
        index: Int
    ) {
        if (index < 0 || index >= size) {
            throw ArrayIndexOutOfBoundsException()
        }
    }

    override
    fun iterator(): kotlin.collections.Iterator<Double> = Iterator()

    inner class Iterator : kotlin.collections.Iterator<Double> {

        private var index = 0

        // Stops at the current size, so after resize(2) on a capacity-4 buffer only two values are
        // yielded.
        override fun hasNext(): Boolean = index != size

        override fun next(): Double = values[index++]

    }

    override
    fun toString(): String {

        val size = this.size.dec()

        if (size == -1) {
            return "[]"
        }

        return buildString {

            append('[')

            for (index in 0..size) {

                append(values[index])

                // Breaking here skips the trailing separator: with size 2 holding 1.0 and 2.0 the
                // result is [1.0, 2.0].
                if (index == size) {
                    break
                }

                append(',')

                append(' ')
            }

            append(']')
        }
    }

}
