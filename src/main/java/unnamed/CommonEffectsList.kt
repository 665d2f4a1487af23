/*
 * Renders a horizontally scrolling row of effect items, each drawn by EffectItemView from its
 * ListItemData accessors. The caller owns the selection: a tap reports the index through
 * onItemClick, then the row scrolls so that item is centred. When an overrides map is given, it
 * decides whether each item shows its dot.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// Horizontal list of effect items; the item at selectedIndex is shown as selected.

@Composable
fun <T : ListItemData> commonEffectsList(
    list: List<T>,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    overrides: Map<Int, Boolean>? = null,
    horizontalPadding: Dp = 16.dp,
    rowHeight: Dp = 90.dp,
    itemSpacing: Dp = 8.dp,
    itemWidth: Dp = 60.dp,
    itemHeight: Dp = 24.dp,
    textSize: TextUnit = 12.sp
) {
    // Remembered so the scroll position survives recomposition and the click handlers scroll the
    // same state the row displays.
    val listState = rememberLazyListState()
    // This scope is tied to the composition, so scroll jobs started from clicks are cancelled when
    // the row leaves it.
    val coroutineScope = rememberCoroutineScope()

    LazyRow(
        modifier = modifier.height(rowHeight),
        state = listState,
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For the dot, an override for the item's dataType wins, even when it is false. With no
        // map or no entry, the dot follows !noChange(). Example: overrides {3 to false} hides the
        // dot on a dataType 3 item whose data changed.
        itemsIndexed(list) { index, item ->
            val enabled = overrides?.get(item.dataType) ?: !(item.data.noChange())
            // The click lambda is rebuilt only when the handler, index, scope or list state
            // changes.
            EffectItemView(
                iconRes = item.iconRes(),
                titleRes = item.nameRes(),
                showVip = item.isVip(),
                showRedDot = item.hasRedDot(),
                selected = index == selectedIndex,
                showDot = enabled,
                width = itemWidth,
                iconSize = itemHeight,
                textSize = textSize,
                onClick = remember(onItemClick, index, coroutineScope, listState) {
                    {
                        // Select the item and scroll the list to it
                        onItemClick(index)
                        try {
                            // onItemClick has already run, so selection is reported before the
                            // scroll starts, and the click returns without waiting for the scroll.
                            coroutineScope.launch {
                                with(ComposeLayoutUtils) { listState.scrollToItemCentered(index) }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            )
        }
    }
}
