/*
 * Lays out up to three children chosen by layoutId and always takes the full maximum size. Child 2
 * fills the whole box and is placed first, so it sits beneath the others. When mode is 1, child 0
 * is sized from the available height times ratio and set just left of the vertical centre line,
 * with child 1 just right of it. If child 0 would be under half the width, a compensation value
 * shrinks child 0 and pushes both apart from the centre. In any other mode, child 0 is centred at
 * the top and child 1 is centred at the bottom, both at natural size. measure returns the
 * placeables and the compensation as a Triple, which placeChildren reads.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.ralbenex.telsatec.splash.aspectRatio

/**
 * 按 layoutId 0/1/2 测量并放置子项的测量策略
 */
class SplitMeasurePolicy(
    mode: Int
) : MeasurePolicy {

    // 排列方向，mode 为 1 时横向，否则纵向
    private val horizontal = mode == 1

    // 宽高比例
    private val ratio = aspectRatio

    /**
     * Each child's layoutId must be an Int or null for the casts below; for each of ids 0, 1 and
     * 2, only the first matching child is used.
     */
    override fun MeasureScope.measure(
        list: List<Measurable>,

        constraints: Constraints
    ): MeasureResult {

        // layoutId 为 0 的子项
        val divider = list.firstOrNull { (it.layoutId as Int?) == 0 }

        // layoutId 为 1 的子项
        val left = list.firstOrNull { (it.layoutId as Int?) == 1 }

        // Only the narrow horizontal case sets a non-zero value; the Triple carries it back out.
        var rampCompensation = 0

        // 测量结果：(divider, left, 偏移补偿)
        val result = if (horizontal) {

            // 横向排列 可用高度
            val totalHeight = constraints.maxHeight

            // 按比例计算宽度并限制上限
            val sliderWidth = (totalHeight * ratio).toInt()
                .coerceAtMost((constraints.maxWidth * 2) / 3)
                .coerceAtMost(constraints.maxWidth - 100.dp.roundToPx())
                .coerceAtLeast(0)

            // 宽度不足一半时
            // 计算补偿并缩小高度
            if (sliderWidth < constraints.maxWidth / 2) {

                // 补偿为不足部分的 1/4
                rampCompensation = (( constraints.maxWidth /  2 - sliderWidth ) / 4)
                    .coerceAtMost(totalHeight / 2)

                // 高度减去两倍补偿
                val destHeight = totalHeight - rampCompensation * 2

                // 按比例重新计算宽度
                val destWidth = (destHeight * ratio).toInt()

                // 按新的大小测量
                val dividerSize = divider?.measure(
                    Constraints.fixed(destWidth, destHeight)
                )
                // Child 1 gets child 0's height, so both halves line up vertically.
                val leftHeight = dividerSize?.height ?: constraints.maxHeight
                val rightWidth = (constraints.maxWidth - (dividerSize?.width ?: 0))

                // Child 1's width is capped at half the width minus twice the compensation.
                // Example: maxWidth 1000, sliderWidth 300, compensation (500-300)/4 = 50, so the
                // cap is 400.
                val rightSize = left?.measure(
                    Constraints.fixed(
                        rightWidth.coerceIn(0, constraints.maxWidth / 2 - rampCompensation * 2),
                        leftHeight
                    )
                )

                Triple(dividerSize, rightSize, rampCompensation)
            } else {
                // 第一区域占据一半以上画面
                val dividerSize = divider?.measure(
                    Constraints.fixed(
                        width = sliderWidth,
                        height = totalHeight
                    )
                )
                // 第二区域占据剩余的空间
                val rightWidth = (constraints.maxWidth - (dividerSize?.width ?: 0))
                val rightHeight = dividerSize?.height ?: constraints.maxHeight

                // Compensation is still 0 in this branch, so child 1's width is capped at exactly
                // half the width.
                val rightSize = left?.measure(
                    Constraints.fixed(width = rightWidth.coerceIn(0, constraints.maxWidth / 2 - rampCompensation * 2), rightHeight)
                )

                Triple(dividerSize, rightSize, rampCompensation)
            }
        } else {
            // 纵向排列

            // 测量大小约束
            val mConstraints = constraints.copy(
                minWidth = 0,
                minHeight = 0
            )

            // 测量之后的 子项
            val rightSize = left?.measure(mConstraints)
            // The vertical mode passes both children the same loose constraints and leaves their
            // sizes uncapped by each other.
            val dividerSize = divider?.measure(mConstraints)

            Triple(dividerSize, rightSize, 0)
        }

        // layoutId 为 0 的测量结果
        val sliderSize = result.first

        // layoutId 为 1 的测量结果
        val rightSize = result.second

        // layoutId 为 2 的子项
        val rightContent = list.firstOrNull { (it.layoutId as Int?) == 2 }

        // This is the value the placement step uses. It is 0 unless the narrow horizontal case
        // ran.
        rampCompensation = result.third
        
        // Child 2 is fixed to the full box regardless of the other two.
        val size = rightContent
            ?.measure(
                Constraints.fixed(constraints.maxWidth, constraints.maxHeight)
            )

        return layout(
            width = constraints.maxWidth,
            height = constraints.maxHeight
        ) {
            placeChildren(size, sliderSize, rightSize, constraints, rampCompensation, this)
        }
    }

    /**
     * 放置子项
     */
    private fun placeChildren(
        content: Placeable?,

        divider: Placeable?,

        left: Placeable?,

        constraints: Constraints,

        rampCompensation: Int,

        scope: Placeable.PlacementScope
    ) {
        // 放置内容
        content?.let {
            with(scope) { it.place(0, 0) }
        }

        // 横向放置
        if (horizontal) {
            // The right edge of child 0 sits compensation pixels left of centre. With maxWidth
            // 1000, width 250 and compensation 50, x is 500 - 250 - 50 = 200.
            divider?.let {
                // 放在中线左侧，再向左偏移补偿值
                val leftX = constraints.maxWidth / 2 - it.width - rampCompensation
                // y 轴居中
                val leftY = (constraints.maxHeight - it.height) / 2
                with(scope) { it.place(leftX, leftY) }
            }

            // The left edge of child 1 sits compensation pixels right of centre, so the two
            // children leave a gap of twice the compensation between them.
            left?.let {
                // 放在中线右侧，再向右偏移补偿值
                val leftX = constraints.maxWidth / 2 + rampCompensation
                // y 轴居中
                val leftY = (constraints.maxHeight - it.height) / 2
                with(scope) { it.place(leftX, leftY) }
            }

        } else {
            // 纵向排列
            divider?.apply {
                with(scope) {
                    place(
                        (constraints.maxWidth - width) / 2,
                        0
                    )
                }
            }
            // Placed flush with the bottom edge, and may overlap child 0 when their heights add up
            // to more than maxHeight.
            left?.apply {
                with(scope) {
                    place(
                        (constraints.maxWidth - width) / 2,
                        constraints.maxHeight - height
                    )
                }
            }
        }
    }

}
