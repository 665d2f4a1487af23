package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/** This padding and [other] added together, side by side. */
@Stable
fun PaddingValues.plusPadding(other: PaddingValues): PaddingValues = ScaledSumPadding(this, other, 1)

/** This padding with every side divided by [divisor]. */
@Stable
fun PaddingValues.divPadding(divisor: Int): PaddingValues = ScaledSumPadding(this, null, divisor)

/** ([first] + [second]) / [divisor] on each side, read when the layout asks for it. */
private class ScaledSumPadding(
    private val first: PaddingValues,
    private val second: PaddingValues?,
    private val divisor: Int,
) : PaddingValues {
    private fun side(of: (PaddingValues) -> Dp): Dp =
        (of(first) + (second?.let(of) ?: Dp(0f))) / divisor

    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        side { it.calculateLeftPadding(layoutDirection) }

    override fun calculateTopPadding(): Dp = side { it.calculateTopPadding() }

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        side { it.calculateRightPadding(layoutDirection) }

    override fun calculateBottomPadding(): Dp = side { it.calculateBottomPadding() }
}
