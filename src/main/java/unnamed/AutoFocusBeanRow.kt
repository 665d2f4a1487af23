/*
 * Draws a row of selectable focus-shape options, one equal-width column per entry, each an icon
 * over a label. rememberAutoFocusBean builds the fixed list of five entries once per composition.
 * AutoFocusBeanRow marks an entry selected when its type equals state.selectedType, and sends taps
 * to state.selectType. The selected entry shows its alternate drawable and the primary text
 * colour.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.newphotofix.R

/**
 * Needs a RowScope receiver because weight(1f) comes from it, so with the five default entries
 * each column takes one fifth of the row width.
 */
@Composable
fun RowScope.AutoFocusBeanItem(
    item: AutoFocusBean,
    isSelected: Boolean,
    onFigureTypeSelected: () -> Unit,
) {
    Column(
        modifier = Modifier
            .weight(1f)
            .height(60.dp)
            .clickable { onFigureTypeSelected() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description; the label text under it names the option.
        Image(
            modifier = Modifier.padding(top = 7.dp),
            painter = getIcon(item, isSelected),
            contentDescription = null
        )

        Text(
            modifier = Modifier.padding(top = 6.dp),
            text = stringResource(id = item.labelRes),
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            color = if (isSelected) {
                TelsaTecColors.instance.primaryColor
            } else {
                TelsaTecColors.instance.textColor
            }
        )
    }
}

@Composable
@Stable
fun getIcon(item: AutoFocusBean, isSelected: Boolean): Painter {
    // The same entry swaps between its two drawables, so both resource ids must be set on every
    // AutoFocusBean.
    return painterResource(if (isSelected) item.selectedIconRes else item.iconRes)
}

@Composable
fun rememberAutoFocusBean(): List<AutoFocusBean> {
    // With no keys, the list is created once and reused on every recomposition. The "none" entry
    // uses type -1 and the shapes use 1 to 4, so a selectedType of -1 highlights "none".
    return remember {
        listOf(
            AutoFocusBean(-1, R.string.imagefix_looks_none, R.drawable.imagefix_focus_none, R.drawable.imagefix_focus_none_selected),
            AutoFocusBean(1, R.string.imagefix_focus_square, R.drawable.imagefix_focus_square,R.drawable.imagefix_focus_square_selected),
            AutoFocusBean(2, R.string.imagefix_focus_circle, R.drawable.imagefix_focus_circle, R.drawable.imagefix_focus_circle_selected),
            AutoFocusBean(3, R.string.imagefix_focus_bar_type,R.drawable.imagefix_focus_bar_type,R.drawable.imagefix_focus_bar_type_selected),
            AutoFocusBean(4, R.string.imagefix_focus_all, R.drawable.imagefix_focus_all,R.drawable.imagefix_focus_all_selected),
        )
    }
}


@Composable
fun AutoFocusBeanRow(
    modifier: Modifier,
    list: List<AutoFocusBean>,
    state: AutoFocusSelection,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        list.forEach {
            // Keyed on state and the entry, so a new state object rebuilds the derived value.
            // derivedStateOf recomposes a reader only when the Boolean result changes: moving
            // selection from 2 to 3 flips only the circle and bar entries.
            val isTypeSelected by remember(state, it) {
                derivedStateOf {
                    state.selectedType == it.type
                }
            }

            AutoFocusBeanItem(
                item = it,
                isSelected = isTypeSelected,
                onFigureTypeSelected = { state.selectType(it.type) },
            )
        }
    }
}
