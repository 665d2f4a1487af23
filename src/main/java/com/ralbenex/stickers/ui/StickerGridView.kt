package com.ralbenex.stickers.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import coil3.compose.AsyncImage
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.stickers.R
import com.ralbenex.stickers.state.StickersState
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.CollectionActions
import unnamed.SearchImageContentByHotlinkingDecision
import unnamed.getStyleOf

/** Shown where a page or a cell has nothing to show: the sticker panel's empty picture. */
@Composable
fun NoData() {
    Image(
        painter = painterResource(R.drawable.ic_sticker_search_empty),
        contentDescription = null,
        modifier = Modifier.size(60.dp)
    )
}

/**
 * Adds one grid cell per paging slot; content gets the cell's scope and the sticker, null while
 * its page is not loaded.
 */
fun addGridItemsWithDefaults(
    gridScope: LazyGridScope,
    items: LazyPagingItems<StickersBean>,
    content: @Composable (LazyGridItemScope, StickersBean?) -> Unit,
) {
    gridScope.items(
        count = items.itemCount,
        key = items.itemKey(),
        contentType = items.itemContentType(),
    ) { index ->
        content(this, items[index])
    }
}

/**
 * One sticker cell: the sticker's small picture (from the search cache unless the search result
 * may be hotlinked), the VIP mark for a paid one. A click picks it; a long press adds it to the
 * collection owner's collection or takes it out.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StickerItem(
    modifier: Modifier?,
    selected: Boolean,
    hideVip: Boolean,
    owner: CollectionActions,
    bean: StickersBean,
    scope: CoroutineScope,
    onClick: (StickersBean) -> Unit,
    page: Int,
) {
    Box(
        modifier = (modifier ?: Modifier)
            .aspectRatio(1f)
            .combinedClickable(
                onClick = { onClick(bean) },
                onLongClick = {
                    scope.launch {
                        if (bean.hasCollection()) {
                            owner.removeFromCollection(bean.id, bean)
                        } else {
                            owner.addToCollection(bean.id, bean)
                        }
                    }
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        SearchImageContentByHotlinkingDecision(
            modifier = Modifier.fillMaxSize(),
            request = bean,
            // The search style carries the hotlinking flag in its sign bit.
            isHotlink = { getStyleOf(it)?.isEnabled() == false },
            key = { it.key },
        ) {
            AsyncImage(model = it.small, contentDescription = null, modifier = Modifier.fillMaxSize())
        }
        if (bean.isVip && !hideVip) {
            Image(
                painter = painterResource(R.drawable.ic_sticker_top_vip),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).size(14.dp)
            )
        }
    }
}

/**
 * The sticker pages: page 0 is the collection, page p the class p - 1 of idItems, each a grid of
 * its stickers. A page whose stickers are not known yet shows [NoData].
 */
@Composable
fun StickerGridView(
    modifier: Modifier = Modifier,
    idItems: LazyPagingItems<GetStickersIdBean>,
    state: StickersState,
    pagerState: PagerState,
    onItemClick: (StickersBean) -> Unit,
) {
    HorizontalPager(state = pagerState, modifier = modifier) { page ->
        val items = state.getLazyPagingItems(page, idItems)
        if (items == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { NoData() }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(60.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                addGridItemsWithDefaults(this, items) { _, bean ->
                    Box(contentAlignment = Alignment.Center) {
                        if (bean == null) {
                            NoData()
                        } else {
                            StickerItem(
                                null, false, false, state.classificationStickerCollection,
                                bean, state.scope, onItemClick, page
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The expandable sticker panel: it lies moved down by the state's progress (0 = fully expanded)
 * and is dragged up and down through the state, which settles at either end when let go.
 */
@Composable
fun ExpandLayout(
    modifier: Modifier = Modifier,
    state: ExpandState,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .offset { IntOffset(0, state.progress.roundToInt()) }
            .scrollable(
                state = state,
                orientation = Orientation.Vertical,
                enabled = state.isEnabled,
                flingBehavior = state,
            ),
        content = content,
    )
}

/**
 * Moves the content up by as much of the keyboard as reaches above baseOffset (the panel's own
 * height, read on each layout), and tells interactionSource when the keyboard opens or closes.
 */
fun Modifier.composedImeOffset(
    interactionSource: MutableInteractionSource,
    baseOffset: Density.() -> Int,
): Modifier = composed {
    val density = LocalDensity.current
    val insets = WindowInsets.ime
    val imeDensity = remember(density, insets, interactionSource) {
        ImeOffsetDensity(density, insets, interactionSource, null)
    }
    this.offset {
        imeDensity.updateBaseOffset(baseOffset)
        imeDensity.offset
    }
}
