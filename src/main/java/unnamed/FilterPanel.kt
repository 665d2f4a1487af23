/*
 * Shows a filter picker with a row of category tabs, a row of filter items and an intensity slider
 * that appears only when the selected filter is not the origin filter. The indices live in
 * filterPickerState: several LaunchedEffects correct indices that are out of range, move the tab
 * selection to follow the centered item, record the tab row's scroll position and do a single
 * initial scroll of both rows. touchingScrollCount is a shared guard, and while it is above zero,
 * centering changes don't alter the selected category. User slider changes write intensity into
 * the view, and ending a drag refreshes its beauty state.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.R
import com.ralbenex.fu.entity.FilterEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

@Composable
fun FilterControllerContent(view: BeautyCameraXView,
                            filterState: FilterPickerState) {
    // Remembered with no key, so the groups are read once for the lifetime of this composition.
    val categories = remember { FilterEnum.getFilterGroups().toList() }
    // offsetList holds the index in itemList where each category starts, and the code below relies
    // on this when mapping in both directions.
    val built = remember(categories) { ItemGroupBuilder.build(categories) }
    val items = built.itemList
    val categoryOffsets = built.offsetList

    val scope = rememberCoroutineScope()

    // Null when filterIndex is still out of range (for example -1 before correction), which makes
    // isNotNone false and hides the slider.
    val current = items.getOrNull(filterState.filterIndex)?.filter
    val isNotNone = current != null && !current.isOrigin

    // 只做“可编辑的本地 state”，不写副作用
    val sliderState = remember {
        // The initial value is read only on first composition, and later syncs go through the
        // LaunchedEffect below. Intensity is stored as 0..1, so 0.45 becomes 45, and 70 is the
        // default for no filter or the origin filter.
        createSliderState(
            valueRange = 0f..100f, mappedRange = 0f..100f,
            initialValue = if (isNotNone) (BeautyParamsController.config.filterIntensity * 100).toFloat() else 70f,
            step = 1f, thumbWidth = 16.dp, trackHeight = 3.dp, thumbHeight = 2.5.dp,
            enabled = false
        )
    }

    // 只在 current 改变时同步一次
    LaunchedEffect(current) {
        // Runs again whenever the selected filter changes, so switching filters reloads the stored
        // intensity or resets the slider to 70.
        if (current != null && !current.isOrigin) sliderState.setValueProgrammatically((BeautyParamsController.config.filterIntensity * 100).toFloat())
        else sliderState.setValueProgrammatically(70f)
    }


    // The initial index is used only when the state is first created. coerceAtLeast(0) keeps the
    // range valid when items is empty, because coerceIn(0, -1) would throw.
    val levelListState = rememberLazyListState(filterState.itemIndex.coerceIn(
        0,
        items.lastIndex.coerceAtLeast(0)
    ))

    val groupListState = rememberLazyListState(filterState.scrollIndex.coerceIn(
        0,
        categories.lastIndex.coerceAtLeast(0)
    ))

    // Counts programmatic scrolls in progress, and while it is nonzero the centered-item collector
    // leaves the selected category alone so the two rows don't fight.
    val touchingScrollCount = remember { mutableIntStateOf(0) }
    // Recomputed only when the layout info it reads changes, and null when nothing is visible.
    val centerItemIndex: State<Int?> = remember {
        derivedStateOf { levelListState.getCenteredItemIndex() }
    }

    // 校正越界或未初始化的选中状态
    LaunchedEffect(items) {

        // filterIndex
        val lastFilterIndex = items.lastIndex.coerceAtLeast(0)
        // An invalid filterIndex is recovered from the saved filter name, falling back to 0 when
        // no item matches.
        if (filterState.filterIndex < 0 || filterState.filterIndex > lastFilterIndex) {
            val name = BeautyParamsController.config.filterName
            val inferred = items.indexOfFirst { it.filter.name == name }
            filterState.filterIndex = if (inferred < 0) 0 else inferred
        }
        val sel = items.getOrNull(filterState.filterIndex)
        // -1 when items is empty, which the selectedIndex fallback turns into 0.
        val inferredCategory = sel?.groupIndex ?: -1

        // selectedIndex
        if (filterState.selectedIndex < 0 || filterState.selectedIndex >= categories.size) {
            filterState.selectedIndex = inferredCategory.coerceAtLeast(0)
        }

        // itemIndex
        val newLevelIndex = if (filterState.itemIndex < 0) {
            // 用 offsetList 反查该分类起始 level 位
            val cat = filterState.selectedIndex.coerceAtLeast(0)
            // A negative itemIndex jumps to the first item of the selected category: with offsets
            // [0, 3, 5] and category 2 this gives 5, and a category past the end gives 0.
            categoryOffsets.getOrElse(cat) { 0 }
        } else {
            filterState.itemIndex.coerceIn(0, lastFilterIndex)
        }

        // scrollIndex
        val newCategoryIndex = if (filterState.scrollIndex < 0) {
            filterState.selectedIndex.coerceIn(0, categories.lastIndex.coerceAtLeast(0))
        } else {
            filterState.scrollIndex.coerceIn(0, categories.lastIndex.coerceAtLeast(0))
        }

        // Both indices are written after all the lookups, so the computations above all see the
        // values from before correction.
        filterState.itemIndex = newLevelIndex
        filterState.scrollIndex = newCategoryIndex
    }

    LaunchedEffect(levelListState) {
        snapshotFlow { centerItemIndex.value }
            .distinctUntilChanged()
            .collect { index ->
                val x = index ?: -1
                // 中心项所属的分类
                val group = categoryOffsets.indexOfLast { it <= x }
                // indexOfLast finds the category whose start is at or before the centered item:
                // with offsets [0, 3, 5] and center 4 it gives 1. With nonnegative offsets, x = -1
                // gives -1 and is skipped.
                if (group >= 0 && touchingScrollCount.intValue == 0 && filterState.selectedIndex != group) {
                    filterState.selectedIndex = group
                    groupListState.scrollToItemCentered(group)
                }
            }
    }

    // 监听分类列表的首个可见项
    LaunchedEffect(groupListState) {
        // Any scroll of the category row records its first visible item as the scroll position.
        snapshotFlow { groupListState.firstVisibleItemIndex }
            .distinctUntilChanged()
            .collect { idx ->
                filterState.scrollIndex = idx
            }
    }

    // 拿到有效的选中项后，把两个列表滚动到对应位置
    LaunchedEffect(Unit) {
        // Suspends until the correction effect has produced nonnegative indices, then takes that
        // single pair, because the Unit key means this runs only once.
        val (cat, level) = snapshotFlow { filterState.selectedIndex to filterState.filterIndex }
            .first { (catIndex, levelIndex) -> catIndex >= 0 && levelIndex >= 0 }

        // The counter is raised before the scrolls so the centered-item collector ignores them.
        // The finally block lowers it even if the scroll is cancelled, and the floor keeps it from
        // going negative.
        touchingScrollCount.intValue += 1
        try {
            groupListState.scrollToItemCentered(cat)
            levelListState.scrollToItemCentered(level)
        } finally {
            touchingScrollCount.intValue = (touchingScrollCount.intValue - 1).coerceAtLeast(0)
        }
    }

    // A clickable with a no-op handler and no indication makes the whole panel take taps without
    // visual feedback.
    Box(
        Modifier.fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick =::doNothing
            ),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The fixed height keeps the rows below in the same place whether or not the slider is
            // shown.
            Box(modifier = Modifier.fillMaxWidth().height(44.dp)
                , contentAlignment = Alignment.TopStart) {

                if (isNotNone) {
                    val modifier8 = Modifier.fillMaxWidth()
                        .padding(start = 10.dp, end = 10.dp, top = 3.dp, bottom = 6.dp)
                    val label = stringResource(R.string.level)
                    // Keyed on view so the lambda identity stays stable across recompositions.
                    val onValueChangeCallback = remember(view) {
                        { slider: SliderScope, value: Float, fromUser: Boolean ->
                            view.applyBeautyLevel(slider, value, fromUser)
                        }
                    }
                    val clickedItemCallback = remember { { _: SliderScope -> } }
                    // On release the view refreshes its beauty state, and the slider argument is
                    // ignored.
                    val unclickedItemCallback = remember(view) {
                        { slider: SliderScope -> view.resetBeautyLevel(slider) }
                    }
                    HorizontalTextSlider(
                        modifier8, label,
                        sliderState = sliderState,
                        color = Color.White,

                        onValueChange = onValueChangeCallback,
                        onStart = clickedItemCallback,
                        onEnd = unclickedItemCallback,
                    )
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(color = Color(0xBF0F172A))
            ) {

                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    state = groupListState,
                ) {
                    // Each tab shares both list states and the counter, so a tab can drive the
                    // item row while holding the guard.
                    buildGroupRow(
                        categories, filterState,
                        categoryOffsets, scope, levelListState, groupListState, touchingScrollCount
                    )
                }

                Spacer(Modifier.height(8.dp))

                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    state = levelListState,
                ) {

                    buildLevelRow(
                        items, filterState, view,
                        scope, levelListState, groupListState, sliderState, touchingScrollCount
                    )
                }
            }
        }
    }
}


/**
 * Returns the index of the visible item whose midpoint is closest to the middle of the padded
 * viewport. For example, with a viewport of 0..400 and 16 padding on each side, the center is (0 +
 * 16 + 384) / 2 = 200, and an item at offset 150 with size 80 is 10 away.
 */
private fun LazyListState.getCenteredItemIndex(offset: Int = 0): Int?{
    val li = layoutInfo
    if (li.visibleItemsInfo.isEmpty()) return null
    // 可视区（扣除前后内边距）的中点
    val center= (li.viewportStartOffset + li.beforeContentPadding +
            (li.viewportEndOffset-li.afterContentPadding))/2 + offset
    return li.visibleItemsInfo.minByOrNull { kotlin.math.abs(it.offset + it.size / 2 - center) }?.index
}

private inline fun LazyListScope.buildLevelRow(
    itemList: List<FilterControllerListItem>,
    filterState: FilterPickerState,
    view: BeautyCameraXView,
    scope: CoroutineScope,
    listState: LazyListState,
    groupListState: LazyListState,
    sliderState: PainterSliderState,
    touchingScrollCount: MutableIntState,
) {
    // key is null, so items are identified by position, and contentType is the position itself, so
    // each slot has its own content type.
    items(
        count = itemList.size,
        key = null,
        contentType = { it }
    ) {
        // A FilterItemContent is built for each slot and renders that index with the shared lists,
        // slider state and guard counter.
        with(
            FilterItemContent(
                itemList, filterState,
                itemList, view,
                scope, listState, groupListState,
                sliderState, touchingScrollCount
            )
        ) { renderItem(it) }
    }
}

private fun LazyListScope.buildGroupRow(
    categories: List<FilterGroup>,
    filterState: FilterPickerState,
    categoryOffsets: List<Int>,
    scope: CoroutineScope,
    listState: LazyListState,
    groupListState: LazyListState,
    touchingScrollCount: MutableIntState,
) {
    // One tab per category, with content rendered by LazyTabItemContent at that index.
    items(
        count = categories.size,
        key = null,
        contentType = {
            ItemAccessor(categories)(it)
        },
        itemContent = {
            LazyTabItemContent(
                categories, filterState,
                categoryOffsets, scope,
                groupListState, listState,
                touchingScrollCount
            ).render(this, it)
        }
    )
}

private fun BeautyCameraXView.resetBeautyLevel(slider: SliderScope) {
    refreshBeautyState()
}

private fun BeautyCameraXView.applyBeautyLevel(slider: SliderScope,
                                               value: Float,
                                               fromUser: Boolean) {
    // Only user changes are written, so programmatic slider updates reporting fromUser = false
    // don't write back. The 0..100 value is scaled to 0..1, so 45 becomes 0.45.
    if (fromUser) {
        // [0..100] -> [0..1]
        faceBeautyDataFactory.setFilterIntensity(value / 100.0)
    }
}
