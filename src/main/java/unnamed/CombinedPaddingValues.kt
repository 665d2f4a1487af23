/*
 * Padding that merges two PaddingValues edge by edge. Each calculate method reads the same edge
 * from both inputs and passes the two values, with an edge bit code, to the subclass's combine.
 * That resolves left and right with the same layoutDirection. Equality needs the same concrete
 * class and equal inputs.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

@Stable
abstract class CombinedPaddingValues(
    private val first: PaddingValues,
    private val second: PaddingValues,
) : PaddingValues {
    // edge: 1 = left, 2 = top, 4 = right, 8 = bottom
    abstract fun combine(edge: Int, firstPadding: Dp, secondPadding: Dp): Dp

    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        combine(
            edge = 1,
            firstPadding = first.calculateLeftPadding(layoutDirection),
            secondPadding = second.calculateLeftPadding(layoutDirection)
        )

    override fun calculateTopPadding(): Dp = combine(
        edge = 2,
        firstPadding = first.calculateTopPadding(),
        secondPadding = second.calculateTopPadding()
    )

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        combine(
            edge = 4,
            firstPadding = first.calculateRightPadding(layoutDirection),
            secondPadding = second.calculateRightPadding(layoutDirection)
        )

    override fun calculateBottomPadding(): Dp = combine(
        edge = 8,
        firstPadding = first.calculateBottomPadding(),
        secondPadding = second.calculateBottomPadding()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedPaddingValues) return false

        // Two different subclasses over the same inputs are not equal, because their combine rules
        // can differ.
        if (this.javaClass != other.javaClass) return false

        if (first != other.first) return false
        if (second != other.second) return false

        return true
    }

    override fun hashCode(): Int {
        // The concrete class is not mixed into the hash, so different subclasses with equal inputs
        // share a hash but stay unequal.
        return (first.hashCode() * 31) + second.hashCode()
    }

    override fun toString(): String {
        return "${this.javaClass.simpleName}(first=$first, second=$second)"
    }
}
