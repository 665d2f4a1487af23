/*
 * Shows the art-effect choices as a scrolling grid for landscape layouts.
 * ArtEffectContentLandscape reads the panel state from state.selectedGroup and the page from that
 * panel's selectedGroup. It then builds an adaptive LazyVerticalGrid whose content comes from
 * populateGrid. A derived empty flag from isEmptyState is passed to emptyCollectionLayout, and
 * item keys come from each item's packedSize.packed value.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState
import com.ralbenex.photoeraser.controller.arteffect.ui.ArtEffectItem
import kotlinx.coroutines.CoroutineScope

// Fills the grid from the selected page, or from the filter list when no page is selected.
fun populateGrid(page: PageState?, panelState: EffectPanelState, scope: CoroutineScope, state: ArtEffectState, gridScope: LazyGridScope) {
    // In the page branch, items show their tags and only the first cell gets a tip, while clicks
    // use selectWithDefaults' default index arguments.
    if (page != null) {
        val list = page.items
        gridScope.items(
            count = list.size,
            key = { index -> itemKey(index, list[index]) },
            contentType = { _ -> null }
        ) { index ->
            val item = list[index]
            // Each cell spans its column's width, is 76dp tall and centres the item.
            Box(modifier = Modifier.fillMaxWidth().height(76.dp), contentAlignment = Alignment.Center) {
                ArtEffectItem(
                    hideTag = false,
                    showTip = index == 0,
                    state = panelState.effectAdapter,
                    coroutineScope = scope,
                    item = item,
                    state2 = state,
                    onItemClick = { state.selectWithDefaults(item, coroutineScope = scope) }
                )
            }
        }
    } else {
        // Filter-list clicks pass isAppendIndex and their position to selectWithDefaults.
        val list = panelState.filterList
        gridScope.items(
            count = list.size,
            key = { index -> listItemKey(index, list[index]) },
            contentType = { _ -> null }
        ) { index ->
            val item = list[index]
            Box(modifier = Modifier.fillMaxWidth().height(76.dp), contentAlignment = Alignment.Center) {
                ArtEffectItem(
                    hideTag = true,
                    showTip = false,
                    state = panelState.effectAdapter,
                    coroutineScope = scope,
                    item = item,
                    state2 = state,
                    onItemClick = { state.selectWithDefaults(item, isAppendIndex = true, index = index, coroutineScope = scope) }
                )
            }
        }
    }
}

/**
 * Returns true only when no group is selected and the filter list is empty, so a selected group
 * with an empty filter list still counts as non-empty.
 */
fun isEmptyState(panelState: EffectPanelState): Boolean = panelState.selectedGroup == null && panelState.filterList.isEmpty()

/**
 * The index is ignored, so the key follows the item's packed value rather than its position and
 * survives reordering.
 */
fun itemKey(index: Int, item: CollectionSelectionState): Any = item.collection.packedSize.packed

fun listItemKey(index: Int, item: CollectionSelectionState): Any = item.collection.packedSize.packed

@Composable
fun ArtEffectContentLandscape(modifier: Modifier, state: ArtEffectState) {
    val panelState = state.selectedGroup
    val page = panelState.selectedGroup
    val scope = rememberCoroutineScope()
    // Keying remember on panelState rebuilds the derived flag whenever a different panel state
    // object arrives.
    val emptyState = remember(panelState) { derivedStateOf { isEmptyState(panelState) } }
    // Adaptive fits as many columns of at least 54dp as the width allows; for example, 400dp minus
    // 40dp padding gives (360+16)/(54+16), which truncates to 5 columns.
    val columns = GridCells.Adaptive(54.dp)
    // Scroll position lives in the panel's adapterState, not in this composable.
    val gridState = panelState.adapterState.useLazyGridState()
    val gridModifier = modifier.fillMaxSize().emptyCollectionLayout(emptyState.value)
    val horizontalSpacing = Arrangement.spacedBy(16.dp)
    val verticalSpacing = Arrangement.spacedBy(16.dp)
    val contentPadding = PaddingValues(20.dp)
    // The content lambda passes the grid scope to populateGrid as this.
    LazyVerticalGrid(
        columns = columns,
        modifier = gridModifier,
        state = gridState,
        contentPadding = contentPadding,
        horizontalArrangement = horizontalSpacing,
        verticalArrangement = verticalSpacing,
        content = { populateGrid(page, panelState, scope, state, this) }
    )
}
