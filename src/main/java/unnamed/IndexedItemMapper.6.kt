package unnamed

class IndexedItemMapper(
    private val block: (Int, Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    private fun invokeAt(i: Int): Any? {
        // An index outside items throws before block is called.
        return block(i, items[i])
    }

    override fun invoke(p1: Int): Any? = invokeAt(p1)
}
