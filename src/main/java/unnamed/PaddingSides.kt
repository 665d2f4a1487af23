package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Sides of a PaddingValues: 0 left, 1 right, 2 top, 3 bottom.
private fun PaddingValues.side(side: Int, layoutDirection: LayoutDirection): Dp = when (side) {
    0 -> calculateLeftPadding(layoutDirection)
    1 -> calculateRightPadding(layoutDirection)
    2 -> calculateTopPadding()
    else -> calculateBottomPadding()
}

private class SidePadding(
    private val base: PaddingValues,
    private val keep: (Int) -> Boolean,
) : PaddingValues {
    private fun pick(side: Int, layoutDirection: LayoutDirection) =
        if (keep(side)) base.side(side, layoutDirection) else 0.dp

    override fun calculateLeftPadding(layoutDirection: LayoutDirection) = pick(0, layoutDirection)
    override fun calculateRightPadding(layoutDirection: LayoutDirection) = pick(1, layoutDirection)
    override fun calculateTopPadding() = pick(2, LayoutDirection.Ltr)
    override fun calculateBottomPadding() = pick(3, LayoutDirection.Ltr)
}

/** These paddings on [side] only (0 left, 1 right, 2 top, 3 bottom), none elsewhere. */
fun PaddingValues.paddingOnly(side: Int): PaddingValues = SidePadding(this) { it == side }

/** These paddings everywhere but [side] (0 left, 1 right, 2 top, 3 bottom). */
fun PaddingValues.paddingExcept(side: Int): PaddingValues = SidePadding(this) { it != side }
