package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * A measurer that children are measured through one after another: the constraints left for the
 * next child, the extent measured so far and how many children it has measured.
 */
interface LayoutInfo {
    var x: Int
    var y: Int
    var width: Int
    var height: Int
    var constraints: Constraints
    var layoutIndex: Int

    /** Measures one child with the constraints left and returns its placeable. */
    fun measure(measure: (Constraints) -> Placeable): Placeable
}
