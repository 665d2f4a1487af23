package unnamed

/**
 * 索引键映射器，用于LazyList的key优化
 */
internal class IndexedKeyMapper(private val keyFunction: (Int, Any?) -> Any,
                                private val items: List<Any>) : (Int) -> Any {
    fun getKey(index: Int): Any {
        // Keys come from keyFunction given the index and its item. An out-of-range index throws
        // here.
        return keyFunction(index, items[index])
    }
    override fun invoke(index: Int): Any = getKey(index)
}
