/*
 * Draws a horizontal bar of icon-and-label buttons: one for each FunctionPanelBean in list, then
 * one trailing button built from iconRes, selectedIconRes, textRes, selected and onClick. The
 * outer Row fills the width with 5 dp padding. The inner Row takes the remaining weight and spaces
 * its buttons with horizontalArrangement. Each list item's status picks its icon and selected
 * look, and itemFilter can disable items by position.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FunctionPanel(
    modifier: Modifier = Modifier,
    list: List<FunctionPanelBean>,
    enabled: Boolean = true,
    iconRes: Int,
    selectedIconRes: Int = iconRes,
    textRes: Int,
    onClick: () -> Unit,
    selected: Boolean,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.SpaceEvenly,
    itemFilter: ((Int, FunctionPanelBean) -> Boolean)? = null
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.Top,
        ) {
            // The loop runs one step past the list, and the extra index draws the trailing button;
            // an empty list shows only that button.
            repeat(list.size + 1) { index ->
                if (index == list.size) {
                    // The trailing button is centred vertically, while the inner Row aligns its
                    // items to the top. It also uses 5 dp side padding, where list items use 10
                    // dp.
                    ImageTextView(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(
                                start = 5.dp,
                                end = 5.dp,
                            ),
                        iconRes = if (selected) {
                            selectedIconRes
                        } else {
                            iconRes
                        },
                        textRes = textRes,
                        selected = selected,
                        onClick = { onClick() },
                        enabled = enabled,
                        space = 5.dp,
                        iconWidth = 25.dp,
                        iconHeight = 25.dp,
                        fontSize = 11.sp,
                        selectedColor = 0xFF3D73FF,
                    )
                    // This stops only the trailing index from falling through into the list-item
                    // code below, which would read past the end of list.
                    return@repeat
                }
                val item = list[index]
                // With no filter every item is enabled; the filter gets the item's position in
                // list along with the item.
                val enable = itemFilter?.invoke(index, item) ?: true

                val state = item.status.value
                // Status 1 and 2 both show iconResSelectHide and mark the item selected; 0 and any
                // other value keep iconRes, unselected. For example, status 2 gives
                // iconResSelectHide with selected true, and status 5 gives iconRes with selected
                // false.
                val onIconRes = when (state) {
                    0 -> {
                        item.iconRes
                    }

                    1 -> {
                        item.iconResSelectHide
                    }

                    2 -> {
                        item.iconResSelectHide
                    }

                    else -> {
                        item.iconRes
                    }
                }
                val textSource = item.textRes
                val lockStatus = state == 1 ||
                        state == 2
                ImageTextView(
                    modifier = Modifier.padding(
                        start = 10.dp,
                        end = 10.dp,
                        top = 5.dp,
                        bottom = 5.dp,
                    ),
                    iconRes = onIconRes,
                    textRes = textSource,
                    selected = lockStatus,
                    enabled = enable,
                    onClick = { item.onClick.invoke(index) },
                    space = 5.dp,
                    iconWidth = 25.dp,
                    iconHeight = 25.dp,
                    fontSize = 11.sp,
                    selectedColor = 0xFF3D73FF,
                )
            }
        }
    }
}
