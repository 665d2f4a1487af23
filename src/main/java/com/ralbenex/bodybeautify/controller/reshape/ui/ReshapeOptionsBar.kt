/*
 * Renders the reshape option picker as a lazy grid when WindowMode.getWPA(windowMode) is true, and
 * as a scrolling horizontal row otherwise. Both layouts put an "original" entry first, then one
 * entry per IntensityOption from viewModel.getItems2(). Clicking an entry passes that option, or
 * null for the original entry, to viewModel.selectItem. Each option entry subscribes to
 * viewModel.observe for its key while shown, so a dot appears once its value is non-zero. All
 * entries share ReshapeOptionScaffold for click handling, icon, label and indicator layout.
 */
package com.ralbenex.bodybeautify.controller.reshape.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.WindowMode

import kotlinx.coroutines.launch

import unnamed.IntensityOption
import unnamed.ComposeLayoutUtils
import unnamed.TelsaTecColors
import unnamed.SelectionViewModel

@Composable
fun ReshapeOptionsBar(viewModel: SelectionViewModel, windowMode: Int) {
    // The same list feeds the grid and the row, so entry positions in both layouts are the option
    // index plus one for the leading original entry.
    val items = viewModel.getItems2()
    val modeAdapter = WindowMode.Companion
    // When getWPA returns true, the grid is emitted and the function returns early. The grid has
    // no scroll state, and clicking in it does not scroll.
    if (modeAdapter.getWPA(windowMode)) {
        // GridCells.Adaptive fits as many columns as allow each to be at least 72dp wide, and each
        // entry fills its cell through fillMaxWidth.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 72.dp),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // The original entry counts as selected only while getSelected() returns null, so it
            // and the option entries are never highlighted together.
            item {
                OriginalItem(
                    selected = viewModel.getSelected() == null,
                    onClick = { viewModel.selectItem(null) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            items(items) { item ->
                ReshapeOptionItem(
                    viewModel = viewModel,
                    item = item,
                    onClick = { viewModel.selectItem(item) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        return
    }
    // The scope outlives individual clicks, so the scroll launched in onClick is tied to this
    // composable rather than to the click handler.
    val scope = rememberCoroutineScope()
    // indexOf gives -1 when nothing is selected or the selection is not in the list, and
    // adding 1 turns that into 0, so the row starts at the original item. The +1 counts the
    // leading original item, so the index matches positions in the row.
    val initialIndex = rememberFirstVisibleItemIndex(viewModel)
    // The initial index is read only when the list state is first created. Later selection changes
    // move the row only through the scroll in onClick.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(Color(0xE6FFFFFF)),
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        item {
            OriginalItem(
                selected = viewModel.getSelected() == null,
                onClick = { viewModel.selectItem(null) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // absoluteIndex counts within items only. For example, the third option has absoluteIndex
        // 2 and sits at row position 3.
        itemsIndexed(items) { absoluteIndex, option ->
            ReshapeOptionItem(
                viewModel = viewModel,
                item = option,
                onClick = {
                    viewModel.selectItem(option)
                    // +1 skips the leading original item
                    scope.launch { with(ComposeLayoutUtils) { listState.scrollToItemCentered(absoluteIndex + 1) } }
                },
            )
        }
    }
}

/**
 * Exposes whether the option's value is non-zero. The flag is kept in sync through a callback
 * registered under item.key().
 */
@Composable
private fun rememberOptionChangedState(viewModel: SelectionViewModel, item: IntensityOption): State<Boolean> {
    // The first value is read directly, so the dot is correct before any callback fires. A value
    // of 0f gives false and 0.3f gives true. Keying on item resets the flag when the entry is
    // reused for a different option.
    val state = remember(item) { mutableStateOf(viewModel.getSelectedValueOf(item) != 0f) }
    // The effect re-runs when viewModel or item changes. onDispose then removes the previous
    // callback before the next one is registered.
    DisposableEffect(viewModel, item) {
        viewModel.observe(item.key()) { value -> state.value = value != 0f }
        // Removal goes by key, so it drops the callback registered for this option's key.
        onDispose { viewModel.removeCallback(item.key()) }
    }
    return state
}

@Composable
private fun rememberFirstVisibleItemIndex(viewModel: SelectionViewModel): Int {
    // Keyed on viewModel only, so the index is computed once per view model and stays fixed across
    // recompositions.
    return remember(viewModel) {
        viewModel.getItems2().indexOf(viewModel.getSelected()) + 1
    }
}

@Composable
private fun OriginalItem(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val contentColor = if (selected) TelsaTecColors.instance.primaryColor else TelsaTecColors.instance.textColor
    // Remembered per selected value, so a new tint filter is built only when the selection flips.
    // When the entry is not selected, the icon keeps its own colours.
    val colorFilter = remember(selected) { if (selected) ColorFilter.tint(TelsaTecColors.instance.primaryColor) else null }
    val label = stringResource(com.ralbenex.fu.R.string.yuantu)
    ReshapeOptionScaffold(
        modifier = modifier,
        icon = {
            AsyncImage(
                R.drawable.icon_original_image,
                null,
                Modifier.size(24.dp),
                colorFilter = colorFilter,
            )
        },
        label = {
            Text(
                text = label,
                color = contentColor,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        },
        indicator = {},
        onClick = onClick,
        enabled = true,
    )
}

@Composable
private fun ReshapeOptionItem(
    viewModel: SelectionViewModel,
    item: IntensityOption,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When getSelected() returns null, no option compares equal, and only the original entry is
    // highlighted.
    val selected = item == viewModel.getSelected()
    val changed = rememberOptionChangedState(viewModel, item)
    val selectable = viewModel.isSelectable(item)
    // Selection takes precedence: a selected option is drawn in the primary colour even if
    // isSelectable returns false.
    val contentColor = when {
        selected -> TelsaTecColors.instance.primaryColor
        !selectable -> TelsaTecColors.instance.textColor.copy(alpha = 0.35f)
        else -> TelsaTecColors.instance.textColor
    }
    // Mirrors the contentColor rules so the icon and label share one colour state. The icon also
    // gets a separate 0.4 alpha when it is not selectable.
    val tint = remember(selected, selectable) {
        when {
            selected -> ColorFilter.tint(TelsaTecColors.instance.primaryColor)
            !selectable -> ColorFilter.tint(TelsaTecColors.instance.textColor.copy(alpha = 0.35f))
            else -> null
        }
    }
    val label = stringResource(item.labelRes())
    ReshapeOptionScaffold(
        modifier = modifier,
        icon = {
            BadgedBox(badge = {
                if (item.tier() == 1) {
                    // The offset moves the crown up and to the right of the icon. Unbounded
                    // wrapContentWidth lets the crown measure at its own width instead of being
                    // clamped by the badge slot.
                    Box(
                        modifier = Modifier
                            .offset(x = 10.dp, y = (-10).dp)
                            .wrapContentWidth(unbounded = true)
                    ) {
                        AsyncImage(
                            R.drawable.icon_vip_crown_tag,
                            null,
                            Modifier.padding(2.dp).size(12.dp),
                        )
                    }
                }
            }) {
                AsyncImage(
                    item.iconRes(),
                    label,
                    Modifier
                        .size(24.dp)
                        .alpha(if (selectable) 1f else 0.4f),
                    colorFilter = tint,
                )
            }
        },
        label = {
            Text(
                text = label,
                color = contentColor,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        },
        indicator = {
            if (selectable && changed.value) {
                // The dot appears only for selectable options whose observed value is non-zero,
                // and it uses the same colour as the label.
                Spacer(modifier = Modifier.size(4.dp).background(contentColor, CircleShape))
            }
        },
        onClick = onClick,
        enabled = selectable,
    )
}

/**
 * Shared layout for every entry: a clickable column holding the padded icon, the label, and a
 * fixed-height indicator slot.
 */
@Composable
private fun ReshapeOptionScaffold(
    modifier: Modifier,
    icon: @Composable () -> Unit,
    label: @Composable () -> Unit,
    indicator: @Composable () -> Unit,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // With enabled false, clickable ignores taps, so non-selectable options cannot change the
    // selection.
    Column(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.padding(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 6.dp),
        ) {
            icon()
        }
        label()
        // The fixed 12dp height reserves space for the indicator whether or not it is drawn, so
        // entries with and without a dot stay the same height.
        Box(
            modifier = Modifier.height(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            indicator()
        }
    }
}
