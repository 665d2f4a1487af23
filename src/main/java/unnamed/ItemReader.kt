package unnamed

/**
 * Yields null for every valid index, whatever the item holds.
 */
internal class ItemReader(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Only checks that the index is in range; no value is produced.
        items[index]
        return null
    }
}
