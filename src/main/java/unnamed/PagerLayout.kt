package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

/**
 * How the tutorial pages are laid out (see calculatePagerLayout): all side by side when [isFillPages], else in a
 * pager with [contentPadding] and [pageSpacing]; each page is [size].
 */
data class PagerLayout(
    val contentPadding: PaddingValues,
    val pageSpacing: Dp,
    val size: DpSize,
    val isFillPages: Boolean,
)
