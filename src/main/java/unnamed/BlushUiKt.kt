/*
 * Renders the controller's blush items as a selectable material list.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BlushUI(
    modifier: Modifier,
    controller: BlushController,
    index: Int
) {
    // The controller doubles as the list's factory, and index passes through unchanged as the
    // mode.
    MakeupMaterialList(
        modifier = modifier,
        mode = index,
        factory = controller,
        selected = controller.getSelectedItem(),
        list = controller.getItems(),
        onClick = controller::setSelectedItem
    )
}
