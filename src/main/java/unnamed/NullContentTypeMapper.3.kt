package unnamed

// Content type for every list position is null; the lookup still checks the index.
class NullContentTypeMapper(
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentTypeAt(index)
    }

    fun contentTypeAt(index: Int): Any? {
        // Read only so that an out-of-range index throws, as a real lookup would.
        items[index]
        return null
    }
}
