package unnamed

import java.util.RandomAccess
import kotlin.math.max
import kotlin.math.min

/**
 * Specialized array list for primitive boolean
 * @param capacity the capacity of the array list, or, the capacity of the
 *                 inner boolean array.
 */
class BooleanList(capacity : Int = defaultSize) : RandomAccess {

	companion object{
		const val defaultSize = 10
	}

    /**
     * The array can be longer than size. Slots at size and beyond hold unused or stale values, so
     * every read is bounded by size, not elements.size.
     */
    private var elements : BooleanArray = BooleanArray(capacity){false}
    private var size : Int = 0

    /**
     * Takes the values from the given collection as initial values into the list
     * @param collection the collection to get values from, the initial capacity is given by the size of the
     *                   collection
     */
    constructor(collection : Collection<Boolean>) : this(collection.size){
	    for(value in collection) this.add(value)
    }

    /**
     * Takes the values from the given collection as initial values into the list
     * @param array the array to get the values from, the initial capacity is the size of the array
     */
    constructor(array : BooleanArray) : this(array.size){
	    // Copy so later writes to this list never reach the caller's array. Every slot is live, so
	    // size is the full array length.
	    this.elements = array.copyOf()
	    size = this.elements.size
    }

    /**
     * Creates a new [BooleanList] based off the values of another list.
     * @param list the list to take values from.
     */
    constructor(list : BooleanList) : this(list.elements.copyOf(list.size))
	


    /**
     * Removes the value from the array list at [index]
     * @param index the index of the boolean value to remove
     */
    fun removeAt(index : Int) {
        if(index >= 0 && index < size){
            val numMoved = size - index - 1
            if(numMoved > 0){
                // Shift the tail left by one; for size 5 and index 1 this moves the 3 values at
                // 2..4 onto 1..3. The old last slot keeps a stale value that size now excludes.
                System.arraycopy(elements, index + 1, elements, index, numMoved)
            }
            size--
        } else throw IndexOutOfBoundsException("size = $size ,the index = $index")
    }

	/**
	 * Removes the [value] from the array list.
	 */
    fun removeValue(value : Boolean){
	    // Only the first occurrence is removed.
	    val index = indexOf(value)
	    if(index >= 0) removeAt(index)
    }

	/**
	 * Removes the element at index zero.
	 */
	fun removeFirst() = removeAt(0)

	/**
	 * Removes the element at the last index.
	 */
	fun removeLast() = removeAt(size - 1)

	/**
	 * Replaces the value in the array list
	 * with the given value at index [i] and
	 * returns the value that was previously stored there.
	 */
	fun replace(i : Int, value : Boolean) : Boolean{
		if(i < size){
			val oldValue = get(i)
			elements[i] = value
			return oldValue
		} else throw IndexOutOfBoundsException("size = $size ,the index = $i")
	}

	/**
	 * Sets the [value] of the index [i] if the index is within the size
	 * of the collection. If the index is not within the size, then it does nothing.
	 */
	fun setIfInRange(i : Int, value : Boolean){
		// Both bounds are checked, so replace never reports an index error from here.
		if(i < size && i >= 0) replace(i, value)
		else return
	}

	/**
	 * Returns the sub list from [from] (inclusive) to [to] (exclusive).
	 */
	fun subList(from : Int, to : Int) : BooleanList?{
		// The end is checked against size so the copy never includes stale slots. copyOfRange
		// itself rejects a negative start or a start past the end.
		if(to <= size) return BooleanList(elements.copyOfRange(from,to))
		else throw IndexOutOfBoundsException("size = $size ,the toIndex = $to")
		return null
	}

	/**
	 * Returns the sub list clamped between [from] & [to].
	 * The input parameters will be clamped between the
	 * minimum index 0 and the maximum index `size - 1`,
	 * so it can't expect an [IndexOutOfBoundsException].
	 */
	fun subListClamped(from : Int, to : Int) : BooleanList{
		// With size 4, from -2 and to 9 copy the range 0 until 4; the end is exclusive, so it is
		// clamped to size.
		val min = max(0, from).coerceAtMost(size)
		val max = min(size, to).coerceAtLeast(min)

		return BooleanList(elements.copyOfRange(min,max))
	}

	/**
	 * Returns an already filled boolean array based on the values of the
	 * [elements]. Note that this is different than [elements] in that
	 * the returned boolean array does not have empty values!
	 */
	fun toBooleanArray() = elements.copyOf(size)

	/**
	 * Convert the [BooleanList] to a list.
	 */
	fun toList() = toBooleanArray().toMutableList()

    /**
     * Adds the given value to the array
     * @param value the value to put into the array
     */
    fun add(value : Boolean) {
        if(size == elements.size){
            // Doubling keeps appends cheap on average; a full capacity of 10 grows to 20 and
            // copies the live values over.
            elements = elements.copyOf(max(elements.size * 2, 1))
        }
        elements[size] = value
        size++
    }

    /**
     * Adds all the values from the given [list] into this list
     */
    fun addAll(list : BooleanList){
        // Copying only the live values keeps stale slots out, and the snapshot lets a list be
        // added to itself: a list of 3 ends with 6.
        addAll(list.elements.copyOf(list.size))
    }

    /**
     * Adds all the values from the given [collection] into this list
     */
    fun addAll(collection : Collection<Boolean>){
	    for(value in collection) this.add(value)
    }

    /**
     * Adds all the values from the given array into this list.
     */
    fun addAll(array : BooleanArray){
	    for(element in array) add(element)
    }

	/**
	 * Adds all the values from the given [collection] into this list except for the
	 * null values.
	 */
	fun addAllNonNull(collection : Collection<Boolean?>?){
		if(collection == null) return
		for(element in collection)
			if(element != null) add(element)
	}

	/**
	 * Clears the list. Note it doesn't reset the values, it
	 * simply resets the size.
	 */
    fun clear(){
        // Old values stay in the array; add overwrites them as size grows again.
        this.size = 0
    }

	/**
	 * Checks if this list contains [value].
	 */
    operator fun contains(value : Boolean) = this.indexOf(value) >= 0

	inline fun forEach(crossinline action : (Boolean) -> Unit){
		// A public inline function cannot read the private size field, so it calls size().
		for (i in 0 until this.size()) action(get(i))
	}

	inline fun forEachIndexed(crossinline action : (Int, Boolean) -> Unit){
		for (i in 0 until this.size()) action(i, get(i))
	}

	fun forEachIndexed(consumer: IndexedBooleanConsumer) {
		for (i in 0 until this.size) {
			consumer.accept(i, get(i))
		}
	}

	inline fun forEachReversedIndexed(crossinline action : (Int, Boolean) -> Unit){
		for (i in this.size() - 1 downTo 0) action(i, get(i))
	}

	fun forEachReversedIndexed(consumer: IndexedBooleanConsumer) {
		for (i in this.size - 1 downTo 0) {
			consumer.accept(i, get(i))
		}
	}

	fun forEach(consumer: BooleanConsumer) {
		for (i in 0 until this.size) {
			consumer.accept(get(i))
		}
	}

    /**
     * Gets the value of the array at the given index
     * @param index the index of value to get from the list
     * @return the value of the boolean at the index specified
     */
    operator fun get(index : Int) : Boolean {
        if(index < size) return elements[index]
        else throw IndexOutOfBoundsException("size = $size ,the index = $index")
        return false
    }

	/**
	 * Gets the value in the list. If the [index]
	 * does not exist in the list, then [action] is called, in which the return
	 * value of this function is returned.
	 */
	inline fun getOrElse(index : Int, crossinline action : () -> Boolean) : Boolean{
		// The lower bound is checked here too, so a negative index falls through to action.
		if(index in 0 until size()) return get(index)
		return action()
	}

	/**
	 * Gets the value of the list. If the [index] doesn't
	 * exist, then the [defaultValue] is returned instead.
	 */
	fun getOrDefault(index : Int, defaultValue : Boolean) : Boolean{
		if(index in 0 until size) return get(index)
		return defaultValue
	}

	/**
	 * Gets the value of the list. If the [index]
	 * doesn't exist, then this function simply returns null.
	 */
	fun getOrNull(index : Int) : Boolean?{
		if(index in 0 until size) return get(index)
		return null
	}

    /**
     * @return the size of the array list
     */
    fun size() = this.size

    /**
     * Gets the first index of the given value
     * @param value the value to lookup, in this case, a boolean of either
     *              true or false
     * @return the index of the first instance of the value, if
     *         nothing is found with this given [value], then it returns -1
     */
    fun indexOf(value : Boolean) : Int{
        for(i in 0 until this.size()) if(value == get(i)) return i
        return -1
    }

	/**
	 * Returns true if the list is empty, otherwise, it returns false.
	 */
	fun isEmpty() : Boolean = size == 0

	/**
	 * Formats the BooleanList.
	 */
	override fun toString() : String = "[" + toBooleanArray().joinToString(",") + "]"

	/**
	 * Creates a new [BooleanIterator] class.
	 * Removing through it mutates the BooleanList, so do not modify the list
	 * otherwise while iterating over it.
	 */
	fun iterator() = BooleanIterator()

	/**
	 * Creates a new [BooleanCursor] class.
	 * Removing through it mutates the BooleanList, so do not modify the list
	 * otherwise while iterating over it.
	 */
	fun listIterator() = BooleanCursor()

	/**
	 * Returns the last index of [element], or -1 if it is not in the list.
	 */
	fun lastIndexOf(element : Boolean) : Int{
		for(i in this.size() - 1 downTo 0) if(element == get(i)) return i
		return -1
	}

	/**
	 * The snapshot of live values keeps stale slots of the other list from being removed.
	 */
	fun removeAll(list: BooleanList) = removeAll(list.elements.copyOf(list.size))

	fun removeAll(collection: Collection<Boolean>) {
		for(value in collection){
			// Each entry removes only one first occurrence, so two true entries remove up to two
			// true values.
			removeValue(value)
		}
	}

	fun removeAll(array: BooleanArray) = array.forEach { removeValue(it) }

	fun interface BooleanConsumer{
		fun accept(value: Boolean)
	}

	fun interface IndexedBooleanConsumer {
		fun accept(index: Int, value: Boolean)
	}

	inner class BooleanIterator : Iterator<Boolean>, MutableIterator<Boolean>{
		var position = 0

		/**
		 * size() is read on each call, so removals through this iterator shorten the loop.
		 */
		override fun hasNext() = size() > position

		override fun next() = get(position++)

		/**
		 * Stepping back makes the next call return the value that shifted into the removed slot.
		 */
		override fun remove() = removeAt(--position)
	}

	inner class BooleanCursor {
		var index = 0

		fun hasNext() = size() > index

		fun next() = get(index++)

		fun remove() = removeAt(--index)
	}
}
