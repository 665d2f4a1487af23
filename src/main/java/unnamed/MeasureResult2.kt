package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * A running measure of children placed one after another (PlacementMeasure): the largest child
 * size, the count, the summed offsets and the constraints left for the next child.
 */
interface MeasureResult2 {
    val maxWidth: Int
    val maxHeight: Int
    val index: Int
    val x: Int
    val y: Int
    val constraints: Constraints

    /** Measures one child with [constraints] and counts it in. */
    fun placeWith(measure: (Constraints) -> Placeable): Placeable
}
