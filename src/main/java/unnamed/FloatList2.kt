/*
 * Keeps a growable list of primitive floats in a backing array whose first size slots are live, so
 * values are stored without boxing. Adding appends and doubles the array when it fills; removing
 * shifts later elements left with System.arraycopy and lowers size, but never shrinks the array.
 * get, set and removeAt check only the upper bound and report failures through IndexCheckers.fail,
 * while the OrDefault, OrElse, OrNull and IfInBounds variants check both bounds and avoid the
 * failure path. The iterator and cursor hold only an index and re-read the live size on every
 * step.
 */
package unnamed

import java.util.RandomAccess

/**
 * values may be longer than size; slots at size and beyond are not list elements and can still
 * hold stale values after clear or removals.
 */
class FloatList2 private constructor(var values: FloatArray, var size: Int) :
    RandomAccess {

    /**
     * A capacity of 0 is allowed, because add grows an empty array to one slot.
     */
    constructor(initialCapacity: Int = 10) : this(FloatArray(initialCapacity), 0)

    /**
     * Preallocates exactly collection.size slots, so adding every element needs no growth.
     */
    constructor(collection: Collection<Float>) : this(collection.size) {
        for (element in collection) {
            add(element)
        }
    }

    /**
     * Copies the array, so later changes to the caller's array do not reach this list; capacity
     * equals the array length.
     */
    constructor(array: FloatArray) : this(array.copyOf(), array.size)

    /**
     * Only the first list.size values are taken, so spare capacity in the source is not carried
     * over.
     */
    constructor(list: FloatList2) : this(list.values.copyOf(list.size))

    /**
     * Not fail-fast: it reads the outer size on each call, so changes made elsewhere during
     * iteration shift what it returns.
     */
    inner class FloatListIterator : MutableIterator<Float> {
        private var index = 0

        override fun hasNext(): Boolean {
            return index < size
        }

        override fun next(): Float {
            return get(index++)
        }

        override fun remove() {
            // Steps the index back to the element just returned and removes it; the next element
            // shifts into that slot, so the following next call returns it.
            removeAt(--index)
        }
    }

    inner class FloatListCursor {
        private var index = 0

        fun hasNext(): Boolean {
            return index < size
        }

        fun next(): Float {
            return get(index++)
        }

        fun remove() {
            removeAt(--index)
        }
    }

    fun interface IndexedFloatConsumer {
        fun accept(index: Int, value: Float)
    }

    fun interface FloatConsumer {
        fun accept(value: Float)
    }

    fun add(element: Float) {
        // Doubles capacity when full; for example, a full array of 4 grows to 8.
        if (size == values.size) {
            // grow to at least one slot so an empty backing array can still take elements
            values = values.copyOf(maxOf(size * 2, 1))
        }

        values[size++] = element
    }

    fun addAllList(lc: FloatList2) {
        // Snapshots only lc's live elements, so passing this list appends each current element
        // once and never stale slots beyond size.
        addAllArray(lc.values.copyOf(lc.size))
    }

    fun addAllCollection(collection: Collection<Float>) {
        for (element in collection) {
            add(element)
        }
    }

    fun addAllArray(array: FloatArray) {
        for (element in array) {
            add(element)
        }
    }

    /**
     * A null collection adds nothing, and null elements are skipped rather than stored.
     */
    fun addAllNonNull(collection: Collection<Float?>?) {
        if (null == collection) {
            return
        }

        for (element in collection) {
            if (element != null) {
                add(element)
            }
        }
    }

    fun clear() {
        // Only resets the count; capacity and the old contents stay, and later adds overwrite
        // them.
        this.size = 0
    }

    operator fun contains(element: Float): Boolean {
        return this.indexOf(element) >= 0
    }

    /**
     * Re-reads size on each pass, so a callback that adds or removes elements changes how many
     * calls follow.
     */
    fun forEach(function: (Float) -> Unit) {
        var i = 0
        while (i < this.size) {
            function(get(i))
            i++
        }
    }

    fun forEachIndexed(function: (Int, Float) -> Unit) {
        var i = 0
        while (i < this.size) {
            function(i, get(i))
            i++
        }
    }

    fun forEachIndexedFast(consumer: IndexedFloatConsumer) {
        var i = 0
        while (i < this.size) {
            consumer.accept(i, get(i))
            i++
        }
    }

    /**
     * Walks from size - 1 down to 0; an empty list makes no calls.
     */
    fun forEachIndexedReversed(function: (Int, Float) -> Unit) {
        var i = this.size - 1
        while (i >= 0) {
            function(i, get(i))
            i--
        }
    }

    fun forEachIndexedReversedFast(consumer: IndexedFloatConsumer) {
        var i = this.size - 1
        while (i >= 0) {
            consumer.accept(i, get(i))
            i--
        }
    }

    fun forEachFast(consumer: FloatConsumer) {
        var i = 0
        while (i < this.size) {
            consumer.accept(get(i))
            i++
        }
    }

    operator fun get(index: Int): Float {
        if (index < size) {
            return values[index]
        }
        IndexCheckers.fail("size = ", size, " ,the index = ", index)
        return 0f
    }

    fun getOrDefault(index: Int, default: Float): Float {
        // Checks both bounds before calling get, so any out-of-range index, including a negative
        // one, yields default instead of a failure.
        return if (index in 0..<size) {
            get(index)
        } else {
            default
        }
    }

    fun getOrElse(index: Int, function: () -> Float): Float {
        return if (index in 0..<size) {
            get(index)
        } else {
            function()
        }
    }

    fun getOrNull(index: Int): Float? {
        return if (index in 0..<size) {
            get(index)
        } else {
            null
        }
    }

    /**
     * Returns the replaced value, which is read before the overwrite.
     */
    fun set(index: Int, element: Float): Float {
        if (index < size) {
            val old = get(index)
            values[index] = element
            return old
        }
        IndexCheckers.fail("size = ", size, " ,the index = ", index)
        return 0f
    }

    fun setIfInBounds(index: Int, element: Float) {
        if (index < size && index >= 0) {
            set(index, element)
        }
    }

    /**
     * Linear scan using Float ==, which compares IEEE values: NaN is never found, and 0.0f matches
     * -0.0f.
     */
    fun indexOf(element: Float): Int {
        for (i in 0..<this.size) {
            if (element == get(i)) {
                return i
            }
        }
        return -1
    }

    fun isEmpty(): Boolean {
        return this.size == 0
    }

    fun toArray(): FloatArray = values.copyOf(size)

    override fun toString(): String {
        return toArray().joinToString(",", "[", "]")
    }

    operator fun iterator(): FloatListIterator {
        return FloatListIterator()
    }

    fun listIterator(): FloatListCursor {
        return FloatListCursor()
    }

    fun lastIndexOf(element: Float): Int {
        for (i in this.size - 1 downTo 0) {
            if (element == get(i)) {
                return i
            }
        }
        return -1
    }

    /**
     * Each value in lc removes one first occurrence; for example, [1, 1, 2] minus [1] leaves [1,
     * 2].
     */
    fun removeAllList(lc: FloatList2) {
        removeAllArray(lc.values.copyOf(lc.size))
    }

    fun removeAllCollection(collection: Collection<Float>) {
        for (element in collection) {
            remove(element)
        }
    }

    fun removeAllArray(array: FloatArray) {
        for (element in array) {
            remove(element)
        }
    }

    fun removeAt(index: Int) {
        if (index in 0..<size) {
            // Count of elements after index; for size 5 and index 1 it is 3, so slots 2..4 move to
            // 1..3. Removing the last element moves nothing.
            val numMoved: Int = size - index - 1
            if (numMoved > 0) {
                values.let {
                    System.arraycopy(it, index + 1, it, index, numMoved)
                }
            }
            size--
        } else {
            IndexCheckers.fail("size = ", size, " ,the index = ", index)
        }
    }

    fun remove(element: Float) {
        val index: Int = indexOf(element)
        if (index >= 0) {
            removeAt(index)
        }
    }


    fun removeFirst() {
        removeAt(0)
    }

    fun removeLast() {
        // On an empty list this passes -1, which removeAt reports through IndexCheckers.fail.
        removeAt(this.size - 1)
    }

    fun subList(start: Int, endExclusive: Int): FloatList2? {
        // Only endExclusive is checked against size, and start is left to copyOfRange; the result
        // is an independent copy, not a view.
        if (endExclusive <= size) {
            return FloatList2(values.copyOfRange(start, endExclusive))
        }
        IndexCheckers.fail("size = ", size, " ,the toIndex = ", endExclusive)
        return null
    }

    fun subListClamped(start: Int, endExclusive: Int): FloatList2 {
        // Clamps start up to 0 and endExclusive down to size; for size 3, (-2, 10) copies indexes
        // 0 until 3.
        return FloatList2(
            values.copyOfRange(
                start.coerceAtLeast(0), endExclusive.coerceAtMost(
                    size
                )
            )
        )
    }

    fun toList(): MutableList<Float> {
        return toArray().toMutableList()
    }
}
