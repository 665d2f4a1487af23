/*
 * Wraps an index-and-item transform over a list as a plain function of index.
 */
package unnamed

class IndexedItemMapper<T, R>(val transform: (Int, T) -> R, val items: List<T>) : (Int) -> R {
    fun invokeAt(index: Int): R {
        return transform(index, items[index])
    }

    override fun invoke(index: Int): R {
        return invokeAt(index)
    }
}
