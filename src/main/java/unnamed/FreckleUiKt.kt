package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 化妆面板 - 直接使用 MakeupMaterialList
 */
@Composable
fun FreckleUI(
    modifier: Modifier,
    controller: FreckleController,
    index: Int
) {
    val items = controller.getItems()
    val selectedItem = controller.getSelectedItem()

    // Selection changes go back through controller::setSelectedItem, so the list holds no selected
    // state of its own.
    MakeupMaterialList(
        modifier = modifier,
        mode = index,
        factory = controller,
        selected = selectedItem,
        list = items,
        onClick = controller::setSelectedItem
    )
}
