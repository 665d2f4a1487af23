/*
 * Tracks children measured one after another in a row: each is measured against the width left by
 * earlier ones, while the largest size, running offsets and count accumulate.
 */
package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset

class PlacementMeasure(constraint: Constraints) : MeasureResult2 {

    override var maxWidth: Int = 0
        private set
    override var maxHeight: Int = 0
        private set
    override var index: Int = 0
        private set
    override var x: Int = 0
        private set
    override var y: Int = 0
        private set


    /**
     * Minimums are dropped so a child may be smaller than the parent's minimum.
     */
    override var constraints: Constraints = constraint.copy(minWidth = 0, minHeight = 0)
        private set


    /** 在剩余宽度内测量，并累计尺寸与数量 */
    override fun placeWith(measure: (Constraints) -> Placeable): Placeable {
        val placeable = measure(constraints)
        // The next child gets only the width that remains.
        constraints = constraints.offset(
            horizontal = -placeable.width
        )
        maxWidth = maxOf(maxWidth, placeable.width)
        maxHeight = maxOf(maxHeight, placeable.height)
        x += placeable.width
        // y sums heights, while maxHeight keeps the tallest.
        y += placeable.height
        index++
        return placeable
    }
}
