package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowColumn
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Lays its children out in lines along [orientation], wrapping to a new line when one is full, at most
 * [maxLines] lines; the spacings go between items and between lines.
 */
@Composable
fun FlowLayout(
    modifier: Modifier,
    orientation: Orientation,
    horizontalAlignment: Alignment.Horizontal,
    verticalAlignment: Alignment.Vertical,
    horizontalSpacing: Dp,
    verticalSpacing: Dp,
    maxLines: Int,
    content: @Composable () -> Unit
) {
    val horizontal = Arrangement.spacedBy(horizontalSpacing, horizontalAlignment)
    val vertical = Arrangement.spacedBy(verticalSpacing, verticalAlignment)
    if (orientation == Orientation.Horizontal) {
        FlowRow(modifier, horizontal, vertical, maxLines = maxLines) { content() }
    } else {
        FlowColumn(modifier, vertical, horizontal, maxLines = maxLines) { content() }
    }
}
