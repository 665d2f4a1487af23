package unnamed

/**
 * Adapts an (index, item) mapper into an index-only function; the index must be in range.
 */
class IndexedItemMapper<out R, T> (
    private val mapper: (index: Int, T) -> R,
    private val items: List<T>,
): (Int) -> R {

    /**
     * 列表适配器
     * @param index 索引
     */
    fun mapIndexed(index: Int): R =
        mapper(index, items[index])

    override fun invoke(p1: Int) = mapIndexed(p1)
}
