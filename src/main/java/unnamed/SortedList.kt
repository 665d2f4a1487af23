/*
 * Keeps elements in ascending comparator order inside a backing list while exposing it as a
 * MutableList. add first drops or rejects an element matched by equalityFn, then inserts it by
 * binary search on RandomAccess lists or by linear scan on others. Lookups and removals use
 * equalityFn, not the comparator. Index-based add, addAll and set always throw.
 */
package unnamed

import java.util.RandomAccess

/**
 * 该类是基于List集合的包装类 它也是List集合
 * 带有index的add和set方法无效,它们只是为了实现List接口.
 * 功能一: 能有序的添加且智能判断.
 * 功能二: 按照equalityFn进行惟一性验证.
 * 功能三: 支持自定义比较方法
 */
class SortedList<T>(
        private val equalityFn: (a: T, b: T) -> Boolean = { a, b -> a == b },
        private val replaceDuplicates: Boolean = true,
        private val backingList: MutableList<T> = ArrayList(),
        private val comparator: (a: T, b: T) -> Int, //必须数值一致
) : MutableList<T> {

    @Deprecated(
            message = "由于该类是有序的,所以带有index的add和set方法无效",
            level = DeprecationLevel.ERROR
    )
    // DeprecationLevel.ERROR stops direct Kotlin calls from compiling, but calls through a plain
    // MutableList reference still reach this throw.
    override fun add(index: Int, element: T): Nothing {
        throw RuntimeException("由于该类是有序的,所以带有index的add和set方法无效")
    }

    // Returns true even when an earlier equal element was replaced. Elements that the comparator
    // ranks equal but equalityFn does not match are all kept.
    override fun add(element: T): Boolean {
        if (replaceDuplicates) {
            remove(element)
        } else if (contains(element)) { //否则必须未包含过
            return false
        }

        if (backingList is RandomAccess) {
            insertSortedBinary(element)
        } else {
            insertSortedLinear(element)
        }
        return true
    }

    // Adds one at a time so each element is sorted and duplicate-checked. Returns true even for an
    // empty collection or when every add was rejected.
    override fun addAll(elements: Collection<T>): Boolean {
        //为了确保是有序的 这里逐个添加
        for (e in elements) {
            add(e)
        }
        return true
    }

    // Example: in [1,3,5,7], inserting 4 probes centers 2, 1, 1 and 2, then adds at index 2,
    // giving [1,3,4,5,7].
    private fun insertSortedBinary(item: T) {
        if (size == 0) {
            backingList.add(item)
            return
        }
        //检查左右边界
        if (comparator(item, first()) < 0) {
            backingList.add(0, item)
            return
        } else if (comparator(item, last()) >= 0) {
            backingList.add(item)
            return
        }
        //确定插入点有三种情况: 小于(向左查找), 等于(向后移), 大于(向右查找)
        var left = 0
        var right = size
        var center = right / 2
        while (true) {
            val result = comparator(item, get(center))
            if (result < 0) {
                if (left >= center) {
                    //添加
                    backingList.add(center, item)
                    return
                }
                if (right == center) {
                    right--
                    center--
                } else {
                    val newRight = center
                    center -= (center - left) / 2
                    right = newRight
                }
            } else if (result == 0) {
                //相等则向后移
                left = center + 1
                center = left
            } else { // > 0
                if (right <= center) {
                    //添加
                    backingList.add(center + 1, item)
                    return
                }
                if (left == center) {
                    center += 1
                    left += 1
                } else {
                    left = center
                    center = center + (right - center) / 2
                }
            }
        }
    }

    private fun insertSortedLinear(item: T) {
        // The return inside this inline lambda exits the whole function. The item goes before the
        // first element that orders strictly after it.
        forEachIndexed { index, each ->
            if (comparator(item, each) < 0) {
                backingList.add(index, item)
                return
            }
        }
        backingList.add(item)
    }

    override fun clear() = backingList.clear()

    override fun contains(element: T): Boolean {
        // A linear scan by equalityFn that does not use the sort order.
        return@contains this.firstOrNull { equalityFn(element, it) } != null
    }

    override fun containsAll(elements: Collection<T>): Boolean {
        if (elements.isEmpty()) {
            return true
        }
        for (e in elements) {
            if (!contains(e)) {
                return false
            }
        }
        return true
    }

    override fun get(index: Int): T {
        return backingList[index]
    }

    override fun indexOf(element: T): Int {
        for ((index, item) in this.withIndex()) {
            if (equalityFn(element, item)) {
                return index
            }
        }
        return -1
    }

    override fun isEmpty(): Boolean = backingList.isEmpty()

    override fun iterator(): MutableIterator<T> = backingList.iterator()

    override fun lastIndexOf(element: T): Int {
        val iterator = this.listIterator(size)
        while (iterator.hasPrevious()) {
            val item = iterator.previous()
            if (equalityFn(element, item)) {
                // After previous(), nextIndex() is the index of the element just returned.
                return iterator.nextIndex()
            }
        }
        return -1
    }

    override fun listIterator(): MutableListIterator<T> {
        return backingList.listIterator()
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) {
            return false
        }
        // Removes only the first match.
        this.removeAt(index)
        return true
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        // An empty argument returns true; otherwise the result is true only if something was
        // removed.
        if (elements.isEmpty()) return true
        var changed = false
        for (e in elements) {
            // remove is called before || so short-circuiting never skips it.
            changed = remove(e) || changed
        }
        return changed
    }

    override fun retainAll(elements: Collection<T>): Boolean {
        // Removing only keeps the remaining items in sorted order.
        return backingList.retainAll { item -> elements.any { e -> equalityFn(e, item) } }
    }

    @Deprecated(
            message = "由于该类是有序的,所以带有index的add和set方法无效",
            level = DeprecationLevel.ERROR
    )
    override fun set(index: Int, element: T): T {
        throw RuntimeException("由于该类是有序的,所以带有index的add和set方法无效")
    }

    override val size: Int get() = backingList.size


    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> {
        // The view writes straight to the backing list, so its edits are neither re-sorted nor
        // duplicate-checked.
        return backingList.subList(fromIndex, toIndex)
    }

    override fun listIterator(index: Int): MutableListIterator<T> {
        return backingList.listIterator(index)
    }

    override fun removeAt(index: Int): T {
        return backingList.removeAt(index)
    }

    @Deprecated(
            message = "由于该类是有序的,所以带有index的add和set方法无效",
            level = DeprecationLevel.ERROR
    )
    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        throw RuntimeException("由于该类是有序的,所以带有index的add和set方法无效")
    }
}
