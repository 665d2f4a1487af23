/*
 * Measures children one after another for a flow-style layout. Each `placeWith` call measures one
 * child with the current constraints, then shrinks the remaining height by that child's height. It
 * also records the largest width and height seen, advances the `x` and `y` cursors and counts
 * children. Calls must be made in placement order, because each measurement sees the space left by
 * earlier ones.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import kotlin.math.max

/**
 * 放置器实现，测量子组件并累计其尺寸与数量
 *
 * @param initialConstraints 初始约束条件，用于定义布局容器的尺寸范围
 */
class FlowPlacer(initialConstraints: Constraints) : MeasureResult2 {
    // 当前布局约束条件，会随布局过程动态调整
    override var constraints: Constraints = initialConstraints.copy(minWidth = 0, minHeight = 0)

    // 已放置组件的最大宽度
    override var maxWidth = 0

    // 已放置组件的最大高度
    override var maxHeight = 0

    // 当前已放置的组件数量
    override var index = 0

    // 下一个可用的水平放置位置
    override var x = 0

    // 下一个可用的垂直放置位置
    override var y = 0

    // 实现放置接口 - 测量组件并更新相关状态
    override fun placeWith(function: (Constraints) -> Placeable): Placeable {
        // 调用传入的function来测量组件
        val placeable = function(constraints)

        // 更新剩余可用空间约束，减去已用高度
        constraints = constraints.offset(
            vertical = -placeable.height
        )

        // 更新最大宽高
        maxWidth = maxWidth.coerceAtLeast(placeable.width)
        // Width and height maxima are tracked separately, so they can come from different
        // children.
        maxHeight = maxHeight.coerceAtLeast(placeable.height)

        // 更新下一个放置位置
        x += placeable.width
        // Both cursors advance on every call. For example, children of 40×20 and 30×10 leave `x`
        // at 70 and `y` at 30.
        y += placeable.height

        // 累加已放置组件数量
        index += 1

        // 返回已测量的组件
        return placeable
    }
}
