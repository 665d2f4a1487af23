/*
 * Stacks the discount card's sections in a full-width column with fixed gaps between them.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** The best-discount card's body: its sections stacked top to bottom, [spacing] apart. */
@Composable
fun DiscountSurface(
    spacing: Dp,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // fillMaxWidth comes after the caller's modifier, so it fills whatever space is left inside
    // the caller's padding; spacedBy puts gaps only between sections, never before the first or
    // after the last.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content
    )
}
