/*
 * Builds one LabelItem per label index, each tied to the same selection state, and lays out
 * whatever labelContent draws for them inside a FlowLayout. If no state is passed, it is created
 * by rememberLabelsState from labelsCount and selectionBehavior. Orientation, alignment, spacing
 * and maxLines go straight to FlowLayout.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
public fun LabelsFlowLayout(
    labelsCount: Int,
    modifier: Modifier = Modifier,
    selectionBehavior: IntensityLimit = IntensityLimit.Unlimited,
    selectionState: SelectionState2 = rememberLabelsState(labelsCount, selectionBehavior),
    orientation: Orientation = Orientation.Horizontal,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    maxLines: Int = Int.MAX_VALUE,
    labelContent: @Composable (LabelItem) -> Unit
) {
    // The array is rebuilt only when labelsCount or selectionState changes, so the items keep
    // their identity across recompositions. Passing a different state object rebinds every item.
    val itemsList = remember(labelsCount, selectionState) {
        Array(labelsCount, init = { index -> LabelItem(selectionState, index) })
    }

    FlowLayout(
        modifier = modifier,
        orientation = orientation,
        horizontalAlignment = horizontalAlignment,
        verticalAlignment = verticalAlignment,
        horizontalSpacing = horizontalSpacing,
        verticalSpacing = verticalSpacing,
        maxLines = maxLines
    ) {
        // Items are emitted in index order, so a count of 3 draws labelContent for indexes 0, 1
        // and 2.
        itemsList.forEach {
            labelContent(it)
        }
    }
}
