package unnamed

/**
 * 空内容类型映射器
 * 为每个项返回内容类型标识(始终为null)
 *
 * @param T 列表元素类型
 */
class NullContentTypeMapper<T>(
    /** 列表数据 */
    private val items: List<T?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentTypeAt(index)
    }

    /**
     * The read only forces the bounds check. Null puts all items in one type.
     */
    fun contentTypeAt(index: Int): Any? {
        // 访问数据项(索引越界时抛出异常)
        items[index]
        // 不为项指定任何内容类型(全部返回null)
        return null
    }
}
