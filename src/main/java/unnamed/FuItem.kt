package unnamed

/**
 * FU 模型的数据项。
 *
 * @property bean 美颜项
 * @property attr 模型属性
 */
data class FuItem(
    val bean: BeautyItem,
    val attr: ModelAttributes,
    val groupIndex: Int,
    val isFirstInGroup: Boolean,
    val isLastInGroup: Boolean,
    var isFirst: Boolean = true
)
