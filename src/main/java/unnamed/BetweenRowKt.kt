package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp

/** A row of equal cells with spacing between them (the clone and delete-object mode bars). */
@Composable
fun BetweenRow(
    modifier: Modifier,
    spacing: Dp,
    columns: Int,
    content: @Composable () -> Unit,
) {
    // The policy is rebuilt only when spacing or columns change, so Layout keeps the same policy
    // instance across recompositions.
    val betweenRowScopeInstance = remember(spacing, columns) { SpacedRowMeasurePolicy(spacing, columns) }
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = betweenRowScopeInstance,
    )
}
