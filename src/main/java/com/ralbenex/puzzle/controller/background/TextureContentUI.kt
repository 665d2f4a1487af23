/*
 * Builds a paged texture picker in which each pager page stands for one classification from the
 * outer paging list. Each page loads that classification's items from the repository as a second
 * paging flow. Orientation chooses the layout: an adaptive vertical grid in landscape or a single
 * horizontal row in portrait. While a page is composed, both layouts keep a repository listener
 * that refreshes only the image items currently on screen for that classification. Each cell is
 * drawn by item subtype as a color swatch, an image tile with overlays, or an icon button, and
 * every click reports the item, its classification and its index.
 */
package com.ralbenex.puzzle.controller.background

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import com.ralbenex.puzzle.R
import kotlinx.coroutines.Dispatchers
import unnamed.DrawSelectState
import unnamed.ChrysanthemumLoading
import unnamed.DrawableResItem
import unnamed.ImageItem3
import unnamed.PlaceholderItem
import unnamed.PlaceholderSpace
import unnamed.PuzzleStateBase
import unnamed.PuzzleTextureRepository
import unnamed.PuzzleTypeClassification
import unnamed.SolidColorFill
import unnamed.circleShape

@Composable
fun TextureContentUI(
    isLand: Boolean,
    modifier: Modifier = Modifier,
    pagingItems: LazyPagingItems<PuzzleTypeClassification>,
    pagerState: PagerState,
    texturePuzzleRepository: PuzzleTextureRepository,
    onItemClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit,
    selectedItem: PuzzleStateBase?
) {
    // The page count comes from pagerState, not from pagingItems. Reading pagingItems[it] asks
    // Paging to load around that index and may return null until it arrives. A null classification
    // is passed down, and its cells are then drawn as placeholders.
    HorizontalPager(
        pagerState,
        modifier.fillMaxSize()
    ) {
        TextureContentPager(
            isLand,
            pagingItems[it],
            texturePuzzleRepository,
            onItemClick,
            selectedItem
        )
    }
}

@Composable
fun TextureContentPager(
    isLand: Boolean,
    item: PuzzleTypeClassification?,
    texturePuzzleRepository: PuzzleTextureRepository,
    onItemClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit,
    selectedItem: PuzzleStateBase?
) {
    // The item flow is collected with Dispatchers.IO as its context. The layout below is chosen
    // only by isLand, so the same items and callbacks reach either layout.
    val lazyItems =
        texturePuzzleRepository.textureFlowFor(item).collectAsLazyPagingItems(Dispatchers.IO)

    if (isLand) LandscapeTextureContentPager(
        texturePuzzleRepository,
        item,
        lazyItems,
        onItemClick,
        selectedItem
    )
    else PortraitTextureContentPager(
        texturePuzzleRepository,
        item,
        lazyItems,
        onItemClick,
        selectedItem
    )
}

@Composable
fun LandscapeTextureContentPager(
    texturePuzzleRepository: PuzzleTextureRepository,
    item: PuzzleTypeClassification?,
    lazyPagingItems: LazyPagingItems<PuzzleStateBase>,
    onItemClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit,
    selectedItem: PuzzleStateBase?
) {
    // The classification's own lazyState supplies the grid state when there is one, so the scroll
    // position belongs to that classification. A state remembered in this composition is used only
    // when the item or its lazyState is null.
    val contentState = item?.lazyState?.useLazyGridState() ?: rememberLazyGridState()
    // Type 1 packs small cells. With a 300dp width, 264dp remain after the 18dp side padding. With
    // 14dp spacing, (264+14)/(24+14) gives 7 columns, while 50dp cells give (264+14)/(50+14), so 4
    // columns.
    val cells =
        if (item?.type == 1) GridCells.Adaptive(24.dp)
        else GridCells.Adaptive(50.dp)

    val localContext = LocalContext.current
    // Keying on item re-registers the listener when this page's classification changes.
    // addListener returns the remover that onDispose runs, so a page leaving composition stops
    // listening.
    DisposableEffect(item) {
        val removeLister = texturePuzzleRepository.addListener { type, typeIndex ->
            // 仅通知当前分类下可见的图片项
            if (type == item) {
                // The snapshot and visible layout info are read when the callback fires, not when
                // it is registered. Visible indices therefore match the items loaded at that
                // moment.
                val itemSnapshotList = lazyPagingItems.itemSnapshotList
                val currVisibleItems = contentState.layoutInfo.visibleItemsInfo
                currVisibleItems.fastForEach {
                    // getOrNull skips visible indices beyond the loaded snapshot. The ImageItem3
                    // check also skips nulls and the other subtypes, so only image items get
                    // onTypeUpdated.
                    val base = itemSnapshotList.getOrNull(it.index)
                    if (base is ImageItem3) {
                        base.onTypeUpdated(localContext, typeIndex)
                    }
                }
            }
        }

        onDispose(removeLister)
    }

    LazyVerticalGrid(
        columns = cells,
        modifier = Modifier.fillMaxSize(),
        state = contentState,
        contentPadding = PaddingValues(vertical = 12.dp, horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Keys come from each item's payload, so two loaded items with the same payload would
        // break the lazy layout's unique-key rule. Content type follows getType, so cells of the
        // same type reuse each other's composition.
        items(
            lazyPagingItems.itemCount,
            key = lazyPagingItems.itemKey(PuzzleStateBase::getPayload),
            contentType = lazyPagingItems.itemContentType(PuzzleStateBase::getType)
        ) {
            // Indexing here, not through the snapshot, lets Paging fetch further pages as the grid
            // scrolls. The result may be null while the item loads.
            val currentItem = lazyPagingItems[it]
            Box(Modifier, contentAlignment = Alignment.Center) {
                ItemContent(item, currentItem, selectedItem, it, onItemClick)
            }
        }
    }
}

@Composable
fun PortraitTextureContentPager(
    texturePuzzleRepository: PuzzleTextureRepository,
    item: PuzzleTypeClassification?,
    lazyPagingItems: LazyPagingItems<PuzzleStateBase>,
    onItemClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit,
    selectedItem: PuzzleStateBase?
) {
    // This mirrors the landscape grid state but uses the classification's list state, so the grid
    // and the row keep separate scroll positions.
    val contentState = item?.lazyState?.useLazyListState() ?: rememberLazyListState()
    val localContext = LocalContext.current
    DisposableEffect(item) {
        // This is the same visible-only refresh as in landscape, resolved against the row's
        // visible items.
        val removeLister = texturePuzzleRepository.addListener { type, typeIndex ->
            // 仅通知当前分类下可见的图片项
            if (type == item) {
                val itemSnapshotList = lazyPagingItems.itemSnapshotList
                val currVisibleItems = contentState.layoutInfo.visibleItemsInfo
                currVisibleItems.fastForEach {
                    val base = itemSnapshotList.getOrNull(it.index)
                    if (base is ImageItem3) {
                        base.onTypeUpdated(localContext, typeIndex)
                    }
                }
            }
        }

        onDispose(removeLister)
    }
    // The row fills the page height and centers each cell vertically, so cells of different
    // heights share one center line.
    LazyRow(
        modifier = Modifier.fillMaxSize(),
        state = contentState,
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically

    ) {
        items(
            lazyPagingItems.itemCount,
            key = lazyPagingItems.itemKey(PuzzleStateBase::getPayload),
            contentType = lazyPagingItems.itemContentType(PuzzleStateBase::getType),
        ) {
            ItemContent(item, lazyPagingItems[it], selectedItem, it, onItemClick)
        }
    }
}


@Composable
fun ItemContent(
    item: PuzzleTypeClassification?,
    currentItem: PuzzleStateBase?,
    selectedItem: PuzzleStateBase?,
    it: Int,
    onClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit
) {
    // A square rounded placeholder stands in for an item still loading, an explicit
    // PlaceholderItem, or a missing classification. The classification check also lets the click
    // lambdas below pass item as non-null.
    if (currentItem == null || currentItem is PlaceholderItem || item == null) {
        PlaceholderSpace(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f, false),
            RoundedCornerShape(10.dp)
        )
    } else {
        // The highlight uses ==, so whether an item counts as selected depends on the equality of
        // PuzzleStateBase. The icon button gets no selected flag at all.
        currentItem.let { content ->
            when (content) {
                is SolidColorFill -> ColorContent(content, content == selectedItem) {
                    onClick(content, item, it)
                }

                is ImageItem3 -> ImageContent(
                    content,
                    content == selectedItem
                ) { onClick(content, item, it) }

                is DrawableResItem -> ButtonContent(content) { onClick(content, item, it) }
            }
        }
    }
}

@Composable
fun ButtonContent(item: DrawableResItem, onClick: () -> Unit) {
    // The "select none" icon gets a fixed 50dp grey rounded tile, the same size as an image tile.
    // Any other icon fills the cell width with no background and stays clickable across that
    // width.
    if (item.iconRes() == R.drawable.ic_puzzle_select_none) {
        Box(
            Modifier
                .size(50.dp)
                .background(
                    Color(0xFFEEEEEE),
                    RoundedCornerShape(6.dp)
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(item.iconRes()),
                contentDescription = null,
                Modifier.size(24.dp)
            )
        }

    } else {
        Box(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(item.iconRes()),
                contentDescription = null,
                Modifier.size(24.dp)
            )
        }

    }
}

@Composable
fun ColorContent(item: SolidColorFill, isSelected: Boolean, onClick: () -> Unit) {
    // The swatch stays clickable even when it is selected, unlike image tiles. Selection is shown
    // only through the flag passed to circleShape.
    Box(
        Modifier
            .size(24.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        circleShape(Modifier.fillMaxSize(), item.color, isSelected)
    }
}

@Composable
fun ImageContent(item: ImageItem3, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clickable(enabled = !isSelected, onClick = { onClick() })
            .size(50.dp)
            .aspectRatio(1f, false)
            .clip(RoundedCornerShape(6.dp)),
        contentAlignment = Alignment.Center
    ) {
        // The tinted background shows until the image is drawn. onSuccess then records the load on
        // the item itself.
        AsyncImage(
            model = item.imageModel(),
            contentDescription = null,
            Modifier
                .size(50.dp)
                .background(Color(173, 186, 203, 255)),
            contentScale = ContentScale.Crop,
            onSuccess = {
                item.setImageLoaded(true)
            }
        )

        // A selected tile shows the selection mark in place of any download indicator. The VIP tag
        // below is still drawn either way.
        if (isSelected) DrawSelectState()
        else {
            // The branches are checked in order. State 2 matches first because it would also
            // satisfy the second test. State 1 draws no indicator.
            when {
                // 下载中
                item.downloadState().intValue == 2 -> {
                    ChrysanthemumLoading(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(25.dp),
                        color = Color(0xFF333333)
                    )
                }

                // 未下载成功时显示下载图标
                item.downloadState().intValue != 1 -> {
                    Image(
                        painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_bb_download),
                        contentDescription = null,
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 3.dp, bottom = 3.dp)
                            .size(14.dp)
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0f, 0f, 0f, 0.8f),
                                        Color(0.306f, 0.306f, 0.306f, 0.8f)
                                    )
                                ), CircleShape
                            )
                            .clip(CircleShape)
                    )
                }
            }

        }

        // The VIP tag is drawn last, so it sits above the image, the selection mark and the
        // download indicators in the top-end corner.
        if (item.isVip()) {
            Image(
                painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_vip_tag),
                contentDescription = null,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 5.dp, end = 5.dp)
                    .size(12.dp)
            )
        }
    }
}
