/*
 * Walks a DoubleBuffer from index zero up to its size, yielding each value once.
 */
package unnamed

class DoubleIterator(private val source: DoubleBuffer) : Iterator<Double> {
    private var index = 0

    override fun hasNext(): Boolean {
        return index < source.size
    }

    override fun next(): Double {
        val value = source.get(index)
        index++
        return value
    }
}
