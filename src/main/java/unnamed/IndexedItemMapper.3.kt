package unnamed

class IndexedItemMapper(
    private val transform: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Passes index and item to transform. An out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any? = items[index].let { item -> transform(index, item) }
}
