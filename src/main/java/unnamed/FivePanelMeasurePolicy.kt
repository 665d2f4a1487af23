/*
 * Lays out five children tagged by layoutId 1 to 5 as four panels stacked in a single left-aligned
 * column plus a fifth element flush with the right edge. measure sorts the children by tag. It
 * then reads the mode from layoutModeProvider and uses it to pick a top-down or a bottom-up stack.
 * Both branches measure through ConstrainedMeasure.measureWith and clamp the placer's width and
 * height to the incoming constraints. They then hand the placeables to a companion helper, which
 * computes every y offset from the clamped box and the panel heights.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * layoutModeProvider is invoked at the start of every measure call, so a changed mode takes effect
 * on the next remeasure without a new policy instance.
 */
internal class FivePanelMeasurePolicy(
    private val layoutModeProvider: () -> Int,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val mode = layoutModeProvider()
        var leftPanel: Measurable? = null
        var centerPanel: Measurable? = null
        var bottomPanel: Measurable? = null
        var rightPanel: Measurable? = null
        var workLottie: Measurable? = null

        // Children are matched by layoutId alone. Other ids are ignored, and if two children share
        // an id the later one in the list wins.
        for (index in 0 until measurables.size) {
            val measurable = measurables[index]
            when (measurable.layoutId) {
                1 -> leftPanel = measurable
                2 -> centerPanel = measurable
                3 -> bottomPanel = measurable
                4 -> rightPanel = measurable
                5 -> workLottie = measurable
            }
        }

        // If any of the five tags is absent, nothing is measured or placed, and the layout takes
        // the smallest size the constraints allow.
        if (leftPanel == null || centerPanel == null || bottomPanel == null || rightPanel == null || workLottie == null) {
            return layout(constraints.minWidth, constraints.minHeight) {}
        }

        // getWPA on the current mode decides between the top-down and the bottom-up stack.
        return if (WindowMode.Companion.getWPA(mode)) {
            measureAscending(constraints, leftPanel, centerPanel, bottomPanel, rightPanel, workLottie)
        } else {
            measureDescending(constraints, leftPanel, centerPanel, bottomPanel, rightPanel, workLottie)
        }
    }

    private fun MeasureScope.measureAscending(
        constraints: Constraints,
        leftPanel: Measurable,
        centerPanel: Measurable,
        bottomPanel: Measurable,
        rightPanel: Measurable,
        workLottie: Measurable,
    ): MeasureResult {
        return ConstrainedMeasure.measureWith(constraints) { placer ->
            val left = placer.measure(leftPanel)
            val center = placer.measure(centerPanel)
            val right = placer.measure(rightPanel)
            val bottom = placer.measure(bottomPanel)
            val lottie = placer.measure(workLottie)
            // The placer's width and height are clamped into the constraints, and placement uses
            // these clamped values, so the right-aligned element lines up with the clamped edges
            // rather than with the content's own extent.
            val width = constraints.constrainWidth(placer.width)
            val height = constraints.constrainHeight(placer.height)
            layout(width, height) {
                placeStackTopDown(left, center, right, bottom, lottie, width, height, this)
            }
        }
    }

    private fun MeasureScope.measureDescending(
        constraints: Constraints,
        leftPanel: Measurable,
        centerPanel: Measurable,
        bottomPanel: Measurable,
        rightPanel: Measurable,
        workLottie: Measurable,
    ): MeasureResult {
        return ConstrainedMeasure.measureWith(constraints) { placer ->
            val left = placer.measure(leftPanel)
            val right = placer.measure(rightPanel)
            val bottom = placer.measure(bottomPanel)
            val lottie = placer.measure(workLottie)
            // Unlike the top-down branch, the center panel is measured last here. The placement
            // call still receives the panels in left, center, right, bottom order.
            val center = placer.measure(centerPanel)
            val width = constraints.constrainWidth(placer.width)
            val height = constraints.constrainHeight(placer.height)
            layout(width, height) {
                placeStackBottomUp(height, left, center, right, bottom, lottie, width, this)
            }
        }
    }

    private companion object {
        // Stacks four panels downwards from the top; the last one sits in the bottom-right corner
        fun placeStackTopDown(
            left: Placeable,
            center: Placeable,
            right: Placeable,
            bottom: Placeable,
            lottie: Placeable,
            totalWidth: Int,
            totalHeight: Int,
            scope: Placeable.PlacementScope,
        ) = scope.run {
            // Each panel starts where the previous one ends. With heights 100, 200 and 50 for
            // left, center and right, center lands at y 100, right at 300 and bottom at 350.
            left.place(0, 0)
            val centerY = left.height
            center.place(0, centerY)
            val rightY = centerY + center.height
            right.place(0, rightY)
            bottom.place(0, rightY + right.height)
            // The fifth element ignores the stack and is pinned to the bottom-right corner of the
            // clamped box.
            lottie.place(totalWidth - lottie.width, totalHeight - lottie.height)
        }

        // Stacks panels upwards from the bottom edge; the last one is right-aligned above the stack
        fun placeStackBottomUp(
            totalHeight: Int,
            left: Placeable,
            center: Placeable,
            right: Placeable,
            bottom: Placeable,
            lottie: Placeable,
            totalWidth: Int,
            scope: Placeable.PlacementScope,
        ) = scope.run {
            // Offsets grow upwards from the bottom edge. With totalHeight 1000 and heights 100,
            // 200, 50 and 80, left sits at y 900, center at 700, right at 650 and bottom at 570.
            left.place(0, totalHeight - left.height)
            val centerBottom = totalHeight - left.height
            center.place(0, centerBottom - center.height)
            val rightBottom = centerBottom - center.height
            right.place(0, rightBottom - right.height)
            val bottomBottom = rightBottom - right.height
            bottom.place(0, bottomBottom - bottom.height)
            val lottieBottom = bottomBottom - bottom.height
            // The fifth element sits directly above the top of the stack, flush with the right
            // edge. If the stack is taller than totalHeight, these y values become negative.
            lottie.place(totalWidth - lottie.width, lottieBottom - lottie.height)
        }
    }
}
