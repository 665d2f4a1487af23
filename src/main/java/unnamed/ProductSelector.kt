/*
 * Shows a list of product options taken from a SubscribeState, either in a modal bottom sheet or
 * placed straight into a column. Each option is a selectable row with a round check mark. The
 * state supplies the options, their labels and their selected flags, and it receives select calls,
 * so these composables keep no selection of their own. ProductSelector only decides whether the
 * sheet is composed, while ProductSelectorContent builds the heading and the rows. The preview
 * sends PreviewSubscribeState through the same content path.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastForEach
import com.ralbenex.telsatec.R

/**
 * Draws a 24 dp round indicator: a filled check icon in the primary color when checked, otherwise
 * an empty ring. The icon has no content description, so the row's text has to carry the meaning.
 */
@Composable
fun CircleCheckbox(
    modifier: Modifier = Modifier, checked: Boolean
) {
    Box(
        modifier = modifier
            .padding(2.dp)
            .size(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (checked) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                tint = TelsaTecColors.instance.primaryColor
            )
        } else {
            // The extra 2 dp of padding inside the already padded box keeps the ring's outer edge
            // inside the space the check icon fills.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp)
                    .border(
                        width = 2.dp, color = Color(0xffe0e0e0), shape = CircleShape
                    )
            )
        }
    }
}

@Preview(showBackground = true, showSystemUi = false)
@Composable
fun PreviewProductSelector() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ProductSelectorContent is an extension on ColumnScope, so it can only be called inside a
        // Column like this one.
        ProductSelectorContent(PreviewSubscribeState())
    }
}

@Deprecated("废弃了")
@Composable
fun ProductItem(
    title: String, selected: Boolean, shape: Shape = RoundedCornerShape(12.dp),
    onClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .then(
                if (selected) Modifier.background(
                    color = TelsaTecColors.instance.primaryColor.copy(alpha = 0.2f),
                    shape = shape
                ) else Modifier
            )
            .clip(shape)
            .selectable(
                selected = selected,
                onClick = onClick,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A weight of 1f lets the title take all remaining width, which pushes the checkbox to the
        // row's end.
        Text(
            modifier = Modifier
                .padding(start = 14.dp)
                .weight(1f),
            text = title, fontSize = 14.sp, fontWeight = FontWeight.Medium
        )
        CircleCheckbox(
            modifier = Modifier.padding(horizontal = 20.dp), checked = selected
        )
    }
}

@Deprecated("废弃了")
@Composable
fun <T> ProductSelector(state: SubscribeState<T>) {
    // The sheet is composed only while sheetVisible is true; dismissing calls
    // hideSheet.
    if (state.getSheetVisible()) {
        ModalBottomSheet(
            onDismissRequest = state::hideSheet,
            containerColor = Color.White,
            contentColor = TelsaTecColors.instance.textColor,
        ) {
            ProductSelectorContent(state)
        }
    }
}

@Deprecated("废弃了")
@Composable
fun <T> ColumnScope.ProductSelectorContent(state: SubscribeState<T>) {
    Text(
        text = stringResource(R.string.splash_select_option),
        modifier = Modifier
            .padding(top = 16.dp)
            .align(Alignment.CenterHorizontally),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
    // The option list is worked out again only when a different state object is passed, not when
    // the same object changes.
    val list = remember(state) {
        state.listOptions()
    }
    Column(
        modifier = Modifier
            .padding(start = 18.dp, top = 24.dp, end = 18.dp, bottom = 40.dp)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        list.fastForEach { label ->
            ProductItem(
                title = state.labelOf(label), selected = state.isSelectable(label),
            ) {
                // A click only forwards the option to state.select; the row's look changes only
                // through what the state later returns.
                state.select(label)
            }
        }
    }
}
