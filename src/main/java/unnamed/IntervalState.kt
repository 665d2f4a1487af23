package unnamed

/**
 * 间隔状态，可变数据类
 */
data class IntervalState(
    var IntervalLastElementIndexes: IntArray,      // 区间最后一个元素的索引
    var TotalSpacesCountBeforeIntervals: IntArray, // 区间之前的空位总数
    var IntervalLastElementPositions: IntArray,    // 区间最后一个元素的位置
    var ElementsCount: Int = 0,                    // 元素数量
    var LastElementAbsoluteIndex: Int = 0,         // 最后一个元素的绝对索引
    var OffsY: Int = 0                             // 偏移Y
)
