package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import kotlin.math.max

class ConstraintPlaceable(constraints: Constraints) : Measurable2 {
    /**
     * Minimums are dropped so a child may be smaller than the incoming constraints.
     */
    private var constraints = constraints.copy(minWidth = 0, minHeight = 0)
    private var widestWidth = 0
    private var tallestHeight = 0
    private var _constrainsWidth = 0
    private var constrainsHeight = 0
    private var totalHeight = 0

    override val constraintsPacked: Constraints get() = constraints
    override val minWidth: Int get() = _constrainsWidth
    override val minHeight: Int get() = constrainsHeight

    override fun measure(measurable: (Constraints) -> Placeable): Placeable {
        val placeable = measurable(constraintsPacked)
        // Each measured child uses up its height from the remaining vertical space.
        constraints = constraints.offset(
            vertical = -placeable.height
        )
        // Example: children 100x40 then 80x60 give maxWidth 100, measuredHeight 60 and maxHeight
        // 100. minWidth becomes 2, the number of measured children.
        widestWidth = max(maxWidth, placeable.width)
        tallestHeight = max(measuredHeight, placeable.height)
        constrainsHeight = minHeight + placeable.width
        totalHeight = maxHeight + placeable.height
        _constrainsWidth = minWidth + 1
        return placeable
    }

    override val maxWidth: Int get() = widestWidth
    override val maxHeight: Int get() = totalHeight
    override val measuredHeight: Int get() = tallestHeight
}
