/*
 * Builds a horizontal effect picker: a fixed reset button, a divider, then a scrollable row with
 * one entry per list item. The caller owns all selection state. Tapping the reset button only
 * calls startLoading. Tapping an entry calls changeSelectItem and then scrolls the row so that
 * entry sits centered. Which entry is highlighted is worked out again on each recomposition by
 * comparing its data type with the type argument, so the caller must pass a new type for the
 * highlight to move.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ralbenex.body.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * listState defaults to a remembered state, but passing one in lets the caller read or drive the
 * scroll position; the same state is also used for the centering scroll after a tap.
 */
@Composable
fun <T: Selectable> FacialRemodelingEffectList(
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    items: List<T>,
    style: FacialRemodelingEffectStyle,
    type: Int,
    startLoading: () -> Unit,
    changeSelectItem: (T) -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The reset button has every flag set to false, so it never shows as selected, VIP or
        // badged; its modifier width comes from resetButtonWidth, while minItemWidth is passed
        // separately.
        EffectItemView(
            modifier = Modifier
                .padding(style.resetPaddingStart)
                .width(style.resetButtonWidth),
            titleRes = R.string.beautify_reset_function,
            iconRes = R.drawable.beautify_reset_function,
            showVip = false,
            showRedDot = false,
            selected = false,
            showDot = false,
            width = style.minItemWidth,
            iconSize = style.iconSize,
            textSize = style.fontSize,
            onClick = startLoading,
        )

        VerticalDivider()

        // The scope belongs to this composition, so a centering scroll that is still running is
        // cancelled when the list leaves the screen.
        val scope = rememberCoroutineScope()

        // weight(1f) gives the row only the width left after the reset button and divider, so the
        // entries scroll while the reset button stays fixed.
        LazyRow(
            modifier = Modifier.weight(1f).height(style.itemHeight),
            state = listState,
            contentPadding = PaddingValues(horizontal = style.listHorizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(style.itemSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            populateEffectItems(items, type, style, changeSelectItem, scope, listState)
        }
    }
}

private fun <T : Selectable> LazyListScope.populateEffectItems(
    list: List<T>,
    currentType: Int,
    style: FacialRemodelingEffectStyle,
    onItemClick: (T) -> Unit,
    scope: CoroutineScope,
    state: LazyListState
) {
    // Two marks are set independently: selected follows the type match with currentType, while
    // showDot shows the entry's own isSelected flag; with currentType 3, only entries whose data
    // type is 3 are highlighted.
    itemsIndexed(list) { index, item ->
        val hightLight = item.data.getType() == currentType

        EffectItemView(
            iconRes = item.iconRes(),
            titleRes = item.titleRes(),
            showVip = item.isVip,
            showRedDot = item.isTipVisible,
            selected = hightLight,
            showDot = item.isSelected,
            width = style.minItemWidth,
            iconSize = style.iconSize,
            textSize = style.fontSize
        ) {
            // The caller is notified first; the scroll runs later in its own coroutine, so this
            // click handler returns without waiting for it.
            onItemClick(item)

            try {
                scope.launch {
                    // index is the position in list, and it matches the LazyRow position because
                    // the row holds no other items.
                    with(ComposeLayoutUtils) { state.scrollToItemCentered(index) }
                }
            } catch (e: Exception) {
                // a failed scroll launch is ignored
            }
        }
    }
}



@Preview(
    showBackground = true,
    device = "spec:width=8000px,height=2340px,dpi=440,orientation=portrait",
    locale = "zh"
)
@Composable
fun FacialRemodelingEffectListPreview() {
    // remember keeps one sample state across preview recompositions.
    val state = remember {
        FacialRemodelingState()
    }
    FacialRemodelingEffectList(
        items = state.categoryItems,
        style = FacialRemodelingEffectStyle(),
        type = state.currentDataType,
        startLoading = {},
        changeSelectItem = { item ->

        }
    )
}
