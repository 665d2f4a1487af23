package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp

/** This padding and [other] added together, side by side. */
@Stable
fun PaddingValues.plusPadding(other: PaddingValues): PaddingValues = CombinedPaddingValuesPair(this, other)

/** This padding with every side divided by [divisor]. */
@Stable
fun PaddingValues.divPadding(divisor: Int): PaddingValues =
    object : CombinedPaddingValues(this, this) {
        override fun combine(edge: Int, firstPadding: Dp, secondPadding: Dp): Dp = firstPadding / divisor
    }
