package unnamed

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * A row of options of which one is selected; a tap reports the option's index and label.
 */
@Composable
fun SegmentedSelector(
    modifier: Modifier = Modifier,
    options: List<String>,
    selectedIndex: Int,
    onOptionSelected: (index: Int, option: String) -> Unit,
) {
    SingleChoiceSegmentedButtonRow(modifier) {
        options.forEachIndexed { index, option ->
            SegmentedButton(
                selected = index == selectedIndex,
                onClick = { onOptionSelected(index, option) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
            ) {
                Text(option, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
