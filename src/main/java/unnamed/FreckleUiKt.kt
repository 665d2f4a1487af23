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
    val items = controller.items
    val selectedItem = controller.selectedItem

    // Selection changes go back through controller::selectMaterial, so the list holds no selected
    // state of its own.
    MakeupMaterialList(
        modifier = modifier,
        index = index,
        controller = controller,
        selectedItem = selectedItem,
        items = items,
        controller::selectMaterial
    )
}
