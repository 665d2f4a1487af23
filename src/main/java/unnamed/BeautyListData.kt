package unnamed

/**
 * - [groups]        功能分组
 * - [items]         全部道具列表
 * - [groupOffsets]  分组对应的索引
 */
data class BeautyListData(
    val groups: List<BeautyGroup>,
    val items: List<FuItem>,
    val groupOffsets: List<Int>
)
