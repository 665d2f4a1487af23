package unnamed

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlin.math.abs

/**
 * The classification index that belongs to the effect shown at the centre of the effect list:
 * the group whose [FilterEffectGroup.fromIndex] until [FilterEffectGroup.toIndex] holds the centred row
 * less [headerOffset] rows before the first group. -1 when nothing is laid out or no group holds it.
 */
object CenterIndexCalculator {
    fun findCenterIndex(
        itemsAvailable: List<FilterEffectGroup>,
        layoutInfo: LazyListLayoutInfo,
        headerOffset: Int = 0,
    ): Int {
        val visible = layoutInfo.visibleItemsInfo
        if (visible.isEmpty()) return -1
        val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.beforeContentPadding +
            (layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding)) / 2
        val centered = visible.minByOrNull { abs(it.offset + it.size / 2 - viewportCenter) } ?: return -1
        val row = centered.index - headerOffset
        return itemsAvailable.indexOfFirst { row >= it.fromIndex && row < it.toIndex }
    }
}
