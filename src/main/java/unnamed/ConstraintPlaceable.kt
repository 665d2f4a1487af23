/*
 * Measures children one after another in a column and keeps running totals. Each child gets the
 * current constraints, then the remaining height shrinks by that child's height. The getters
 * report these totals rather than what their names say: getMinWidth is the number of measured
 * children, getMinHeight and getMaxHeight both give the summed height, getMaxWidth gives the
 * widest child and getMeasuredHeight the tallest. For children of 100x30 and 80x50 they read 2,
 * 80, 80, 100 and 50.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset
import kotlin.math.max

class ConstraintPlaceable(constraints: Constraints) : Measurable2 {
    /**
     * Minimums are zeroed so a child may measure smaller than the incoming minimum size.
     */
    private var constraints = constraints.copy(minWidth = 0, minHeight = 0)
    private var widestWidth = 0
    private var tallestHeight = 0
    private var _constrainsWidth = 0
    private var constrainsHeight = 0
    private var totalHeight = 0

    val constraintsPacked: Constraints get() = constraints
    override fun getConstraintsPacked(): Long = constraints.value
    override fun getMinWidth(): Int = _constrainsWidth
    override fun getMinHeight(): Int = constrainsHeight
    override fun getMaxWidth(): Int = widestWidth
    override fun getMaxHeight(): Int = totalHeight
    override fun getMeasuredHeight(): Int = tallestHeight

    override fun measure(measurable: (Constraints) -> Placeable): Placeable {
        val placeable = measurable(constraintsPacked)
        // Each measured child uses up its height from the remaining vertical space.
        constraints = constraints.offset(
            vertical = -placeable.height
        )
        widestWidth = max(getMaxWidth(), placeable.width)
        tallestHeight = max(getMeasuredHeight(), placeable.height)
        constrainsHeight = getMinHeight() + placeable.height
        totalHeight = getMaxHeight() + placeable.height
        _constrainsWidth = getMinWidth() + 1
        return placeable
    }

}
