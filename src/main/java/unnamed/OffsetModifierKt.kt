/*
 * Offsets a composable by fractions of its own measured size plus a pixel adjustment, clamped on
 * each axis between optional bounds. The layout modifier measures the content unchanged, stores
 * its size in a captured variable and places it at the origin. The following offset modifier then
 * reads that size when placement runs, derives bounds and offsets from it, and shifts the content
 * without changing its reported size.
 */
package unnamed

import androidx.compose.foundation.layout.offset
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * 由 0.x百分比+1.像素 组成的范围
 * 计算一个 最大 数值
 *
 * 如果为空 那么直接取最大值
 */
private fun resolveMaxBound(
    bound: Pair<Float, Int>?, boundSize: IntSize,
    isHorizontal: Boolean
) = computeMaxBound(bound, boundSize, isHorizontal)

/**
 * 由 0.x百分比+1.像素 组成的范围
 * 计算一个 最小 数值
 *
 * 如果为空 那么直接取最小值
 */
private fun resolveMinBound(
    bound: Pair<Float, Int>?, boundSize: IntSize,
    isHorizontal: Boolean
) = computeMinBound(bound, boundSize, isHorizontal)

/**
 * A bound is the width or height times the fraction, rounded, plus the pixel part, so a (0.5f, 8)
 * bound on width 200 gives 108; null leaves the upper side open with Int.MAX_VALUE.
 */
private fun computeMaxBound(
    bound: Pair<Float, Int>?,
    boundSize: IntSize,
    isHorizontal: Boolean
): Int {
    if (bound == null) return Int.MAX_VALUE
    val sizePx = boundSize.run { if (isHorizontal) width else height }
    return (sizePx * bound.first).roundToInt() + bound.second
}

private fun computeMinBound(
    bound: Pair<Float, Int>?,
    boundSize: IntSize,
    isHorizontal: Boolean
): Int {
    // Uses the same formula as the max bound, but null gives Int.MIN_VALUE, which leaves the lower
    // side open.
    if (bound == null) return Int.MIN_VALUE
    val sizePx = boundSize.run { if (isHorizontal) width else height }
    return (sizePx * bound.first).roundToInt() + bound.second
}

/**
 * 布局偏移 改了可以控制四边距离的初始偏移位置
 *
 *
 * ***注意 :
 * 如果你想偏移这个控件 可以在具有足够范围的 Layout控件下
 * 但是不要在 以[Modifier]为参数的布局控件下 ，虽然这个可以成功偏移
 * 但可能会表现为 隐藏 因为其 底层就是用[Modifier.layout]实现的
 */
fun Modifier.layoutOffset(
    spaceTPercentage: Float, spaceBPercentage: Float,
    adjustOffset: IntOffset = IntOffset.Zero,
    maxBound: Pair<Float, Int>? = null,
    minBound: Pair<Float, Int>? = null
): Modifier {
    // Written during measurement and read by the offset lambda; until the first measure it stays
    // zero, so the offset is then just adjustOffset clamped by the pixel parts of the bounds.
    var realSize: IntSize = IntSize.Zero
    return this.layout { measurable, constraints ->
        measurable.measure(constraints).let { placeable ->
            realSize = IntSize(placeable.width, placeable.height)
            layout(placeable.width, placeable.height) {
                placeable.placeRelative(0, 0)
            }
        }
    }.offset {
        val maxBound = realSize.run {
            IntOffset(
                // 水平限制数值
                resolveMaxBound(maxBound, this, isHorizontal = true),
                // 竖直限制数值
                resolveMaxBound(maxBound, this, isHorizontal = false)
            )
        }
        val minBound = realSize.run {
            IntOffset(
                // 水平限制数值
                resolveMinBound(minBound, this, isHorizontal = true),
                // 竖直限制数值
                resolveMinBound(minBound, this, isHorizontal = false)
            )
        }
        // x scales width by spaceTPercentage and y scales height by spaceBPercentage; toInt
        // truncates, so width 200, 0.333f and adjust 10 give 66 + 10 = 76 before clampInt receives
        // it with the bounds above.
        IntOffset(
            // 水平偏移
            x = clampInt(
                lower = minBound.x,
                value = (realSize.width * spaceTPercentage).toInt() + adjustOffset.x,
                upper = maxBound.x
            ),
            // 竖直偏移
            y = clampInt(
                lower = minBound.y,
                value = (realSize.height * spaceBPercentage).toInt() + adjustOffset.y,
                upper = maxBound.y
            )
        )
    }
}
