package unnamed

class IndexedItemMapper(
    private val function: (Int, Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    /**
     * Passes the index with its item; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = function(index, list[index])
}
