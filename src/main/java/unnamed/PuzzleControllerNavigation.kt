/*
 * Draws the tool strip as a horizontal lazy list over the given sources. For each entry it
 * compares the entry's type with the selected type and takes the colour from the view model's
 * history palette. It uses that one colour for the icon tint and the label, so both switch
 * together. The composable keeps no state of its own. Taps go back to the caller through onSelect
 * or onClose, and the caller decides what selected becomes next.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.puzzle.PuzzleViewModel

/**
 * The puzzle's tool list: one icon over its name per [items] entry, the one whose type is
 * [selected] in the accent colour. A tap on another tool selects it, a tap on the selected one
 * closes its panel. [isLand] lays the list out for the landscape column.
 */
@Composable
fun ControllerNavigation(
    modifier: Modifier,
    land: Int,
    model: PuzzleViewModel,
    isLand: Boolean,
    items: List<ControllerSource>,
    selected: Int,
    onSelect: (ControllerSource) -> Unit,
    onClose: () -> Unit,
) {
    // In landscape, 12dp edge padding and fixed 10dp gaps are used. In portrait, 5dp edge padding
    // is used and SpaceEvenly spreads the items, which only shows when they are narrower than the
    // row.
    LazyRow(
        modifier = modifier.fillMaxWidth().background(model.history.backgroundColor()),
        contentPadding = if (isLand) PaddingValues(horizontal = 12.dp) else PaddingValues(horizontal = 5.dp),
        horizontalArrangement = if (isLand) Arrangement.spacedBy(10.dp) else Arrangement.SpaceEvenly,
    ) {
        items(items) { item ->
            val isSelected = item.type == selected
            // For example, with selected 2 the entry of type 2 gets the accent colour and every
            // other entry the plain text colour.
            val color = if (isSelected) model.history.selectedTextColor() else model.history.textColor()
            // The padding comes before clickable, so the insets lie outside the tap area. Portrait
            // leaves 24dp below the label, landscape only 5dp.
            Column(
                modifier = Modifier
                    .padding(start = 5.dp, top = 12.dp, end = 5.dp, bottom = if (isLand) 5.dp else 24.dp)
                    .clickable { if (isSelected) onClose() else onSelect(item) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // There is no content description because the label below names the tool.
                Image(
                    painter = painterResource(item.icon),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(color),
                )
                // Reads the name through stringResource, so the label follows the current locale.
                Text(
                    text = stringResource(item.name),
                    modifier = Modifier.padding(top = 4.dp),
                    color = color,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
