/*
 * Builds the beauty adjustment panel over a camera view: a level slider, a row of group tabs, a
 * reset button and a scrolling row of adjustable items. Items, groups and each group's first item
 * index are loaded from the camera's beauty data factory. The selected item drives the slider, and
 * dragging the slider writes mapped values back into the factory. Selection and scroll positions
 * live in the shared panel state, where effects clamp them, restore them on first show and keep
 * the group tabs following the item nearest the centre. A load counter marks programmatic scrolls
 * so the centre-tracking collector ignores them.
 */
package unnamed

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Panel body; every handler here reads and writes the same factory, panel state and modified map,
 * so a value changed in one place shows up in the slider, the tab colours and the modified dots.
 */
@Composable
fun BeautyControllerContent(
    beautyCameraView: BeautyCameraXView,
    panelState: BeautyPanelState,
) {
    val beautyFactory = beautyCameraView.faceBeautyDataFactory
    // Keyed on the factory instance, so groups, items and offsets are loaded again only when the
    // camera view hands out a different factory.
    val beautyFacade = remember(beautyFactory) { BeautyDataLoader.load(beautyFactory) }
    val recommendItems = beautyFacade.groups
    val itemList = beautyFacade.items
    val offsets = beautyFacade.groupOffsets

    // Maps each item key to whether its current value differs from its standard value, using exact
    // Double comparison; this drives the small dot under each item and is rebuilt only when the
    // list or factory changes.
    val modifiedMap = remember(itemList, beautyFactory) {
        mutableStateMapOf<String, Boolean>().apply {
            itemList.forEach { put(it.bean.key, beautyFactory.getParamValue(it.bean.key) != it.attr.standard) }
        }
    }

    val context = LocalContext.current
    val dialog = remember(context) { AbandonEditingDialog(context) }
    val scope = rememberCoroutineScope()

    // Keeps the stored indices inside the bounds of the current lists
    LaunchedEffect(itemList, recommendItems, offsets) {
        // With an empty list lastIndex is -1, so the bound becomes 0 and selectedIndex is forced
        // to 0; getOrNull then yields null and the group falls back to 0.
        val maxItemIndex = itemList.lastIndex.coerceAtLeast(0)
        if (panelState.selectedIndex < 0 || panelState.selectedIndex > maxItemIndex) {
            panelState.selectedIndex = 0
        }
        val selectedItem = itemList.getOrNull(panelState.selectedIndex)
        // A group index outside the group list is replaced by the selected item's own group, so
        // tabs and items agree after a reload.
        if (panelState.selectedGroupIndex < 0 || panelState.selectedGroupIndex >= recommendItems.size) {
            panelState.selectedGroupIndex = selectedItem?.groupIndex ?: 0
        }
        // A negative stored scroll index means no position was saved yet, so the selection is
        // used; otherwise the saved position is only clamped into range.
        panelState.itemScrollIndex = if (panelState.itemScrollIndex < 0) {
            panelState.selectedIndex.coerceIn(0, maxItemIndex)
        } else {
            panelState.itemScrollIndex.coerceIn(0, maxItemIndex)
        }
        val maxGroupIndex = recommendItems.lastIndex.coerceAtLeast(0)
        panelState.groupScrollIndex = if (panelState.groupScrollIndex < 0) {
            panelState.selectedGroupIndex.coerceIn(0, maxGroupIndex)
        } else {
            panelState.groupScrollIndex.coerceIn(0, maxGroupIndex)
        }
    }

    val density = LocalDensity.current
    val selectedItemWidth = 50.dp
    val itemSpacing = 2.dp
    val contentPadding = 16.dp
    // Shifts the centre probe left by half of item width plus spacing plus padding: (50 + 2 + 16)
    // / 2 = 34dp, so -68px at density 2.
    val selectedOffsetPx = with(density) { (-(selectedItemWidth + itemSpacing + contentPadding) / 2).roundToPx() }

    // Starts from the first item in the 0..100 layout; the selectedIndex effect below replaces it
    // with the layout that fits the actually selected item.
    var sliderState by remember {
        mutableStateOf(
            run {
                val firstItem = itemList.firstOrNull()
                if (firstItem != null) {
                    // Example: min 0, max 2 and a stored value 0.5 give 0.5 / 2 * 100 = 25.
                    val ratio = ((beautyFactory.getParamValue(firstItem.bean.key) - firstItem.attr.minValue) / (firstItem.attr.maxValue - firstItem.attr.minValue) * 100.0).toFloat()
                    createSliderState(valueRange = 0f..100f, mappedRange = 0f..100f, initialValue = ratio, step = 1f, thumbWidth = 16.dp, trackHeight = 3.dp, thumbHeight = 2.5.dp, enabled = false)
                } else {
                    createSliderState(valueRange = 0f..100f, mappedRange = 0f..100f, initialValue = 0f, step = 1f, thumbWidth = 16.dp, trackHeight = 3.dp, thumbHeight = 2.5.dp, enabled = false)
                }
            }
        )
    }
    // Initial scroll positions come from the saved panel state, clamped to the current lists so a
    // shorter list cannot start past its end.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = panelState.itemScrollIndex.coerceIn(0, itemList.lastIndex.coerceAtLeast(0))
    )
    val faceListState = rememberLazyListState(
        initialFirstVisibleItemIndex = panelState.groupScrollIndex.coerceIn(0, recommendItems.lastIndex.coerceAtLeast(0))
    )
    // Counts running programmatic scrolls; while it is above zero the centre-tracking collector
    // skips its updates, so those scrolls do not reassign the selected group.
    var loadCount by remember { mutableIntStateOf(0) }

    // Index of the visible item whose middle is closest to the viewport centre shifted by offset
    fun findCenteredItemIndex(offset: Int = 0): Int? {
        val layoutInfo = listState.layoutInfo
        val visibleItems = layoutInfo.visibleItemsInfo
        if (visibleItems.isEmpty()) return null
        val center = (layoutInfo.viewportStartOffset + layoutInfo.beforeContentPadding +
                (layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding)) / 2 + offset
        // Example: viewport 0..400 with no padding and offset -68 puts the centre at 132; an item
        // at offset 100 with size 104 has middle 152, distance 20.
        return visibleItems.minByOrNull { abs(it.offset + it.size / 2 - center) }?.index
    }

    // derivedStateOf reads the list layout, so the centred index is recomputed on scroll but only
    // publishes a new value when the index changes.
    val centeredItemIndex by remember { derivedStateOf { findCenteredItemIndex(selectedOffsetPx) } }

    // Reads the item's value from the factory, optionally applies a first-tap preset, then
    // rebuilds the slider in one of two layouts chosen by whether the standard value equals the
    // minimum.
    fun applySliderState(item: FuItem, resetFirstFlag: Boolean = false) {
        var value = beautyFactory.getParamValue(item.bean.key)
        // Only on a click, and only for items flagged isNeedVip whose isFirst flag is still set,
        // the value jumps to 50% of the range when the standard is the minimum, else 75%; example
        // min 0, max 1 gives 0.5 or 0.75.
        if (resetFirstFlag && item.bean.isNeedVip && item.isFirst) {
            value = if (item.attr.standard == item.attr.minValue) {
                item.attr.minValue + (item.attr.maxValue - item.attr.minValue) * 0.5
            } else {
                item.attr.minValue + (item.attr.maxValue - item.attr.minValue) * 0.75
            }
            beautyFactory.setParamValue(item.bean.key, value)
            // Cleared so the preset applies once per item until startBeautyPanel sets the flags
            // again.
            item.isFirst = false
            modifiedMap[item.bean.key] = beautyFactory.getParamValue(item.bean.key) != item.attr.standard
            beautyCameraView.refreshBeautyState()
        }

        // One-sided items use 0..100; items with a standard above the minimum use a centred
        // -50..50 slider shown as -100..100 with 0 as the fallback.
        sliderState = when {
            item.attr.standard == item.attr.minValue -> {
                val ratio = ((value - item.attr.minValue) / (item.attr.maxValue - item.attr.minValue) * 100.0).toFloat()
                createSliderState(valueRange = 0f..100f, mappedRange = 0f..100f, initialValue = ratio, step = 1f, thumbWidth = 16.dp, trackHeight = 3.dp, thumbHeight = 2.5.dp, enabled = false)
            }
            else -> {
                // Example: min 0, max 1, value 0.8 gives 80 - 50 = 30; a value at the midpoint
                // gives 0.
                val ratio = (((value - item.attr.minValue) / (item.attr.maxValue - item.attr.minValue) * 100.0) - 50.0).toFloat()
                createSliderState(valueRange = -50f..50f, mappedRange = -100f..100f, initialValue = ratio, step = 1f, thumbWidth = 16.dp, trackHeight = 3.dp, thumbHeight = 2.5.dp, fallbackValue = 0f, enabled = false)
            }
        }
    }

    // Rebuilds the slider whenever the selection or the item list changes, without the first-tap
    // preset.
    LaunchedEffect(itemList, panelState.selectedIndex) {
        itemList.getOrNull(panelState.selectedIndex)?.let { applySliderState(it) }
    }

    // Runs when the VIP count changes to a positive value: it clamps the selection, refreshes the
    // slider and rebuilds every modified marker, since values may have been resynced.
    LaunchedEffect(panelState.vipQualifiedCount) {
        if (panelState.vipQualifiedCount <= 0) return@LaunchedEffect
        if (itemList.isEmpty()) return@LaunchedEffect

        panelState.selectedIndex = panelState.selectedIndex.coerceIn(0, itemList.lastIndex)
        itemList.getOrNull(panelState.selectedIndex)?.let { applySliderState(it) }

        itemList.forEach { item ->
            modifiedMap[item.bean.key] = beautyFactory.getParamValue(item.bean.key) != item.attr.standard
        }
    }

    LaunchedEffect(listState) {
        // Follows the item nearest the offset centre during user scrolls, saving the first visible
        // index and moving the group tabs when the item belongs to another group.
        snapshotFlow { centeredItemIndex }
            .distinctUntilChanged()
            .collect { index ->
                if (index == null || loadCount > 0) return@collect
                val item = itemList.getOrNull(index) ?: return@collect
                // The saved index is the first visible item, not the centred one, and it is used
                // as the initial position when the panel is composed again.
                panelState.itemScrollIndex = listState.firstVisibleItemIndex
                if (panelState.selectedGroupIndex != item.groupIndex) {
                    panelState.selectedGroupIndex = item.groupIndex
                    faceListState.animateScrollToItem(item.groupIndex)
                }
            }
    }

    LaunchedEffect(faceListState) {
        // Saves the tab row position whenever its first visible tab changes, so it can be restored
        // later.
        snapshotFlow { faceListState.firstVisibleItemIndex }
            .distinctUntilChanged()
            .collect { panelState.groupScrollIndex = it }
    }

    // Runs once, waiting until both stored indices are non-negative before restoring positions;
    // the counter wraps the scrolls so the collector does not treat them as user moves.
    LaunchedEffect(Unit) {
        val (groupIndex, itemIndex) = snapshotFlow { panelState.selectedGroupIndex to panelState.selectedIndex }
            .first { (group, item) -> group >= 0 && item >= 0 }
        loadCount += 1
        try {
            scrollToItemSafely(faceListState, groupIndex)
            listState.scrollToItemCentered(itemIndex, selectedOffsetPx)
        } finally {
            loadCount = (loadCount - 1).coerceAtLeast(0)
        }
    }

    // Scrolls both rows back to the start under the load counter; the finally block lowers the
    // counter even if the coroutine is cancelled mid-scroll.
    suspend fun startPanelLoading() {
        loadCount += 1
        try {
            listState.scrollToItem(0, 0)
            faceListState.scrollToItem(0, 0)
        } finally {
            loadCount = (loadCount - 1).coerceAtLeast(0)
        }
    }

    // Reset flow: the steps run in the order given by the comment below, and any exception falls
    // through to the catch, which only resyncs the UI with whatever values the factory holds.
    fun startBeautyPanel() {
        try {
            // Stored values are applied, then the reset is reported, then values are resynced for
            // the current VIP state. Selection and markers are refreshed only after that.
            beautyCameraView.faceBeautyDataFactory.applyAllBeautyValues()
            BeautyCameraSettings.INSTANCE.resetBeauty()

            beautyFactory.syncBeautyValues(VipManager.getInstance().isVip())

            // Selection goes back to the first item and group before the scroll is launched; the
            // scroll runs later in the coroutine while the rest of this block continues at once.
            panelState.selectedIndex = 0
            panelState.selectedGroupIndex = 0
            scope.launch {
                startPanelLoading()
            }

            itemList.firstOrNull()?.let { item ->
                applySliderState(item)
            }
            // Re-arms the first-tap preset for every item after the reset.
            itemList.forEach { it.isFirst = true }
            beautyCameraView.refreshBeautyState()
            itemList.forEach { item -> modifiedMap[item.bean.key] = beautyFactory.getParamValue(item.bean.key) != item.attr.standard }

        } catch (e: Exception) {
            Log.e("BeautyController", "Beauty reset failed", e)
            // Brings the slider and markers back in line with the values the camera now holds
            itemList.getOrNull(panelState.selectedIndex)?.let { applySliderState(it) }
            itemList.forEach { item -> modifiedMap[item.bean.key] = beautyFactory.getParamValue(item.bean.key) != item.attr.standard }
            beautyCameraView.refreshBeautyState()
        }
    }

    // The reset only runs when the user confirms the dialog; cancelling leaves all values
    // untouched.
    fun showAbandonDialog() {
        dialog.withOnConfirm {
            startBeautyPanel()
        }.show()
    }

    // Consumes clicks so they do not pass through the panel
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
            }
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Slider for the selected item's level; only drag updates write to the factory, and
            // the camera refreshes its beauty state once the drag ends.
            HorizontalTextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp, 3.dp, 10.dp, 6.dp),
                label = stringResource(com.ralbenex.commont.R.string.level),
                sliderState = sliderState,
                color = Color.White,
                onValueChange = { _, value, isDragging ->
                    if (isDragging) {
                        val currentItem = itemList.getOrNull(panelState.selectedIndex)
                        if (currentItem != null) {
                            if (currentItem.attr.standard == currentItem.attr.minValue) {
                                val displayValue = value
                                // Reverses the 0..100 layout: min 0, max 2, value 30 gives 0 + 0.3
                                // * 2 = 0.6.
                                val mappedValue = currentItem.attr.minValue + (displayValue / 100.0f) * (currentItem.attr.maxValue - currentItem.attr.minValue)
                                beautyFactory.setParamValue(currentItem.bean.key, mappedValue)
                            } else {
                                val displayValue = value
                                // Reverses the centred layout: min 0, max 1, value 30 gives (30 +
                                // 50) / 100 = 0.8; value -50 gives the minimum.
                                val mappedValue = currentItem.attr.minValue + ((displayValue + 50f) / 100.0f) * (currentItem.attr.maxValue - currentItem.attr.minValue)
                                beautyFactory.setParamValue(currentItem.bean.key, mappedValue)
                            }
                            // Marker is refreshed by reading the value back from the factory
                            // rather than trusting mappedValue.
                            modifiedMap[currentItem.bean.key] = beautyFactory.getParamValue(currentItem.bean.key) != currentItem.attr.standard
                        }
                    }
                },
                onStart = {
                },
                onEnd = {
                    beautyCameraView.refreshBeautyState()
                }
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xBF0F172A))
            ) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    state = faceListState,
                    contentPadding = PaddingValues(horizontal = 0.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                ) {
                    // Tapping a tab selects it, scrolls the tab into view and jumps the item row
                    // to that group's first item from offsets, or to item 0 when no offset exists.
                    itemsIndexed(recommendItems) { index, group ->
                        Text(
                            text = stringResource(group.name),
                            modifier = Modifier
                                .clickable {
                                    scope.launch {
                                        loadCount += 1
                                        try {
                                            panelState.selectedGroupIndex = index
                                            scrollToItemSafely(faceListState, index)
                                            scrollToItemSafely(listState, offsets.getOrNull(index) ?: 0)
                                        } finally {
                                            loadCount = (loadCount - 1).coerceAtLeast(0)
                                        }
                                    }
                                },
                            fontSize = 12.sp,
                            maxLines = 1,
                            textAlign = TextAlign.Center,
                            color = if (panelState.selectedGroupIndex == index) Color.White else Color(0xFF808080)
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 13.dp)
                ) {
                    // Reset button; it only opens the confirmation dialog.
                    Column(
                        modifier = Modifier
                            .width(50.dp)
                            .height(64.dp)
                            .clickable { showAbandonDialog() },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(id = com.ralbenex.beautycamera.R.drawable.ic_bc_reset),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            contentScale = ContentScale.Fit,
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = stringResource(com.ralbenex.beautycamera.R.string.bc_reset),
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp
                        )
                    }
                    VerticalDivider(
                        modifier = Modifier.width(2.dp).height(24.dp).align(Alignment.CenterVertically),
                        color = Color(0xFFCACCCE)
                    )

                    // Item row; taking the remaining width after the reset button and divider
                    // means the centre probe is measured inside this row only.
                    LazyRow(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 16.dp),
                        state = listState,
                        contentPadding = PaddingValues(end = 0.dp)
                    ) {
                        // A click selects the item, applies its first-tap preset, centres it and
                        // syncs the group tab, all under the load counter so the collector stays
                        // quiet.
                        itemsIndexed(itemList) { index, item ->
                            val isModified = modifiedMap[item.bean.key] ?: false
                            Column(
                                modifier = Modifier
                                    .clickable {
                                        scope.launch {
                                            loadCount += 1
                                            try {
                                                panelState.selectedIndex = index
                                                applySliderState(item, resetFirstFlag = true)
                                                listState.scrollToItemCentered(index, selectedOffsetPx)
                                                if (panelState.selectedGroupIndex != item.groupIndex) {
                                                    panelState.selectedGroupIndex = item.groupIndex
                                                    scrollToItemSafely(faceListState, item.groupIndex)
                                                }
                                            } finally {
                                                loadCount = (loadCount - 1).coerceAtLeast(0)
                                            }
                                        }
                                    }
                                    .width(52.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = stringResource(item.bean.nameId),
                                    fontSize = 10.sp,
                                    maxLines = 1,
                                    textAlign = TextAlign.Center,
                                    color = if (panelState.selectedIndex == index) Color.White else Color(0xFF808080)
                                )
                                // The dot appears only for items whose value differs from the
                                // standard; keys missing from the map count as unmodified.
                                if (isModified) {
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Box(
                                        modifier = Modifier
                                            .size(4.dp)
                                            .background(Color.White)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Scrolls [state] to [index], or to the first item when the index is negative (no entry). */
private suspend fun scrollToItemSafely(state: androidx.compose.foundation.lazy.LazyListState, index: Int) {
    // Negative indices are clamped to 0; indices past the end are passed through unchanged.
    state.scrollToItem(index.coerceAtLeast(0))
}
