package unnamed

class ItemAccessor(
    private val items: List<*>
) : (Int) -> Any? {
    private fun accessItem(i: Int): Any? {
        // Only checks the index, which throws if out of range; otherwise always returns null.
        items[i]
        return null
    }

    override fun invoke(p1: Int): Any? = accessItem(p1)
}
