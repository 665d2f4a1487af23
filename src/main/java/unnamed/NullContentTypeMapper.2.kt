package unnamed

/**
 * 空内容类型映射器，用于LazyList的contentType优化
 */
internal class NullContentTypeMapper(private val items: List<Any?>) : (Int) -> Any? {
    fun getContentType(index: Int): Any? {
        items[index]// 访问一下确保items存在
        // Every index yields null, so all items share one content type.
        return null
    }
    override fun invoke(index: Int): Any? = getContentType(index)
}
