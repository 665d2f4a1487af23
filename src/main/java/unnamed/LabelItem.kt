package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** One label of [LabelsFlowLayout]: its index in the labels' shared selection state. */
class LabelItem(val selectionState: SelectionState2, val index: Int)

/** The labels' selection state, all unselected at first, kept while the count and the behaviour stay. */
@Composable
fun rememberLabelsState(labelsCount: Int, selectionBehavior: IntensityLimit): SelectionState2 =
    remember(labelsCount, selectionBehavior) { SelectionState2(labelsCount, selectionBehavior) }
