/*
 * Provides a MutableList that always reports itself as empty and quietly ignores changes.
 * Additions and removals return false or do nothing, and element access throws
 * IndexOutOfBoundsException. Iteration goes through the two nested iterators, which never yield an
 * element.
 */
package unnamed

import java.util.NoSuchElementException

internal class EmptyMutableList<T> : MutableList<T> {
    override fun add(element: T) = false
    override fun addAll(index: Int, elements: Collection<T>) = false
    override fun addAll(elements: Collection<T>) = false
    override fun clear() {}
    override fun remove(element: T): Boolean {
        return false
    }

    override fun contains(element: T) = false
    override fun containsAll(elements: Collection<T>) = false
    override fun get(index: Int): T =
        throw IndexOutOfBoundsException("Index: $index, Size: $size")

    override fun indexOf(element: T) = -1
    override fun isEmpty() = true
    override fun iterator(): MutableIterator<T> = EmptyIterator()
    override fun lastIndexOf(element: T) = -1
    /**
     * size reports count, which no method in this class changes.
     */
    override val size: Int
        get() = count
    var count: Int = 0
    override fun listIterator(): MutableListIterator<T> = EmptyListIterator<T>()
    override fun add(index: Int, element: T) {}

    override fun listIterator(index: Int): MutableListIterator<T> = EmptyListIterator<T>()
    override fun removeAt(index: Int): T =
        throw IndexOutOfBoundsException("Index: $index, Size: $size")

    override fun removeAll(elements: Collection<T>) = false
    override fun retainAll(elements: Collection<T>) = false
    /**
     * Nothing is stored, so set simply returns the element it was given.
     */
    override fun set(index: Int, element: T): T = element
    /**
     * Any range throws, even 0 to 0.
     */
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> =
        throw IndexOutOfBoundsException("Index: $fromIndex, Size: $size")

    internal class EmptyIterator<T> : MutableIterator<T> {
        override fun hasNext() = false
        override fun next(): T = throw NoSuchElementException()
        override fun remove() {}
    }

    internal class EmptyListIterator<T> : MutableListIterator<T> {
        override fun hasNext() = false
        override fun hasPrevious() = false
        override fun next(): T = throw NoSuchElementException()
        /**
         * These index values place the cursor at the start of a list with no elements: next would
         * be 0 and previous would be -1.
         */
        override fun nextIndex() = 0
        override fun previous(): T = throw NoSuchElementException()
        override fun previousIndex() = -1
        override fun add(element: T) {}
        override fun remove() {}
        override fun set(element: T) {}
    }
}
