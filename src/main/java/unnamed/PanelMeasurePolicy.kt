/*
 * Lays out up to four children, tagged by layoutId 0 to 3, in one of two arrangements, picked on
 * each measure pass from the mode value in modeState. measure sorts the children into slots and
 * checks that the required ones are there. It then hands them to one of the two measure helpers,
 * which measures them through a shared ConstraintPlaceable and then calls the matching placement
 * function inside layout. Each child is wrapped in a small function object that forwards the
 * constraints straight to its measure call.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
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

internal class PanelMeasurePolicy(
    private val modeState: State<Int>
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Each slot holds the last child found with that layoutId; children with any other id are
        // never measured or placed.
        var mainDisplay: Measurable? = null
        var bottomController: Measurable? = null
        var sidePanel: Measurable? = null
        var brightMask: Measurable? = null

        for (i in 0 until measurables.size) {
            val item = measurables[i]
            when (item.layoutId) {
                0 -> mainDisplay = item
                1 -> bottomController = item
                2 -> sidePanel = item
                3 -> brightMask = item
            }
        }

        // Ids 0, 1 and 2 must all be present; id 3 is optional and is used only by the side-panel
        // branch.
        return if (mainDisplay != null && bottomController != null && sidePanel != null) {
            // Because modeState is read during measure, a change to its value causes a new measure
            // pass and can switch branches.
            val isDefaultMode = WindowMode.Companion.getWPA(modeState.value)
            if (isDefaultMode) {
                measureWithSidePanel(mainDisplay, bottomController, sidePanel, brightMask, constraints)
            } else {
                // Any child with id 3 is ignored in this branch.
                measureWithoutSidePanel(mainDisplay, bottomController, sidePanel, constraints)
            }
        } else {
            // 缺少必需的子项时不放置任何内容
            layout(0, 0) {}
        }
    }

    private fun MeasureScope.measureWithSidePanel(
        mainDisplay: Measurable,
        bottomController: Measurable,
        sidePanel: Measurable,
        brightMask: Measurable?,
        constraints: Constraints
    ): MeasureResult {
        // The layout always takes the full maximum constraints, whatever sizes the children end up
        // with.
        val width = constraints.maxWidth
        val height = constraints.maxHeight

        // A single measurer is shared by all four measurements, which run in this order: bottom,
        // main, mask, side.
        val measurer = ConstraintPlaceable(constraints)
        val bottomPlaceable = measurer.measure(MeasureFunctionThree(bottomController))
        val mainPlaceable = measurer.measure(MeasureFunctionOne(mainDisplay))
        val brightMaskPlaceable = brightMask?.let { measurer.measure(MeasureFunctionTwo(it)) }
        val sidePlaceable = measurer.measure(MeasureFunctionFour(sidePanel))

        return layout(width, height) {
            placeStacked(
                sidePlaceable,
                bottomPlaceable,
                brightMaskPlaceable,
                width,
                mainPlaceable,
                height,
                this
            )
        }
    }

    fun MeasureScope.measureWithoutSidePanel(
        mainDisplay: Measurable,
        bottomController: Measurable,
        sidePanel: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // Here the measurer is shared by three measurements, which run in this order: main,
        // bottom, side.
        val measurer = ConstraintPlaceable(constraints)
        val mainPlaceable = measurer.measure(MeasureFunctionFive(mainDisplay))
        val bottomPlaceable = measurer.measure(MeasureFunctionSix(bottomController))
        val sidePlaceable = measurer.measure(MeasureFunctionSeven(sidePanel))

        // The size is what the measurer reports, clamped into the constraints; for example, a
        // reported width of 1200 against a maxWidth of 1080 gives 1080.
        val layoutWidth = constraints.constrainWidth(measurer.getMaxWidth())
        val layoutHeight = constraints.constrainHeight(measurer.getMaxHeight())

        return layout(layoutWidth, layoutHeight) {
            placeRightAndBelow(
                mainPlaceable,
                layoutWidth,
                bottomPlaceable,
                sidePlaceable,
                this
            )
        }
    }

    // 自上而下依次堆叠前三项，最后一项贴在右下角
    private fun placeStacked(
        sidePlaceable: Placeable,
        bottomPlaceable: Placeable,
        brightMaskPlaceable: Placeable?,
        layoutWidth: Int,
        mainPlaceable: Placeable,
        layoutHeight: Int,
        placementScope: Placeable.PlacementScope
    ) {
        with(placementScope) {
            // The side child sits at the top-left, and each later stacked child starts where the
            // one above it ends.
            sidePlaceable.place(0, 0)
            val sideHeight = sidePlaceable.height
            bottomPlaceable.place(0, sideHeight)

            // For example, with a side height of 100 and a bottom height of 60, the bottom child
            // goes at y=100 and the mask at y=160.
            val bottomTop = sideHeight + bottomPlaceable.height
            brightMaskPlaceable?.let {
                it.place(0, bottomTop)
            }

            // Anchored to the bottom-right corner. For example, a 300x400 child in a 1080x2000
            // layout goes at (780, 1600).
            mainPlaceable.place(layoutWidth - mainPlaceable.width, layoutHeight - mainPlaceable.height)
        }
    }

    // 第一项靠右置顶，其余两项在其下方依次靠左排列
    private fun placeRightAndBelow(
        mainPlaceable: Placeable,
        layoutWidth: Int,
        bottomPlaceable: Placeable,
        sidePlaceable: Placeable,
        placementScope: Placeable.PlacementScope
    ) {
        with(placementScope) {
            val mainWidth = mainPlaceable.width

            // Right-aligned at the top. For example, a 500-wide child in a 1080-wide layout starts
            // at x=580.
            mainPlaceable.place(layoutWidth - mainWidth, 0)
            bottomPlaceable.place(0, mainPlaceable.height)

            // For example, with a main height of 300 and a bottom height of 80, the side child
            // goes at y=380.
            val bottomTop = mainPlaceable.height + bottomPlaceable.height
            sidePlaceable.place(0, bottomTop)
        }
    }

    /**
     * Each of the seven wrapper classes holds one measurable and passes the constraints it is
     * given to it unchanged.
     */
    private class MeasureFunctionOne(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }

    private class MeasureFunctionTwo(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }

    private class MeasureFunctionThree(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }

    private class MeasureFunctionFour(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }

    private class MeasureFunctionFive(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }

    private class MeasureFunctionSix(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }

    private class MeasureFunctionSeven(private val measurable: Measurable) : (Constraints) -> Placeable {
        override fun invoke(constraints: Constraints): Placeable = measurable.measure(constraints)
    }
}
