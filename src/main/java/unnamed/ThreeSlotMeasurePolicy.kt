/*
 * Lays out three children picked by layoutId 1, 2 and 3, stacked either from the top or from the
 * bottom. When all three are present, the value from modeProvider goes to
 * WindowMode.Companion.getWPA. True selects measureTopDown and false selects measureBottomUp. Both
 * size the layout to maxWidth and maxHeight clamped into the constraints, and both place slot 3
 * against the right edge.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * 三槽位测量策略
 *
 * 根据窗口模式选择从上到下或从下到上的布局方向
 */
class ThreeSlotMeasurePolicy(
    private val modeProvider: () -> Int,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        var top: Measurable? = null
        var bottom: Measurable? = null
        var center: Measurable? = null
        // Other ids are ignored, and a later child with a repeated id replaces the earlier one.
        measurables.forEach { measurable ->
            when (measurable.layoutId) {
                1 -> top = measurable
                2 -> bottom = measurable
                3 -> center = measurable
            }
        }
        val slotTop = top
        val slotBottom = bottom
        val slotCenter = center
        if (slotTop != null && slotBottom != null && slotCenter != null) {
            // 根据窗口模式调整布局逻辑
            return if (WindowMode.Companion.getWPA(modeProvider())) {
                measureTopDown(constraints, slotTop, slotBottom, slotCenter)
            } else {
                measureBottomUp(constraints, slotTop, slotBottom, slotCenter)
            }
        } else {
            // If any slot is missing, nothing is placed and the layout takes the constraints'
            // minimum size.
            return layout(constraints.minWidth, constraints.minHeight, placementBlock = {})
        }
    }

    /**
     * 从上到下布局
     */
    fun MeasureScope.measureTopDown(
        constraints: Constraints,
        top: Measurable,
        bottom: Measurable,
        center: Measurable,
    ): MeasureResult {
        return ConstrainedMeasure.withConstraints(constraints) {
            val topPlaceable = measure(top)
            val bottomPlaceable = measure(bottom)
            val centerPlaceable = measure(center)
            val w = constraints.constrainWidth(maxWidth)
            val h = constraints.constrainHeight(maxHeight)
            layout(w, h) {
                // navBar位于顶部
                topPlaceable.place(0, 0)
                // navBar下面 topBar
                val topBarPlaceY = topPlaceable.height
                // With w 1080, h 2000, slot 1 80 high and slot 3 300 by 400, slot 2 goes to y 80
                // and slot 3 to (780, 1600).
                bottomPlaceable.place(0, topBarPlaceY)
                // 内容槽位靠右下角对齐
                val centerPlaceX = w - centerPlaceable.width
                val centerPlaceY = h - centerPlaceable.height
                centerPlaceable.place(centerPlaceX, centerPlaceY)
            }
        }
    }

    /**
     * 从下到上布局
     */
    fun MeasureScope.measureBottomUp(
        constraints: Constraints,
        top: Measurable,
        bottom: Measurable,
        center: Measurable,
    ): MeasureResult {
        return ConstrainedMeasure.withConstraints(constraints) {
            val bottomPlaceable = measure(bottom)
            val centerPlaceable = measure(center)
            val topPlaceable = measure(top)
            val w = constraints.constrainWidth(maxWidth)
            val h = constraints.constrainHeight(maxHeight)
            layout(w, h) {
                // navBar位于底部
                val bottomTop = h - topPlaceable.height
                // Slots stack upward: with h 2000, heights 80 and 120 for slots 1 and 2, slot 3
                // 400 high, slot 1 lands at y 1920, slot 2 at 1800 and slot 3 at 1400. If the
                // heights exceed h, the upper slots get negative y.
                topPlaceable.place(0, bottomTop)
                // navBar上面 topBar
                val topBarPlaceY = bottomTop - bottomPlaceable.height
                bottomPlaceable.place(0, topBarPlaceY)
                // topBar上面 content 靠右对齐
                val centerPlaceX =
                    w - centerPlaceable.width
                val centerPlaceY = topBarPlaceY - centerPlaceable.height
                centerPlaceable.place(centerPlaceX, centerPlaceY)
            }
        }
    }
}
