package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * Measures children one below the other: each child gets the height the ones before it left over
 * (a [FlowPlacer]). Written from its caller, `FivePanelMeasurePolicy`, which stacks its panels and
 * takes the widest panel's width and the panels' summed height as its size.
 */
object ConstrainedMeasure {
    inline fun measureWith(constraints: Constraints, block: (FlowPlacer) -> MeasureResult): MeasureResult =
        block(FlowPlacer(constraints))

    /** The same, with the placer as the block's receiver (`ThreeSlotMeasurePolicy`). */
    inline fun withConstraints(constraints: Constraints, block: FlowPlacer.() -> MeasureResult): MeasureResult =
        FlowPlacer(constraints).block()
}

/** Measures [measurable] with the constraints left and counts it in. */
fun MeasureResult2.measure(measurable: Measurable): Placeable = placeWith(measurable::measure)

/** The widest child measured so far. */
val MeasureResult2.width: Int get() = maxWidth

/** The summed height of the children measured so far. */
val MeasureResult2.height: Int get() = y
