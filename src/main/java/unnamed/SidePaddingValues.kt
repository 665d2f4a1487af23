package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Keeps only the sides of delegate named in sides; the others are 0.
 * Side bits as in CombinedPaddingValues: 1 = left, 2 = top, 4 = right, 8 = bottom.
 */
@Stable
data class SidePaddingValues(
    val delegate: PaddingValues,
    val sides: Int,
) : PaddingValues {
    private fun has(side: Int) = sides and side != 0

    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        if (has(1)) delegate.calculateLeftPadding(layoutDirection) else 0.dp

    override fun calculateTopPadding(): Dp = if (has(2)) delegate.calculateTopPadding() else 0.dp

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        if (has(4)) delegate.calculateRightPadding(layoutDirection) else 0.dp

    override fun calculateBottomPadding(): Dp = if (has(8)) delegate.calculateBottomPadding() else 0.dp

    /** Narrows the kept sides further: only sides kept here and named in sides stay. */
    fun withSides(sides: Int): PaddingValues = SidePaddingValues(delegate, this.sides and sides)
}
