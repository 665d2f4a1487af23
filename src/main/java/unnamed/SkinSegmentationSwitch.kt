package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import com.ralbenex.body.R

/**
 * Two-segment switch with the global and skin labels (Kotlin form of SkinSegmentationSwitchKt.java,
 * which stays out of the build beside it). Segment index 1 stands for checked.
 */
@Composable
fun SkinSegmentationSwitch(
    modifier: Modifier,
    visible: Boolean,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    if (!visible) return
    val labels = rememberTextList()
    SegmentedSelector(
        modifier = modifier,
        options = labels,
        selectedIndex = if (checked) 1 else 0,
        onOptionSelected = { index, _ -> onCheckedChange(index == 1) },
    )
}

/** Read once for this slot and kept, even if resources change later. */
@Composable
fun rememberTextList(): List<String> {
    val resources = LocalResources.current
    return remember {
        listOf(resources.getString(R.string.label_global), resources.getString(R.string.label_skin))
    }
}
