/*
 * Lays out four children, picked by layout ids 0 to 3, in one of two arrangements. The choice
 * depends on windowModeState passed through WindowMode.Companion.getWPA. Because the state is read
 * inside measure, Compose measures again when it changes. Both arrangements measure every child
 * through one PlaceableLayoutInfo, then place the children with a shared helper. If any of the
 * four ids is missing, nothing is shown.
 */
package unnamed

import androidx.compose.runtime.State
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

class ToneLayoutPolicy(private val windowModeState: State<Int>) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        var paneFirst: Measurable? = null
        var paneSecond: Measurable? = null
        var paneThird: Measurable? = null
        var paneFourth: Measurable? = null
        // Ids other than 0 to 3 are ignored, and a later child with a repeated id replaces the
        // earlier one.
        for (measurable in measurables) {
            when (measurable.layoutId) {
                0 -> {
                    paneFirst = measurable
                }

                1 -> {
                    paneSecond = measurable
                }

                2 -> {
                    paneThird = measurable
                }

                3 -> {
                    paneFourth = measurable
                }
            }
        }
        if (paneFirst != null && paneSecond != null && paneThird != null && paneFourth != null) {
            val isDefaultMode = WindowMode.Companion.getWPA(windowModeState.value)
            return if (isDefaultMode) {
                measureLandscape(
                    paneFirst,
                    paneSecond,
                    paneThird,
                    paneFourth,
                    constraints
                )
            } else {
                measurePortrait(
                    paneFirst,
                    paneSecond,
                    paneThird,
                    paneFourth,
                    constraints
                )
            }
        }
        // The result is an empty 0×0 layout with no children placed.
        return layout(0, 0) {}
    }

    /**
     * Stacks the first three top-down at x = 0, each starting below the last. The fourth is pinned
     * to the bottom-right corner. Example: heights 50 and 30 put the second at y = 50 and the
     * third at y = 80; paneWidth 400 with fourth width 100 gives x = 300.
     */
    private fun Placeable.PlacementScope.placeStacked(
        paneFirst: Placeable,
        paneSecond: Placeable,
        paneThird: Placeable,
        paneWidth: Int,
        paneFourth: Placeable,
        paneHeight: Int,
    ) {
        paneFirst.place(0, 0)
        var mY = paneFirst.height
        paneSecond.place(0, mY)
        mY += paneSecond.height
        paneThird.place(0, mY)
        paneFourth.place(
            paneWidth - paneFourth.width,
            paneHeight - paneFourth.height
        )
    }

    /**
     * The first is right-aligned at the top, so paneWidth 400 and width 120 give x = 280. The rest
     * stack beneath it at x = 0, starting at the first one's height.
     */
    private fun Placeable.PlacementScope.placeRightAligned(
        paneFirst: Placeable,
        paneWidth: Int,
        paneSecond: Placeable,
        paneThird: Placeable,
        paneFourth: Placeable,
    ) {
        paneFirst.place(paneWidth - paneFirst.width, 0)
        var mY = paneFirst.height
        paneSecond.place(0, mY)
        mY += paneSecond.height
        paneThird.place(0, mY)
        mY += paneThird.height
        paneFourth.place(0, mY)
    }

    private fun MeasureScope.measureLandscape(
        paneFirst: Measurable,
        paneSecond: Measurable,
        paneThird: Measurable,
        paneFourth: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // This branch takes the full maximum size given by the constraints, whatever the children
        // measure. Children are measured in the order 3, 1, 0, 2.
        val paneWidth = constraints.maxWidth
        val paneHeight = constraints.maxHeight
        val scope = PlaceableLayoutInfo(initialConstraints = constraints)
        val fourth = scope.measure(paneFourth::measure)
        val second = scope.measure(paneSecond::measure)
        val first = scope.measure(paneFirst::measure)
        val third = scope.measure(paneThird::measure)
        return layout(paneWidth, paneHeight) {
            // The arguments are reordered: pane 3 sits at the top, pane 2 below it, then pane 1,
            // and pane 0 goes to the bottom-right corner.
            placeStacked(
                fourth,
                third,
                second,
                paneWidth,
                first,
                paneHeight
            )
        }
    }

    private fun MeasureScope.measurePortrait(
        paneFirst: Measurable,
        paneSecond: Measurable,
        paneThird: Measurable,
        paneFourth: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val scope = PlaceableLayoutInfo(initialConstraints = constraints)
        val first = scope.measure(paneFirst::measure)
        val second = scope.measure(paneSecond::measure)
        val third = scope.measure(paneThird::measure)
        val fourth = scope.measure(paneFourth::measure)
        // Size comes from what PlaceableLayoutInfo reports after all four measurements, clamped
        // into the incoming constraints.
        val finalWidth = constraints.constrainWidth(scope.width)
        val finalHeight = constraints.constrainHeight(scope.height)
        return layout(finalWidth, finalHeight) {
            // Pane 0 goes top-right against the clamped width, and panes 1 to 3 stack below it in
            // id order.
            placeRightAligned(
                first,
                finalWidth,
                second,
                third,
                fourth
            )
        }
    }
}
