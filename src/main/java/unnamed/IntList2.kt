/*
 * Stores Ints unboxed in a growable IntArray, where only the first size slots are meaningful and
 * later slots may hold stale values. Appends double the array when it is full, removals shift
 * later elements left, and clear only resets size. Bulk add and remove methods funnel into add and
 * removeValue. The iterator and cursor walk by index through get and delete through removeAt.
 * Reads check index against size, so the public elements and size fields must keep size within
 * elements.size.
 */
package unnamed

import java.util.RandomAccess
import kotlin.math.max
import kotlin.math.min

/**
 * A memory-efficient, fast list of [Int].
 *
 * 内存高效，快速的Int列表
 *
 * 解决点：
 *
 * 拆装箱问题
 *
 * 迭代器优化
 *
 * @property elements 底层存放数据的容器
 * @property size 实际有效数组的长度
 */
class IntList2(
    capacity: Int = 10,
) : RandomAccess {

    /**
     * 通过底层数组拷贝
     */
    constructor(list: IntList2) : this(list.toArray())

    /**
     * 通过底层数组拷贝
     */
    constructor(values: IntArray) : this(values.size) {
        // Capacity equals the copied length, so the next add grows the array.
        elements = values.copyOf()
        size = elements.size
    }

    /**
     * 通过集合拷贝
     */
    constructor(list: Collection<Int>) : this(list.size) {
        // Capacity is preset to list.size, so these adds never grow the array.
        list.forEach {
            add(it)
        }
    }

    /**
     * 底层存放数据的容器
     */
    @JvmField
    var elements: IntArray = IntArray(capacity)

    /**
     * 实际有效数组的长度
     */
    @JvmField
    var size: Int = 0

    /**
     * 根据index删除对应数据
     */
    fun removeAt(index: Int) {
        // Example: with size 5, removing index 1 gives count 3, so slots 2..4 move to 1..3 and
        // size becomes 4. The old last slot keeps a stale value beyond size.
        if (index in 0..<size) {
            // 将 index 之后的元素整体前移一位
            val count = size - index - 1
            if (count > 0) {
                elements.copyInto(
                    destination = elements,
                    destinationOffset = index,
                    startIndex = index + 1,
                    endIndex = index + 1 + count
                )
            }
            size--
        } else {
            throw IndexOutOfBoundsException("size = $size ,the index = $index")
        }
    }

    /**
     * 根据value删除最前的对应数据
     */
    fun removeValue(value: Int) {
        indexOf(value).let {
            if (it < 0) return@let
            removeAt(it)
        }
    }

    /**
     * 删除第一个对象
     */
    fun removeFirst() {
        removeAt(0)
    }

    /**
     * 删除最后一个对象
     */
    fun removeLast() {
        // On an empty list this reaches removeAt(-1) and throws IndexOutOfBoundsException.
        removeAt(size - 1)
    }

    /**
     * Returns the previous value, because get reads it before apply writes. For example, [4,7]
     * with set(1, 9) returns 7. Only the upper bound is checked, so a negative index fails in the
     * array access.
     */
    operator fun set(index: Int, value: Int) = index.let {
        if (it < size) {
            get(it).apply {
                elements[index] = value
            }
        } else {
            throw IndexOutOfBoundsException("size = $size ,the index = $index")
            0
        }
    }

    /**
     * 不会抛出错误
     */
    fun setSafe(index: Int, value: Int) {
        if (index < size && index >= 0) {
            set(index, value)
        }
    }

    /**
     * Returns a copy, not a view. Only toIndex is checked against size, so a negative fromIndex,
     * or a fromIndex past toIndex, throws from copyOfRange.
     */
    fun subList(fromIndex: Int, toIndex: Int): IntList2? = toIndex.let {
        if (it <= size) {
            // 创建并返回子列表
            IntList2(
                values = elements.copyOfRange(fromIndex, toIndex)
            )
        } else {
            throw IndexOutOfBoundsException("size = $size ,the toIndex = $toIndex")
            null
        }
    }

    /**
     * Clamps both ends; for example, size 5 with (-2, 9) copies 0..5. If the clamped start is
     * still past the end, copyOfRange throws IllegalArgumentException.
     */
    fun safeSubList(fromIndex: Int, toIndex: Int): IntList2 {
        return IntList2(
            values = elements.copyOfRange(
                max(0, fromIndex),
                min(size, toIndex)
            )
        )
    }

    /**
     * 返回底层数组前[size]个元素的副本
     */
    fun toArray(): IntArray {
        return elements.copyOf(size)
    }

    /**
     * 返回List，创建一个完全新的列表
     */
    fun toList(): MutableList<Int> {
        return this.toArray().toMutableList()
    }

    /**
     * Adds the given [value] to the end of the list
     */
    fun add(value: Int) {
        if (size == elements.size) {
            // maxOf(..., 1) covers a zero-capacity array, which doubling would leave at 0.
            // Starting from capacity 0, successive adds grow it to 1, 2 and then 4.
            elements = elements.copyOf(maxOf(size * 2, 1))
        }
        size++
        elements[size - 1] = value
    }

    /**
     * [list]中的所有的都添加到这个列表中
     */
    fun addAllList(list: IntList2) {
        // Taking a snapshot first means addAllList(this) appends exactly the original elements
        // once.
        addAllArray(list.toArray())
    }

    /**
     * 将[Collection]中元素逐个添加到这个列表中
     */
    fun addAllBoxed(list: Collection<Int>) {
        list.forEach {
            add(it)
        }
    }

    /**
     * 将[IntArray]中元素逐个添加到这个列表中
     */
    fun addAllArray(list: IntArray) {
        list.forEach {
            add(it)
        }
    }

    /**
     * 将[Collection]中不为空的元素添加到这个列表中，会执行拆箱操作
     */
    fun addAllNonNull(list: Collection<Int?>?) {
        list?.forEach {
            if (it != null) {
                add(it)
            }
        }
    }

    /**
     * Being a fun interface, it accepts a lambda, and accept takes a primitive Int, so forEachInt
     * passes values without boxing.
     */
    fun interface IntConsumer {
        fun accept(value: Int)
    }

    fun interface IndexedIntConsumer {
        fun accept(index: Int, value: Int)
    }

    /**
     * Removes all of the elements from this collection.The collection will be empty after this call returns.
     */
    fun clear() {
        // Only the count resets; the array keeps its capacity and old values, which later adds
        // overwrite.
        size = 0
    }

    fun contains(value: Int): Boolean {
        return indexOf(value) >= 0
    }

    fun forEachValue(consumer: (value: Int) -> Unit) {
        // The range is fixed from size at the start, so removing elements inside consumer makes
        // later get calls throw.
        for (index in 0 until size()) {
            consumer(get(index))
        }
    }

    inline fun forEachIndexed(consumer: (index: Int, value: Int) -> Unit) {
        for (index in 0 until size()) {
            consumer(index, get(index))
        }
    }

    fun forEachIndexedInt(consumer: IndexedIntConsumer) {
        for (index in 0 until this.size) {
            consumer.accept(index, this[index])
        }
    }

    fun forEachIndexedReversed(consumer: (index: Int, value: Int) -> Unit) {
        for (index in size() - 1 downTo 0) {
            consumer(index, get(index))
        }
    }

    fun forEachIndexedIntReversed(consumer: IndexedIntConsumer) {
        for (index in this.size - 1 downTo 0) {
            consumer.accept(index, this[index])
        }
    }

    fun forEachInt(consumer: IntConsumer) {
        for (index in 0 until this.size) {
            consumer.accept(this[index])
        }
    }

    /**
     * Only index < size is checked, so a negative index fails in the array access with
     * ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int) = if (index < size) {
        elements[index]
    } else {
        throw IndexOutOfBoundsException("size = $size ,the index = $index")
        0
    }

    fun getOrDefault(index: Int, default: Int): Int {
        if (index >= 0 && index < size()) {
            return get(index)
        }
        return default
    }

    inline fun getOrElse(index: Int, defaultValue: () -> Int): Int {
        if (index >= 0 && index < size()) {
            return get(index)
        }
        return defaultValue()
    }

    fun getOrNull(index: Int): Int? {
        if (index >= 0 && index < size()) {
            return get(index)
        }
        return null
    }

    fun size(): Int = size

    fun indexOf(value: Int): Int {
        for (index in 0 until size()) {
            if (value == get(index)) return index
        }
        return -1
    }

    fun isEmpty() = size == 0

    override fun toString(): String {
        return this.toArray().joinToString(
            prefix = "[",
            separator = ",",
            postfix = "]",
        )
    }

    /**
     * 可修改的迭代器：该迭代器支持通过操作底层来进行删除操作，不装箱的版本见 [IntCursor]
     */
    operator fun iterator(): MutableIntIterator = MutableIntIterator()

    /**
     * remove deletes the element returned by the last next and steps index back, so the following
     * element is not skipped. For [1,2,3], next gives 1, remove leaves [2,3] with index 0, and
     * next then gives 2. Calling remove before any next reaches removeAt(-1) and throws.
     */
    inner class MutableIntIterator : MutableIterator<Int> {
        var index = 0
        override fun hasNext(): Boolean {
            return size() > index
        }

        override fun next(): Int {
            return get(index++)
        }

        override fun remove() {
            removeAt(--index)
        }
    }

    /**
     * 与 [MutableIntIterator] 相同的遍历与删除操作，但返回不装箱的 [Int]
     */
    fun cursor(): IntCursor = IntCursor()

    /**
     * It is not an Iterator<Int>, so next returns a primitive Int without boxing.
     */
    inner class IntCursor {
        var index = 0
        fun hasNext(): Boolean {
            return size() > index
        }

        fun next(): Int {
            return get(index++)
        }

        fun remove() {
            removeAt(--index)
        }
    }

    fun lastIndexOf(value: Int): Int {
        for (index in size() - 1 downTo 0) {
            if (value == get(index)) return index
        }
        return -1
    }

    /**
     * 对指定列表中的每个元素，删除这个列表中最前的对应数据。
     */
    fun removeAllList(elements: IntList2) {
        removeAllArray(elements.toArray())
    }

    /**
     * 对指定集合中的每个元素，删除这个列表中最前的对应数据。
     */
    fun removeAllBoxed(elements: Collection<Int>) {
        // Removes one occurrence per given element, so [1,1,2] minus [1] leaves [1,2]; values that
        // are not present are ignored.
        elements.forEach { removeValue(it) }
    }

    /**
     * 对指定数组中的每个元素，删除这个列表中最前的对应数据。
     */
    fun removeAllArray(elements: IntArray) {
        elements.forEach { removeValue(it) }
    }
}
