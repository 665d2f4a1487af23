package unnamed

class ItemAccessor(
    private val list: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reads the item but supplies no value for it
        list[index]
        // An out-of-range index throws before null is returned.
        return null
    }
}
