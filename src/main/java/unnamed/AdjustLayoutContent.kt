package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId

/**
 * Kotlin form of AdjustLayoutKt.java's AdjustLayoutContent: two columns, [routeTabPanel] tagged
 * layoutId 0 and [controlPanel] tagged 1, placed by [ColumnMeasurePolicy2] (layout value 1 puts the
 * route above the panel, any other value the panel above the route). Both are told the layout value.
 */
@Composable
fun AdjustLayoutContent(
    modifier: Modifier = Modifier,
    toolIndex: Int,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    routeTabPanel: @Composable ColumnScope.(Int) -> Unit,
    controlPanel: @Composable ColumnScope.(Int) -> Unit,
) {
    val measurePolicy = remember(toolIndex, verticalArrangement) {
        ColumnMeasurePolicy2(toolIndex, verticalArrangement)
    }
    Layout(
        content = {
            Column(Modifier.layoutId(0)) { routeTabPanel(toolIndex) }
            Column(Modifier.layoutId(1)) { controlPanel(toolIndex) }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
