/*
 * Stacks children top to bottom with a fixed gap between neighbours, sizing the layout to the
 * widest child and the summed heights plus gaps.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

class SpacedColumnPolicy(
    private val spacing: Dp = 10.dp
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {

        // 1) 先把每个子项按子级约束测量出来
        val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        var width = 0
        var sumHeight = 0
        val placeables = ArrayList<Placeable>(measurables.size)

        measurables.forEach { m ->
            val p = m.measure(childConstraints) // 不强制最小尺寸
            // Width is the widest child; narrower ones stay left-aligned at x 0.
            width = max(width, p.width)
            sumHeight += p.height
            placeables.add(p)
        }

        // 2) 高度：总内容 + 行间距（只插在相邻项之间）
        val gapPx = spacing.roundToPx()
        // Gaps only sit between items: heights 20, 30 and 40 with a 10px gap give 90 + 10 × 2 =
        // 110, and no children give 0.
        val totalHeight = if (placeables.isNotEmpty()) {
            sumHeight + gapPx * (placeables.size - 1)
        } else {
            sumHeight
        }

        // 3) 用“内容总尺寸”做 layout
        return layout(width, totalHeight) {
            // 4) 按“当前y + 子高 + gap”逐个定位
            var y = 0
            placeables.forEach { p ->
                p.placeRelative(0, y)
                // The gap added after the last child is never used, since nothing is placed after
                // it.
                y += p.height + gapPx
            }
        }
    }
}
