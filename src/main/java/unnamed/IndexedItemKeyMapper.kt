package unnamed

/**
 * 索引项键映射器
 * 用于将列表索引映射为Compose的唯一键
 *
 * @param T 列表元素类型
 */
class IndexedItemKeyMapper<T>(
    /** 键生成函数,接受索引和对应的数据项,返回Compose使用的唯一标识 */
    private val keyFactory: (Int, T?) -> Any,
    /** 原始数据列表,用于传递给键生成函数 */
    private val items: List<T?>
) {
    /**
     * Null items reach keyFactory unchanged. Keys must stay unique within the list.
     */
    fun keyAt(index: Int): Any {
        // 获取对应的数据项
        val item = items[index]

        // 生成Compose使用的唯一键
        return keyFactory(index, item)
    }
}
