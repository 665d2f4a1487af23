/*
 * Builds the background picker panel: an opacity slider, a horizontal row of category tabs and a
 * swipeable pager with one grid of background materials per category. The category paging list
 * drives both the tab row and the pager, and the tab highlight follows the pager's current page.
 * Each page builds its own material paging list through the caller's factory and renders colour
 * swatches, images or buttons by material subtype. Taps are reported upward through the item and
 * category callbacks, and selection is compared by equality with the caller's selected material.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import coil3.compose.AsyncImage
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import com.telsatec.oneclickcutout.R
import com.ralbenex.stickers.R as StickersR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.CollectPagingItems
import unnamed.CollectionTag
import unnamed.ChrysanthemumLoading
import unnamed.RoundedRangeBar
import unnamed.SliderScope
import unnamed.BackgroundClassification
import unnamed.EmptyCollectionLayout
import unnamed.ShowCollectionTip
import unnamed.horizontalSliderState
import unnamed.solidBorder

@Composable
fun BackgroundUI(
    modifier: Modifier = Modifier,
    mode: Int,
    bar: SliderScope,
    categoryItems: LazyPagingItems<BackgroundClassification>,
    horizontalState: LazyListState,
    pagerState: PagerState,
    createMaterialsPaging: (BackgroundClassification?) -> LazyPagingItems<BaseMaterial>,
    onItemSelect: (BaseMaterial) -> Unit,
    onCategorySelect: (Int, BackgroundClassification?) -> Unit,
    selectMaterial: BaseMaterial?
) {
    // Mode 1 adds only top padding; any other mode paints a white backdrop with alpha 0xE6 (230 of
    // 255, about 90% opaque).
    val containerModifier =
        if (mode == 1) Modifier.padding(top = 8.dp) else Modifier.background(Color(0xE6FFFFFF))
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(containerModifier)
    ) {
        AlphaSlider(slider = bar)

        // The tab highlight follows the pager page rather than the last tapped tab, so swiping
        // pages also moves the highlight; safeGet returns null when the page is beyond the loaded
        // items.
        val selectCategory = categoryItems.safeGet(pagerState.currentPage)
        Classification(
            pagingItems = categoryItems,
            listState = horizontalState,
            category = selectCategory,
            onClassification = onCategorySelect
        )

        // In mode 1 the pager fills the remaining column height through weight; otherwise it has a
        // fixed 114dp height.
        val pagerModifier = if (mode == 1) Modifier
            .fillMaxWidth().weight(1f)
        else Modifier
            .fillMaxWidth()
            .height(114.dp)
        BackgroundContentUI(
            modifier = pagerModifier,
            pagingItems = categoryItems,
            pagerState = pagerState,
            createMaterialsPaging = createMaterialsPaging,
            onItemSelect = onItemSelect,
            selectMaterial = selectMaterial
        )
    }
}

/**
 * Wraps the slider for the given SliderScope, stretched to full width with 18dp side and 20dp
 * vertical padding.
 */
@Composable
fun AlphaSlider(modifier: Modifier = Modifier, slider: SliderScope) {
    horizontalSliderState(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 20.dp),
        slider = slider,
    )
}

/**
 * Returns null instead of throwing when the index is out of range; a negative index passes the
 * itemCount check, but the exception from the lookup is caught, so -1 also yields null.
 */
fun <T : Any> LazyPagingItems<T>.safeGet(index: Int): T? {
    try {
        // Indexing LazyPagingItems also reports the access to Paging, which may trigger loading
        // more pages.
        if (index < itemCount) return this[index]
    } catch (e: Exception) {
        // 处理索引越界异常
    }
    return null
}

@Composable
private fun Classification(
    modifier: Modifier = Modifier,
    pagingItems: LazyPagingItems<BackgroundClassification>,
    listState: LazyListState,
    category: BackgroundClassification?,
    onClassification: (Int, BackgroundClassification?) -> Unit,
) {
    // The two fixed entries are remembered once per composition, so their labels are resolved from
    // the context only on first composition.
    val ctx = LocalContext.current
    val importItem = remember { BackgroundClassification(ctx.getString(R.string.one_import_image) + "+", "Import", 0) }
    val searchItem = remember { BackgroundClassification(ctx.getString(StickersR.string.bg_search_bg), "Search", 6) }
    // Tab row: Import and Search always come first, then one tab per loaded category, with shimmer
    // placeholders for items not yet loaded.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp),
        state = listState,
        contentPadding = PaddingValues(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(15.dp),
    ) {
        item(key = importItem.key, contentType = importItem) {
            // Import reports index -2 and Search reports index -1; real categories report their
            // paging index from 0 upwards, so callers can tell them apart by sign.
            ImportItem(category = importItem) { onClassification(-2, importItem) }
        }
        item(key = searchItem.key, contentType = searchItem) {
            SearchItem { onClassification(-1, searchItem) }
        }
        items(
            count = pagingItems.itemCount,
            key = pagingItems.itemKey { it.key },
        ) { index ->
            pagingItems[index]?.let {
                // A tab is highlighted when it equals the category at the pager's current page, so
                // the comparison relies on BackgroundClassification equality.
                ClassificationItem(category = it, selected = (it == category)) {
                    onClassification(index, it)
                }
            } ?: PlaceholderSpace(modifier = Modifier.size(74.dp, 24.dp))
        }
    }
}

@Composable
private fun SearchItem(modifier: Modifier = Modifier, onClick: () -> Unit) {
    Image(
        modifier = modifier
            .size(24.dp)
            .clickable(onClick = onClick),
        painter = painterResource(id = StickersR.drawable.ic_sticker_search),
        contentDescription = null
    )
}

@Composable
private fun ImportItem(category: BackgroundClassification, onClick: () -> Unit) {
    // The clickable sits before the first padding, so the tap area includes the outer 5dp ring;
    // the second padding keeps the text 5dp inside the circular border.
    Text(
        text = category.label,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(5.dp)
            .solidBorder(4.dp, 0.dp, 2.dp, Color(0x26333333), Color.White, CircleShape)
            .padding(5.dp)
        ,
        fontSize = 12.sp,
        color = Color(0xFF3D73FF)
    )
}

@Composable
fun ClassificationItem(
    category: BackgroundClassification,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Selected tabs use solid blue; others use a dark colour at alpha 0xCC (80% opaque).
    Text(
        text = category.label,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(5.dp),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = Color(if (selected) 0xFF3D73FF else 0xCC0F172A)
    )
}

@Composable
private fun BackgroundContentUI(
    modifier: Modifier = Modifier,
    pagingItems: LazyPagingItems<BackgroundClassification>,
    pagerState: PagerState,
    createMaterialsPaging: (BackgroundClassification?) -> LazyPagingItems<BaseMaterial>,
    onItemSelect: (BaseMaterial) -> Unit,
    selectMaterial: BaseMaterial?
) {
    // The page count comes from pagerState; the category for a page may be null while it is not
    // loaded, and the page still composes with a null category.
    HorizontalPager(
        state = pagerState,
        modifier = modifier.fillMaxWidth()
    ) { page ->
        val category = pagingItems[page]
        BackgroundContentPager(
            category = category,
            createMaterialsPaging = createMaterialsPaging,
            onItemSelect = onItemSelect,
            selectMaterial = selectMaterial
        )
    }
}

@Composable
private fun BackgroundContentPager(
    category: BackgroundClassification?,
    createMaterialsPaging: (BackgroundClassification?) -> LazyPagingItems<BaseMaterial>,
    onItemSelect: (BaseMaterial) -> Unit,
    selectMaterial: BaseMaterial?
) {
    // A new material paging list is created only when the category or the factory changes, so
    // recompositions of the same page reuse it.
    val materialsPaging = remember(category, createMaterialsPaging) {
        createMaterialsPaging(category)
    }
    materialsPaging.CollectPagingItems(Dispatchers.IO)
    // Category type 5 without any materials shows the empty layout
    val showEmptyLayout = remember(materialsPaging) { derivedStateOf { category?.let { it.type == 5 && materialsPaging.itemCount == 0 } ?: false } }
    // Pages of category type 5 hide both the collection tags and the first-item tip on their
    // images.
    val isSelectImport = remember(category) { derivedStateOf { category?.let { it.type == 5 } ?: false } }
    // The empty layout is drawn first, so the grid draws above it; with zero items the grid has
    // nothing to cover it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        if (showEmptyLayout.value) {
            EmptyCollectionLayout(
                modifier = Modifier.align(Alignment.Center)
            )
        }
        // Adaptive columns fit as many 56dp cells as possible: a 360dp width minus 36dp padding
        // leaves 324dp, (324 + 10) / (56 + 10) gives 5 columns, each (324 - 4 * 10) / 5 = 56.8dp
        // wide.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(56.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(
                count = materialsPaging.itemCount,
                key = materialsPaging.itemKey { it.key },
                contentType = materialsPaging.itemContentType { it.type }
            ) { index ->
                val material = materialsPaging[index]
                // Null items (not loaded yet) and PlaceholderMaterial entries both render as a
                // rounded square shimmer of the cell's width.
                if (material != null && material !is PlaceholderMaterial) {
                    // Only the three listed subtypes draw content; any other material subtype
                    // leaves its grid cell empty.
                    when (val mat = material) {
                        is ColorMaterial -> {
                            ColorContent(material = mat, selected = material == selectMaterial) {
                                onItemSelect(mat)
                            }
                        }

                        is ImageMaterial -> {
                            ImageContent(
                                hideTag = isSelectImport.value,
                                i = index,
                                material = mat,
                                selected = (material == selectMaterial),
                                onClick = { onItemSelect(mat) })
                        }

                        is BackgroundButton -> {
                            ButtonContent(button = mat) {
                                onItemSelect(mat)
                            }
                        }

                        else -> {}
                    }
                } else {
                    PlaceholderSpace(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1F),
                        shape = RoundedCornerShape(10.dp)
                    )
                }
            }
        }
    }

}

@Composable
private fun BoxScope.DrawSelectState() {
    // Needs the BoxScope receiver so the check icon can be centred; the dark overlay at alpha 0x88
    // covers the whole cell under it.
    Spacer(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x880F172A))
    )
    Image(
        modifier = Modifier
            .align(Alignment.Center)
            .size(30.dp),
        painter = painterResource(id = R.drawable.ic_one_bg_selected),
        contentDescription = null
    )

}


@Composable
fun ButtonContent(
    button: BackgroundButton,
    onClick: () -> Unit
) {
    // Buttons have no selected state and always forward taps, unlike image cells.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1F)
            .solidBorder(4.dp, 0.dp, 2.dp, Color(0x26333333), Color.White, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = button.iconRes),
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
    }
}

@Composable
private fun ColorContent(
    material: ColorMaterial,
    selected: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .run {
                val shape = RoundedCornerShape(10.dp)
                fillMaxWidth()
                    .aspectRatio(1F)
                    .run {
                        // White swatches get a bordered white tile instead of a plain fill, while
                        // every other colour fills the rounded square directly.
                        if (material.color == Color.White) {
                            solidBorder(
                                4.dp,
                                0.dp,
                                2.dp,
                                Color(0x26333333),
                                Color.White,
                                shape
                            )
                        } else background(material.color, shape)
                    }
                    .clip(shape)
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only the selection overlay is drawn inside; the swatch itself is the box background.
        if (selected) {
            DrawSelectState()
        }
    }

}

@Composable
private fun ImageContent(
    hideTag: Boolean,
    i: Int,
    material: ImageMaterial,
    selected: Boolean,
    onClick: () -> Unit
) {
    material.CollectCollectionState()
    // The pointerInput block restarts only when the material key or type changes, so these updated
    // states let the running gesture detector see the latest callback and selection without
    // restarting.
    val action by rememberUpdatedState(onClick)
    val cancel by rememberUpdatedState(selected)

    val scope = rememberCoroutineScope()
    Box(
        modifier = Modifier
            .pointerInput(material.key, material.type) {
                // A long press runs the collection action for this material in the composition's
                // coroutine scope; a tap is ignored while the image is already selected, so
                // reselecting never fires onItemSelect.
                detectTapGestures(
                    onLongPress = {
                        scope.launch { CollectCollectionLambda(material)() }
                    },
                    onTap = {
                        if (!cancel) {
                            action()
                        }
                    }
                )
            }.fillMaxWidth()
            .aspectRatio(1F)
            .clip(RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // The collection tip appears only on the first grid cell, only for material type 2, and
        // not on type 5 pages.
        if (i == 0 && material.type == 2 && !hideTag) {
            BackgroundCollectionTip(material)
        }

        val context= androidx.compose.ui.platform.LocalContext.current
        // The image loader comes from the material's own resolver for the current context; a
        // successful load marks the material as released.
        AsyncImage(
            model = material.result,
            contentDescription = null,
            imageLoader = material.resolver.create(context,material),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            onSuccess = {
                material.released = true
            }
        )
        // While selected, the overlay replaces any load-state indicator.
        if (selected) {
            DrawSelectState()
        } else {
            // loadState 2 shows a centred spinner, 1 shows nothing, and any other value shows the
            // small round download badge in the bottom-left corner.
            when (material.loadState.intValue) {
                2 -> {
                    ChrysanthemumLoading(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(25.dp),
                        color = Color(0xFF333333)
                    )
                }
                1 -> {}
                else -> {
                    Image(
                        painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_bb_download),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 3.dp, bottom = 3.dp)
                            .size(14.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0f, 0f, 0f, 0.8f),
                                        Color(0.306f, 0.306f, 0.306f, 0.8f)
                                    )
                                ),
                                shape = CircleShape
                            )
                            .clip(CircleShape),
                    )
                }
            }

        }

        // Preview materials show a small tag icon in the top-right corner, independent of
        // selection or load state.
        if (material.preview) {
            Image(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 5.dp, end = 5.dp)
                    .size(12.dp),
                painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_vip_tag),
                contentDescription = null
            )
        }

        // The collection tag sits bottom-right and is hidden on type 5 pages, the same flag that
        // suppresses the first-item tip.
        if (!hideTag) {
            CollectionTag(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 3.dp, bottom = 3.dp),
                item = material
            )
        }
    }
}

@Composable
private fun PlaceholderSpace(
    modifier: Modifier,
    shape: Shape = CircleShape
) {
    // The placeholder is always visible, so this Spacer shows only a grey shimmer; callers choose
    // the size, and the shape defaults to a circle.
    Spacer(modifier = modifier.placeholder(
        visible = true,
        color = Color.Gray,
        shape = shape,
        highlight = PlaceholderHighlight.shimmer(
            highlightColor = Color.White,
        )
    ))
}

@Composable
private fun BackgroundCollectionTip(material: ImageMaterial) {
    // The tip is shown only while the coordinator reports it due, and closing it dismisses it.
    ShowCollectionTip(material.coordinator)
}
