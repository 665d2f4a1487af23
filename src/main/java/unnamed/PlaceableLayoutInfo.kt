/*
 * Tracks a pass that measures children one after another and stacks them vertically. Each measure
 * call uses the space still left, then takes that child's height away from the space for the next
 * child.
 */
package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import kotlin.math.max

internal class PlaceableLayoutInfo(initialConstraints: Constraints) : LayoutInfo {
    override var x: Int = 0
    override var y: Int = 0
    override var width: Int = 0
    override var height: Int = 0
    /**
     * Minimums are set to zero so a child may measure smaller than the parent's minimum size.
     */
    override var constraints: Constraints = initialConstraints.copy(minWidth = 0, minHeight = 0)
    override var layoutIndex: Int = 0

    override fun measure(measure: (Constraints) -> Placeable): Placeable {
        val placeable = measure(constraints)
        // For example, a maximum height of 100 and a child 30 high leaves a maximum of 70 for the
        // next child.
        constraints = constraints.offset(vertical = -placeable.height)
        // width and height keep the largest child seen so far, while x, y and layoutIndex add up
        // over calls.
        width = max(width, placeable.width)
        height = max(height, placeable.height)
        x += placeable.width
        y += placeable.height
        layoutIndex++
        return placeable
    }
}
