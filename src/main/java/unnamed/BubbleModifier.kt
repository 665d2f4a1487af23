package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset
import kotlin.math.roundToInt

/**
 * 放置子项
 *
 * @param placeable 可放置项
 * @param plusX X 偏移
 * @param plusY Y 偏移
 * @param scope 放置范围
 */
private fun placeBubbleChild(placeable: Placeable, plusX: Int, plusY: Int, scope: Placeable.PlacementScope) {
    with(scope) {
        placeable.placeRelative(plusX, plusY)
    }
}

/**
 * 测量
 *
 * @param state 气泡状态
 * @param scope 范围
 * @param measurable 可测量
 * @param constraints 限制
 * @return [MeasureResult]
 */
private fun measureBubble(state: BubbleState, scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
    return scope.layoutBubble(state, measurable, constraints)
}

/**
 * 裁剪指定图形的矩形
 *
 * @param shadow 阴影：可选的阴影参数
 * @param borderStroke 边框：可选的边框参数
 * @param backgroundColor 背景颜色
 * @param state 气泡形状的状态：用于确定气泡的外观和位置
 * @param modifier 原始修饰符
 * @return [Modifier]
 */
@Suppress("COMPOSE_APPLIER_CALL_MISMATCH")
@Composable
private fun bubble(state: BubbleState, shadow: BubbleShadow?, borderStroke: BorderStroke?, backgroundColor: Color, modifier: Modifier): Modifier {
    val density = LocalDensity.current
    // Keyed on state and density, so a density change rebuilds the shape with the new density.
    val shape = remember(state, density) {
        // 创建形状
        BubbleShapes.createShape(state, density.density)
    }
    // Shadow and border come before clip so the clip cannot cut them off. The background and child
    // content are clipped to the bubble shape.
    return modifier
        .then(if (shadow != null) Modifier.shadow(elevation = shadow.elevation, shape = shape, ambientColor = shadow.ambientColor, spotColor = shadow.spotColor) else Modifier)
        .then(if (borderStroke != null) Modifier.border(borderStroke, shape) else Modifier)
        .clip(shape).background(backgroundColor, shape)
        // 布局
        .layout { measurable, constraints -> measureBubble(state, this, measurable, constraints) }
}

/**
 * 裁剪指定图形的矩形
 *
 * @param shadow 阴影：可选的阴影参数
 * @param borderStroke 边框：可选的边框参数
 * @param color 颜色：背景颜色，默认为透明色
 * @param state 气泡形状的状态：用于确定气泡的外观和位置
 * @return [Modifier]
 */
@Suppress("UNUSED")
fun Modifier.drawBubble(state: BubbleState, color: Color = Color.Transparent, shadow: BubbleShadow? = null, borderStroke: BorderStroke? = null): Modifier = composed(inspectorInfo = debugInspectorInfo {
    name = "drawBubble"
    properties["bubbleState"] = state
    properties["color"] = color
    properties["shadow"] = shadow
    properties["borderStroke"] = borderStroke
}) {
    bubble(state, shadow, borderStroke, color, this)
}

/**
 * 布局
 *
 * @param state 气泡状态
 * @param constraints 限制
 * @param measurable 可测量
 * @return [MeasureResult]
 */
fun MeasureScope.layoutBubble(state: BubbleState, measurable: Measurable, constraints: Constraints): MeasureResult {
    // For example, 8 dp at density 2.75 rounds to 22 px.
    val arrowWidthPx = (state.arrowWidthDp * density).roundToInt()
    val arrowHeightPx = (state.arrowHeightDp * density).roundToInt()
    val isLeftArrow = state.isLeftCorner()
    val isTopArrow = state.isTopEdge()
    // 判断箭头是否在水平两侧（左或右）
    val isHorizontalArrow = state.hasSideCorner()
    // 判断箭头是否在垂直两侧（上或下）
    val isVerticalArrow = state.hasHorizontalEdge()
    // 计算内容约束的调整量（只在箭头占据相应方向时才减少约束）
    val ofC = if (isHorizontalArrow) arrowWidthPx else 0
    // Constraints.offset clamps negative results at 0. An arrow larger than the max size leaves
    // the content 0 wide or high rather than failing.
    val ofR = if (isVerticalArrow) arrowHeightPx else 0
    // 调整约束以适应箭头大小（只在箭头占据相应方向时才减少约束）
    val contentConstraints = constraints.offset(-ofC, -ofR)
    // 使用调整后的约束进行测量
    val placeable = measurable.measure(contentConstraints)
    // 计算最终布局大小：内容大小 + 箭头大小（只在箭头占据相应方向时加上）
    val width = constraints.constrainWidth(placeable.width + ofC)
    // For example, 100x40 content with a 12 px side arrow gives 112x40, then clamped back into the
    // incoming constraints.
    val height = constraints.constrainHeight(placeable.height + ofR)
    val ofCoord = state.alignment
    val ofD = state.arrowShape
    // 限制箭头大小不超过布局大小
    val w = arrowWidthPx.coerceAtMost(width).toFloat()
    // The arrow is clamped so its bounds stay inside a layout the constraints forced smaller.
    val h = arrowHeightPx.coerceAtMost(height).toFloat()
    // 计算箭头边界矩形位置 - 使用实际的布局尺寸来计算边界
    state.setArrowBounds(RoundRectPaths.computeBounds(state, w, h, density, width.toFloat(), height.toFloat()))
    // 根据箭头边界计算箭头位置
    val rect = state.getArrowBounds()
    // This reads the arrowBounds written just above, so it must run after that assignment. Both
    // values are stored on state during measurement.
    state.setPosition(BubbleShapes.computePosition(ofCoord, ofD, rect.left, rect.top, rect.right, rect.bottom, w, h))
    // 箭头在左侧或顶部时，内容需要让出箭头的空间
    val p1 = if (isLeftArrow) arrowWidthPx else 0
    // For a right or bottom arrow the content sits at 0 and the arrow space follows it.
    val p2 = if (isTopArrow) arrowHeightPx else 0
    return layout(width, height) {
        placeBubbleChild(placeable, p1, p2, this)
    }
}
