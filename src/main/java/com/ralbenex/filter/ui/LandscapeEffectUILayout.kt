/*
 * Builds a landscape effect picker from three parts: a top bar with a blank-item button and a
 * category strip, an optional slider header, and a horizontal pager whose pages are grids of
 * effect items. The section list is read once per session, and its size sets the pager's page
 * count. Page 0 draws session.getItemsAt(0), while every other page draws the artEffectList of the
 * group at that index. When a session arrives, an effect moves the controller's selected index to
 * the category holding the selected key, and a collector keeps the pager scrolled to whatever that
 * index becomes. Every tap reaches the caller through onSelect, with either an item or null.
 */
package com.ralbenex.filter.ui

import coil3.ImageLoader
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import unnamed.CollectionCache
import unnamed.EffectItem
import unnamed.EmptyItem
import unnamed.FilterEffectGroup
import unnamed.FilterKey
import unnamed.PageSession
import unnamed.TelsaTecColors
import unnamed.PortraitFilterProcessor
import unnamed.RoundedRangeBar
import unnamed.StableLayoutItem
import unnamed.emptyCollectionLayout
import unnamed.horizontalSliderState

private fun alwaysTrue(): Boolean = true
private fun ignoreItem(item: StableLayoutItem?) = Unit

/**
 * Reading the index state inside snapshotFlow or composition means later writes to it are observed
 * there.
 */
private fun currentPageOf(session: PageSession): Int = session.controller.getSelectIndexState().intValue

private fun listSize(list: List<FilterEffectGroup>): Int = list.size

/**
 * Whatever findFirstLoadedItem returns, null included, goes to onSelect unchanged.
 */
private fun notifySelected(onSelect: (StableLayoutItem?) -> Unit, session: PageSession) {
    onSelect(session.findFirstLoadedItem())
}

private fun invokeWithNull(onSelect: (StableLayoutItem?) -> Unit) {
    onSelect(null)
}

/**
 * Shows the slider as a full-width 44dp translucent bar with a faint divider under it, inside the
 * caller's AnimatedVisibility.
 */
@Composable
private fun AnimatedVisibilityScope.buildHeader(
    sliderState: RoundedRangeBar,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        horizontalSliderState(
            modifier = Modifier
                .background(color = Color(0xE6FFFFFF))
                .padding(horizontal = 18.dp)
                .fillMaxWidth()
                .height(44.dp),
            slider = sliderState
        )
        HorizontalDivider(color = Color(0x0F0F172A))
    }
}

@Composable
private fun PagerScope.buildPagerContent(
    session: PageSession,
    list: List<FilterEffectGroup>,
    showHeader: Boolean,
    onSelect: (StableLayoutItem?) -> Unit,
    collectionCache: CollectionCache,
    scope: CoroutineScope,
    page: Int,
) {
    // Page 0 uses the session's own items, while other pages index the section list. Because of
    // getOrNull, a page past the end of the list gives an empty grid instead of throwing.
    val pageItems: List<StableLayoutItem> = if (page == 0) {
        session.getItemsAt(0)
    } else {
        list.getOrNull(page)?.artEffectList ?: emptyList()
    }
    val isFirstPage = page == 0
    val selectedKey = session.selectedOffset
    val imageLoader = session.store
    // Adaptive 56dp columns fit as many cells as the width allows. The empty-collection layout is
    // turned on only for page 0 with no items, so an empty category page shows a blank grid.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(56.dp),
        modifier = Modifier
            .fillMaxSize()
            .emptyCollectionLayout(
                visible = isFirstPage && pageItems.isEmpty()
            ),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        addGridItems(
            showHeader = showHeader,
            list = pageItems,
            selectedKey = selectedKey,
            onSelect = onSelect,
            isFirstPage = isFirstPage,
            imageLoader = imageLoader,
            collectionCache = collectionCache,
            scope = scope,
        )
    }
}

/**
 * Draws the optional leading blank cell. It is checked only when no effect key is selected, and
 * tapping it reports null.
 */
@Composable
private fun LazyGridItemScope.buildGridItem(
    selectedKey: Long,
    onSelect: (StableLayoutItem?) -> Unit,
) {
    val isSelected = selectedKey == FilterKey.INVALID
    EmptyItem(
        check = isSelected,
        onAction = { invokeWithNull(onSelect) }
    )
}

private fun LazyGridScope.addGridItems(
    showHeader: Boolean,
    list: List<StableLayoutItem>,
    selectedKey: Long,
    onSelect: (StableLayoutItem?) -> Unit,
    isFirstPage: Boolean,
    imageLoader: ImageLoader,
    collectionCache: CollectionCache,
    scope: CoroutineScope,
) {
    // The leading cell sits outside itemsIndexed, so the index used below counts list items only:
    // index 0 is the first list item whether or not this cell is shown.
    if (showHeader) {
        item {
            buildGridItem(selectedKey, onSelect)
        }
    }

    // The packed value is the grid key, so it must be unique within one page. The content type
    // keeps unset and normal cells in separate reuse pools.
    itemsIndexed(
        list,
        key = { _, item -> item.packedSize.packed },
        contentType = { _, item -> item.isUnset() }
    ) { index, item ->
        if (item.isUnset()) {
            // An unset item is checked when nothing is selected or when its own key is selected.
            // With no selection, it and the leading cell both show as checked.
            val isSelected =
                selectedKey == FilterKey.INVALID ||
                    selectedKey == item.packedSize.packed
            EmptyItem(
                check = isSelected,
                onAction = { onSelect(item) }
            )
        } else {
            Box(
                contentAlignment = Alignment.Center
            ) {
                val isHead = !isFirstPage && index == 0
                val isSelected = selectedKey == item.packedSize.packed
                // The first page is the collection, whose items need no collection tag; a page's
                // head cell carries the collection tip.
                EffectItem(
                    youtube = isFirstPage,
                    showTips = isHead,
                    imageLoader = imageLoader,
                    item = item,
                    showSelect = isSelected,
                    collectionActions = collectionCache,
                    scope = scope,
                    onAction = { onSelect(item) }
                )
            }
        }
    }
}

/**
 * isSliderVisible is a lambda called during composition, so the header follows any state it reads.
 * The selection itself is read from the session, and onSelect only reports taps.
 */
@Composable
fun LandscapeEffectUILayout(
    modifier: Modifier = Modifier,
    showHeader: Boolean,
    session: PageSession,
    sliderState: RoundedRangeBar,
    isSliderVisible: () -> Boolean,
    onSelect: (StableLayoutItem?) -> Unit,
) {
    Column(modifier = modifier) {
        // Keyed on session, so the sections are fetched once per session. The page count and the
        // category lookup below both use this same list.
        val list = remember(session) { session.source.getSections() }
        // Keyed on session, so the page lookup runs once per session and not on each
        // recomposition. Nothing has to be undone, hence the empty onDispose.
        DisposableEffect(session) {
            // 根据当前选中的效果定位其所在的分类页
            val selectedKey = session.selectedOffset
            if (selectedKey != FilterKey.INVALID) {
                // For example, if the selected key is in group 3's artEffectList, index is 3 and
                // the state becomes 3. If no group contains it, the state keeps its previous
                // value.
                val index = list.indexOfFirst { group ->
                    group.artEffectList.any { it.packedSize.packed == selectedKey }
                }
                if (index != -1) {
                    session.controller.getSelectIndexState().intValue = index
                }
            }
            // An index of 0 is not kept here and is raised to 1, so the pager opens on the first
            // category and not on page 0.
            if (session.controller.getSelectIndexState().intValue == 0) {
                session.controller.getSelectIndexState().intValue = 1
            }
            onDispose {}
        }

        // The initial page is the page the collector below and the effect above settle on: index 2
        // gives page 2, index 0 (moved to 1 above) gives page 1, and -1 gives page 0.
        val pagerState = rememberPagerState(
            initialPage = currentPageOf(session).let { if (it == 0) 1 else it.coerceAtLeast(0) },
            pageCount = { listSize(list) }
        )

        // This scope is handed down to every EffectItem on every page.
        val scope = rememberCoroutineScope()

        // Every change of the selected index scrolls the pager, including the write made by the
        // effect above. Swiping the pager does not write back to the index here.
        LaunchedEffect(session) {
            snapshotFlow { currentPageOf(session) }.collect(PagerPageCollector(pagerState))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xE6FFFFFF)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // derivedStateOf recomputes when the selected key or anything findFirstLoadedItem
            // reads changes. It recomposes the tint only when the boolean result flips.
            val selected by remember(session) {
                derivedStateOf {
                    val currentSelectedKey = session.selectedOffset
                    val currentFilterType = FilterKey(currentSelectedKey).filterType
                    val blankCheckItem = session.findFirstLoadedItem()

                    // The button is tinted when the key's filterType is -1 or the key equals the
                    // first loaded item's key. With no loaded item, only the filterType test
                    // counts.
                    currentFilterType == -1 || (blankCheckItem != null &&
                        currentSelectedKey == blankCheckItem.packedSize.packed)
                }
            }
            // 左侧空白项：点击时选中 findFirstLoadedItem() 返回的项
            Image(
                painter = painterResource(com.ralbenex.commont.R.drawable.ic_filter_empty_black),
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .size(40.dp)
                    .clickable { notifySelected(onSelect, session) }
                    .padding(10.dp),
                colorFilter = if (selected) {
                    // When the button is unselected, a null filter draws the drawable in its own
                    // colors.
                    ColorFilter.tint(color = TelsaTecColors.instance.primaryColor)
                } else {
                    null
                }
            )
            VerticalDivider(
                modifier = Modifier.height(24.dp),
                color = Color(0x24000000)
            )
            // 效果分类栏
            EffectClassificationLayout(
                Modifier.weight(1f),
                session.source.getSections(),
                session.controller,
                true,
                { }
            )
        }
        HorizontalDivider(color = Color(0x0F0F172A))
        // isSliderVisible() is evaluated on each recomposition, and the slider animates in or out
        // when its result changes.
        AnimatedVisibility(
            visible = isSliderVisible(),
            modifier = Modifier.fillMaxWidth()
        ) {
            buildHeader(sliderState)
        }
        // The session's loader is passed to every EffectItem as its collection actions.
        val collectionCache = session.loader
        // The collector above drives this same pagerState, so index changes and swipes both move
        // the one state. Each page builds its own grid lazily.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(color = Color(0xE6FFFFFF))
        ) { page ->
            buildPagerContent(session, list, showHeader, onSelect, collectionCache, scope, page)
        }
    }
}

/**
 * Uses a PortraitFilterProcessor as the session and starts its collection in an effect keyed on
 * it. The slider is built from 0f..100f, 50f and 1f.
 */
@Composable
@Preview
fun LandscapeEffectUILayoutPreview() {
    val currentContext = LocalContext.current
    val imageLoader = ImageLoader(currentContext)
    val dataManager = PortraitFilterProcessor(imageLoader, currentContext)
    LaunchedEffect(
        key1 = dataManager
    ) {
        dataManager.startCollecting()
    }
    val processor = PortraitFilterProcessor(ImageLoader(currentContext), currentContext)

    val sliderState = remember { RoundedRangeBar(0f..100f, 50f, 1f) }
    // showHeader is false, so no grid gets a leading blank cell, and onSelect discards every tap.
    LandscapeEffectUILayout(
        showHeader = false,
        session = dataManager,
        sliderState = sliderState,
        isSliderVisible = { alwaysTrue() },
        onSelect = { ignoreItem(it) }
    )
}
