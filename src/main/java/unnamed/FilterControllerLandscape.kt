/*
 * Lays out a landscape filter picker as two vertical lists side by side: a narrow column of filter
 * groups and a column of filter items, split by a thin divider. Both lists read and write one
 * FilterPickerState (filterIndex, groupIndex, itemIndex, scrollIndex) and share a counter that
 * marks programmatic scrolling. On entry the state is normalized against the built item list, then
 * both lists jump to the selected group and filter. Afterwards, scrolling the item list makes the
 * item nearest the centre current, derives its group from offsetList and scrolls the group list to
 * match.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.fu.entity.FilterEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlin.math.abs

/**
 * Index of the visible item whose center is closest to the center of the padded viewport,
 * shifted by [centerOffset] pixels.
 */
fun findCenterItemIndex(state: LazyListState, centerOffset: Int = 0): Int? {
    // The viewport centre is the midpoint of the area left after removing content padding, plus
    // centerOffset; each visible item is scored by how far its own centre lies from it.
    val layoutInfo = state.layoutInfo
    // Nothing is laid out yet or the list is empty; callers treat null as no change.
    if (layoutInfo.visibleItemsInfo.isEmpty()) {
        return null
    }

    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.beforeContentPadding +
        (layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding)) / 2 + centerOffset
    // On a tie minByOrNull keeps the first candidate, so the lower-indexed visible item wins.
    return layoutInfo.visibleItemsInfo.minByOrNull { item ->
        abs(item.offset + item.size / 2 - viewportCenter)
    }?.index
}

@Composable
internal fun FilterControllerContentLandscape(
    beautyCameraXView: BeautyCameraXView,
    pickerState: FilterPickerState,
    onBeautyPageIntensityChange: (
        enabled: Boolean,
        intensity: Float,
        setIntensity: (value: Float) -> Unit
    ) -> Unit = { _, _, _ -> }
) {
    val context = LocalContext.current
    val groups = remember { FilterEnum.getFilterGroups().toList() }
    // The builder is rebuilt only when groups changes; offsetList holds the start position of each
    // group inside the flat itemList, as the range lookup below relies on.
    val itemGroupBuilder = remember(groups) { ItemGroupBuilder.build(groups) }
    val itemList = itemGroupBuilder.itemList
    val offsetList = itemGroupBuilder.offsetList
    val scope = rememberCoroutineScope()
    val selectedItem = itemList.getOrNull(pickerState.filterIndex)
    // No selection or the origin filter counts as not selected, which disables the intensity
    // control.
    val isFilterSelected = selectedItem?.filterValue?.let { !it.isOrigin() } ?: false

    // Keyed on the boolean, so this reruns only when selection flips between origin and a real
    // filter, not on every filter change. Stored intensity is a 0..1 fraction shown as 0..100: 0.7
    // is reported as 70f, and the setter divides by 100 before writing back.
    LaunchedEffect(isFilterSelected) {
        onBeautyPageIntensityChange(
            isFilterSelected,
            if (isFilterSelected) {
                (BeautyParamsController.config.filterIntensity * 100.0).toFloat()
            } else {
                70f
            },
            { value: Float -> beautyCameraXView.faceBeautyDataFactory.intensity = (value / 100.0) }
        )
    }

    // coerceAtLeast(0) keeps the upper bound from dropping below the lower one on an empty list,
    // where coerceIn would throw.
    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = pickerState.itemIndex.coerceIn(
            0,
            (itemList.size - 1).coerceAtLeast(0)
        )
    )
    val groupLazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = pickerState.scrollIndex.coerceIn(
            0,
            (groups.size - 1).coerceAtLeast(0)
        )
    )
    // A counter rather than a flag, so overlapping programmatic scrolls nest; any non-zero value
    // makes the centre tracker ignore positions.
    val isProgrammaticScrollInProgress = remember { mutableIntStateOf(0) }
    val stableCenterIndex = remember {
        // derivedStateOf notifies readers only when the nearest-to-centre index changes, not on
        // every scrolled pixel.
        derivedStateOf { findCenterItemIndex(lazyListState) }
    }

    // Normalizes the picker state in dependency order: filterIndex first, then groupIndex from the
    // selected item, then itemIndex from that group, then scrollIndex from groupIndex.
    LaunchedEffect(itemList) {
        val maxFilterIndex = (itemList.size - 1).coerceAtLeast(0)
        if (pickerState.filterIndex < 0 || pickerState.filterIndex > maxFilterIndex) {
            val defaultFilterName = BeautyParamsController.config.filterName
            // An unknown default name yields -1, which falls back to the first item.
            val target = itemList.indexOfFirst { item -> item.filterValue?.name == defaultFilterName }
            pickerState.filterIndex = if (target < 0) 0 else target
        }

        val selectedGroupIndex = itemList.getOrNull(pickerState.filterIndex)?.groupIndexValue ?: -1
        if (pickerState.groupIndex < 0 || pickerState.groupIndex >= groups.size) {
            pickerState.groupIndex = if (selectedGroupIndex < 0) 0 else selectedGroupIndex
        }

        if (pickerState.itemIndex < 0) {
            // An unset itemIndex starts at the first item of the selected group, e.g. groupIndex 2
            // with offsetList [0, 5, 12] gives 12.
            pickerState.itemIndex = offsetList.getOrNull(pickerState.groupIndex.coerceAtLeast(0)) ?: 0
        } else {
            pickerState.itemIndex = pickerState.itemIndex.coerceIn(0, maxFilterIndex)
        }
        pickerState.scrollIndex =
            (if (pickerState.scrollIndex < 0) pickerState.groupIndex else pickerState.scrollIndex)
                .coerceIn(0, (groups.size - 1).coerceAtLeast(0))
    }

    // Follows the item list's centre to keep itemIndex, groupIndex and the group column in step
    // with the user's scrolling.
    LaunchedEffect(lazyListState) {
        snapshotFlow { stableCenterIndex.value }
            .distinctUntilChanged()
            .collect { centerVisibilityIndex ->
                if (isProgrammaticScrollInProgress.intValue != 0) {
                    return@collect
                }
                val filterPositionIndex = centerVisibilityIndex ?: return@collect
                pickerState.itemIndex = filterPositionIndex
                var targetGroupIndex = pickerState.groupIndex
                // Walks groups from last to first and takes the one whose half-open range holds
                // the position; the last group ends at the total item count. With offsetList [0,
                // 5, 12] and 20 items, position 7 falls in 5 until 12, so group 1. If no range
                // matches, the current group is kept.
                for (groupIndex in (offsetList.size - 1) downTo 0) {
                    val start = offsetList[groupIndex]
                    val end = offsetList.getOrElse(groupIndex + 1) { lazyListState.layoutInfo.totalItemsCount }
                    if (filterPositionIndex in start until end) {
                        targetGroupIndex = groupIndex
                        break
                    }
                }
                pickerState.groupIndex = targetGroupIndex

                val desiredGroupListIndex = targetGroupIndex.coerceIn(
                    0,
                    (offsetList.size - 1).coerceAtLeast(0)
                )
                // Brings the matching group to the top of the group column with animation.
                groupLazyListState.animateScrollToItem(desiredGroupListIndex)
            }
    }

    LaunchedEffect(groupLazyListState) {
        snapshotFlow { groupLazyListState.firstVisibleItemIndex }
            .distinctUntilChanged()
            .collect { pageIndex ->
                pickerState.scrollIndex = pageIndex
            }
    }

    // Runs once: waits until normalization has made both indices non-negative, then positions both
    // lists on the selection.
    LaunchedEffect(Unit) {
        val (targetGroupIndex, targetFilterIndex) = snapshotFlow {
            pickerState.groupIndex to pickerState.filterIndex
        }.first { (groupIndex, filterIndex) ->
            groupIndex >= 0 && filterIndex >= 0
        }

        // Raising the counter stops the centre tracker from rewriting itemIndex and groupIndex
        // with positions passed during the jump.
        isProgrammaticScrollInProgress.intValue += 1
        try {
            groupLazyListState.scrollToItemCentered(targetGroupIndex)
            lazyListState.scrollToItemCentered(targetFilterIndex)
        } finally {
            // The finally block lowers the counter even if the scroll is cancelled, and never
            // below zero.
            isProgrammaticScrollInProgress.intValue =
                (isProgrammaticScrollInProgress.intValue - 1).coerceAtLeast(0)
        }
    }

    Row(
        modifier = Modifier
            .fillMaxHeight()
            .background(Color(0xBF0F172A)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 74dp group column, 1dp divider and 80dp item column side by side, each filling the full
        // height.
        Column(
            modifier = Modifier
                .width(74.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = groupLazyListState,
                contentPadding = PaddingValues(vertical = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                addFilterGroupItems(
                    filterGroups = groups,
                    filterPickerState = pickerState,
                    offsetList = offsetList,
                    scope = scope,
                    groupState = groupLazyListState,
                    filterState = lazyListState,
                    isProgrammaticScrollInProgress = isProgrammaticScrollInProgress,
                )
            }
        }
        Box(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(Color(0xFF4F4F4F))
        )
        // With no content padding, findCenterItemIndex measures against the midpoint of this
        // list's full height.
        LazyColumn(
            modifier = Modifier
                .width(80.dp)
                .fillMaxHeight(),
            state = lazyListState,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            addFilterItems(
                filterItems = itemList,
                filterPickerState = pickerState,
                onBeautyPageIntensityChange = onBeautyPageIntensityChange,
                beautyCameraXView = beautyCameraXView,
                scope = scope,
                filterState = lazyListState,
                groupState = groupLazyListState,
                isProgrammaticScrollInProgress = isProgrammaticScrollInProgress,
                context = context,
            )
        }
    }
}

/**
 * Emits one tab per group; each tab gets its position, which matches its entry in offsetList, plus
 * both list states and the shared scroll counter.
 */
internal fun LazyListScope.addFilterGroupItems(
    filterGroups: List<FilterGroup>,
    filterPickerState: FilterPickerState,
    offsetList: List<Int>,
    scope: CoroutineScope,
    groupState: LazyListState,
    filterState: LazyListState,
    isProgrammaticScrollInProgress: MutableIntState,
) {
    itemsIndexed(filterGroups) { index, filterGroup ->
        SelectableTabItemContent(
            index = index,
            filterGroup = filterGroup,
            filterPickerState = filterPickerState,
            offsetList = offsetList,
            scope = scope,
            groupState = groupState,
            filterState = filterState,
            isProgrammaticScrollInProgress = isProgrammaticScrollInProgress,
        )
    }
}

/**
 * Emits one cell per flat list entry, passing the whole list, both list states, the shared counter
 * and the intensity callback to each cell.
 */
internal fun LazyListScope.addFilterItems(
    filterItems: List<FilterControllerListItem>,
    filterPickerState: FilterPickerState,
    onBeautyPageIntensityChange: (
        enabled: Boolean,
        intensity: Float,
        setIntensity: (value: Float) -> Unit
    ) -> Unit,
    beautyCameraXView: BeautyCameraXView,
    scope: CoroutineScope,
    filterState: LazyListState,
    groupState: LazyListState,
    isProgrammaticScrollInProgress: MutableIntState,
    context: Context,
) {
    itemsIndexed(filterItems) { index, item ->
        FilterItemContent(
            index = index,
            item = item,
            itemList = filterItems,
            filterPickerState = filterPickerState,
            onBeautyPageIntensityChange = onBeautyPageIntensityChange,
            beautyCameraXView = beautyCameraXView,
            scope = scope,
            filterState = filterState,
            groupState = groupState,
            isProgrammaticScrollInProgress = isProgrammaticScrollInProgress,
            context = context,
        )
    }
}
