package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp

/**
 * A padding plus an added one, edge by edge; withPaddingDp adds its dp values this way.
 */
@Stable
class CombinedPaddingValuesList(
    first: PaddingValues,
    second: PaddingValues,
) : CombinedPaddingValues(first, second) {
    override fun combine(edge: Int, firstPadding: Dp, secondPadding: Dp): Dp = firstPadding + secondPadding
}
