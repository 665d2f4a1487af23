package unnamed

// Maps a list position to the key built from its index and item.
class IndexedKeyMapper(
    private val items: List<*>,
    private val keyFunction: (index: Int, item: Any?) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyAt(index)

    /**
     * items[index] throws IndexOutOfBoundsException when index is outside the list.
     */
    fun keyAt(index: Int): Any {
        return keyFunction.invoke(index, items[index])
    }
}
