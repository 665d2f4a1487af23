/*
 * Shows tutorial steps from a paged flow as cards, tiling them in a row when all fit and otherwise
 * using a swipeable pager. TutorialDetailDialogUI flattens the loaded groups into one page count
 * and hands it to IntelligentHorizontalPager. PagerBox reads the real constraints, and
 * calculatePagerLayout turns them into a card size, padding and a tile-or-scroll choice. For each
 * page, findTutorialItem maps the flat index back to a group child, and TutorialDetailPagerItem
 * draws the card. A card reports true to dismiss and false to advance, and the dialog routes false
 * to the pager's scroll-to-next callback.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.database.bean.TutorialItemBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.comparisons.maxOf

// 页面能全部放下时平铺显示，否则使用可滚动的 HorizontalPager
@Composable
fun IntelligentHorizontalPager(
    modifier: Modifier = Modifier,
    pageCount: Int,
    contentPadding: PaddingValues,
    pageSpacing: Dp,
    aspectRatio: Float,
    maxPageWidth: Dp = 375.dp,
    content: @Composable (modifier: Modifier, page: Int, hasNext: Boolean, nextOnClick: () -> Unit) -> Unit,
) {
    // The holder keeps remembered state apart for each key, so the pager's saved scroll position
    // comes back when the layout flips between tiling and scrolling, for example after a size
    // change.
    val saveableStateHolder = rememberSaveableStateHolder()
    PagerBox(
        modifier, pageCount, contentPadding, pageSpacing, aspectRatio, maxPageWidth
    ) { pagerLayout ->
        when {
            // Tiling places every page side by side with SpaceAround spacing and takes only
            // pagerLayout.size from the layout; the next callback given to content here is empty.
            pagerLayout.isFillPages -> {
                saveableStateHolder.SaveableStateProvider(key = "Fill Pages") {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clipToBounds(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        // hasNext is false only for the last index, so with 3 pages indices 0 and
                        // 1 get true and index 2 gets false.
                        repeat(pageCount) { index ->
                            val hasNext = index < pageCount - 1
                            content(Modifier.size(size = pagerLayout.size), index, hasNext) {

                            }
                        }
                    }
                }
            }

            else -> {
                saveableStateHolder.SaveableStateProvider(key = "Scroll Pages") {
                    val pagerState = rememberPagerState(pageCount = { pageCount })
                    // The scope belongs to this composition, so a scroll started from a card's
                    // next button is cancelled if the pager leaves composition.
                    val coroutineScope = rememberCoroutineScope()
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = pagerLayout.contentPadding,
                        pageSpacing = pagerLayout.pageSpacing,
                    ) { page ->
                        val hasNext = page < pageCount - 1
                        // The next callback animates to page + 1. The card calls it only when
                        // hasNext is true, because the last page reports dismissal instead, so it
                        // is never asked to go past the end.
                        content(Modifier.size(size = pagerLayout.size), page, hasNext) {
                            coroutineScope.launch {
                                // 滚动到下一页
                                pagerState.animateScrollToPage(page + 1)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 根据可用约束计算页面布局，并交给 content 显示
 */
@Composable
fun PagerBox(
    modifier: Modifier,
    pageCount: Int,
    contentPadding: PaddingValues,
    pageSpacing: Dp,
    aspectRatio: Float,
    maxPageWidth: Dp = 375.dp,
    content: @Composable (pagerLayout: PagerLayout) -> Unit,
) {
    // BoxWithConstraints exposes the incoming constraints, so the layout is sized from the space
    // this box actually gets.
    BoxWithConstraints(
        modifier = modifier, contentAlignment = Alignment.Center
    ) {
        val layoutDirection = LocalLayoutDirection.current
        val density = LocalDensity.current
        // The layout is recomputed only when one of the listed keys changes, such as new
        // constraints after a rotation.
        val pagerLayout = remember(
            constraints, pageCount, contentPadding, pageSpacing, aspectRatio, maxPageWidth
        ) {
            // Called on the current Density so that dp padding, spacing and the page width cap
            // convert to pixels.
            density.calculatePagerLayout(
                constraints, layoutDirection,
                pageCount, contentPadding, pageSpacing, aspectRatio, maxPageWidth
            )
        }
        content(pagerLayout)
    }
}

/**
 * 按宽高比和最大页宽计算页面尺寸；所有页面能一行放下时居中平铺，否则计算单页居中所需的内边距
 */
fun Density.calculatePagerLayout(
    constraints: Constraints,
    layoutDirection: LayoutDirection,
    pageCount: Int,
    contentPadding: PaddingValues,
    pageSpacing: Dp,
    aspectRatio: Float,
    maxPageWidth: Dp = 375.dp,
): PagerLayout {
    val maxWidth = constraints.maxWidth
    val maxHeight = constraints.maxHeight
    val startPadding = contentPadding.calculateStartPadding(layoutDirection)
    val endPadding = contentPadding.calculateEndPadding(layoutDirection)
    val topPadding = contentPadding.calculateTopPadding()
    val bottomPadding = contentPadding.calculateBottomPadding()
    // Work is in pixels after padding is removed. At 1080×1920 px, density 3 and 48 dp padding on
    // every side, availableWidth is 792 and pageHeight is 1632.
    val availableWidth = maxWidth - (startPadding + endPadding).toPx()
    var pageHeight = maxHeight - (topPadding + bottomPadding).toPx()
    // With no room left, a zero-size scroll layout is returned before any division by a
    // non-positive height.
    if (availableWidth <= 0f || pageHeight <= 0f) {
        return PagerLayout(contentPadding, pageSpacing, DpSize(0.dp, 0.dp), false)
    }
    val pageWidth: Float
    // The card is fitted inside the box at the width-to-height ratio. If the box is relatively
    // wider than the ratio, height limits the card; otherwise width does. In the example 792/1632
    // ≈ 0.49 is below 4/7 ≈ 0.57, so width stays 792 and height becomes 792 ÷ (4/7) = 1386.
    if (availableWidth / pageHeight > aspectRatio) {
        pageWidth = pageHeight * aspectRatio
    } else {
        pageHeight = availableWidth / aspectRatio
        pageWidth = availableWidth
    }
    var finalPageWidth = pageWidth
    val maxPageWidthPx = maxPageWidth.toPx()
    // A card wider than maxPageWidth is shrunk to it, and its height is recomputed from the ratio.
    // At density 3 the 375 dp cap is 1125 px, so the 792 px card is unchanged.
    if (finalPageWidth > maxPageWidthPx) {
        pageHeight = maxPageWidthPx / aspectRatio
        finalPageWidth = maxPageWidthPx
    }
    // With 3 pages and 12 dp (36 px) spacing, the portrait example needs 3 × 792 + 2 × 36 = 2448
    // px, more than 792, so it scrolls. A single page is never tiled.
    val totalWidth = pageCount * finalPageWidth + (pageCount - 1) * pageSpacing.toPx()
    val isFillPages = pageCount > 1 && totalWidth <= availableWidth
    val start: Dp
    val end: Dp
    val top: Dp
    val bottom: Dp
    // Landscape example: 2400×1080 px at density 3 leaves 2112 by 792. Height limits, so pages are
    // about 452.6 px wide and three need about 1429.7 px. They tile, and each side adds about 341
    // px (≈114 dp) to its padding.
    if (isFillPages) {
        val horizontal = ((availableWidth - totalWidth) / 2f).toDp()
        start = maxOf(startPadding, startPadding + horizontal)
        end = maxOf(endPadding, horizontal + endPadding)
        // Here vertical stays in pixels until conversion. In the landscape case (1080 − 792)/2 =
        // 144 px = 48 dp, which equals the padding.
        val vertical = (maxHeight - pageHeight) / 2f
        top = maxOf(topPadding, vertical.toDp())
        bottom = maxOf(bottomPadding, vertical.toDp())
    } else {
        // In scroll mode the padding centres one card in the full box. In the portrait example
        // that is (1080 − 792)/2 = 144 px = 48 dp on each side and (1920 − 1386)/2 = 267 px ≈ 89
        // dp above and below. maxOf keeps at least the caller's padding.
        val horizontal = ((maxWidth - finalPageWidth) / 2f).toDp()
        val vertical = ((maxHeight - pageHeight) / 2f).toDp()
        start = maxOf(horizontal, startPadding)
        end = maxOf(horizontal, endPadding)
        top = maxOf(vertical, topPadding)
        bottom = maxOf(vertical, bottomPadding)
    }
    return PagerLayout(
        PaddingValues(start = start, top = top, end = end, bottom = bottom),
        pageSpacing,
        DpSize(finalPageWidth.toDp(), pageHeight.toDp()),
        isFillPages
    )
}

/**
 * 获取第 index 页的教程项
 */
fun findTutorialItem(
    items: LazyPagingItems<TutorialAllBean>, index: Int
): TutorialItemBean? {
    // Each group holds a list of children, and the pager index counts children across groups in
    // order. pageIndex walks the groups while total counts the children before the current one.
    var pageIndex = 0
    var total = 0
    var result: TutorialItemBean? = null
    do {
        // Reading through LazyPagingItems also tells Paging which position is in use. A group not
        // loaded yet makes the lookup return null.
        val allItems = items[pageIndex] ?: return null
        val children = allItems.items.orEmpty()
        // With group sizes 2 and 3, index 3 skips the first group, so total becomes 2. It then
        // takes children[3 − 2], the second child of the second group.
        if (children.size + total > index) {
            result = children[index - total]
        } else {
            total += children.size
        }
        pageIndex++
    } while (pageIndex < items.itemCount && result == null && total <= index)
    return result
}

/**
 * 教程内容项 UI
 */
@Composable
fun TutorialDetailPagerItem(
    modifier: Modifier = Modifier,
    bean: TutorialItemBean,
    isFirst: Boolean,
    hasNext: Boolean,
    onChange: (value: Boolean) -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = Color.White,
        shadowElevation = 10.dp
    ) {
        // The image has weight 1 in this column, so it gets the height left after the header, the
        // fixed 50 dp description and the 36 dp button.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both side slots carry weight 0.2, so the title stays centred whether or not the skip
            // label is shown.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // 第一页显示跳过按钮
                if (isFirst && hasNext) {
                    // Skip appears only on the first card, and only when more cards follow; it
                    // reports true to end the tutorial.
                    Text(
                        modifier = Modifier
                            .weight(0.2f)
                            .clickable {
                                onChange(true)
                            },
                        text = stringResource(R.string.label_skip),
                        color = Color(0xCC0F172A),
                        fontSize = 14.sp
                    )
                } else {
                    Spacer(modifier = Modifier.weight(0.2f))
                }

                // 标题
                Text(
                    modifier = Modifier.weight(0.6f),
                    text = bean.text.orEmptyIfBlank(),
                    color = Color(0xCC0F172A),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                // Spacer 占位，使Text真正居中
                Spacer(modifier = Modifier.weight(0.2f))
            }
            // 图片
            AsyncImage(
                modifier = Modifier
                    .widthIn(max = 375.dp)
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .weight(1f),
                model = bean.image_url.orEmptyIfBlank(),
                contentDescription = bean.desc.orEmptyIfBlank(),
                contentScale = ContentScale.Fit
            )

            // 文字描述
            Column(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .height(50.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start
            ) {
                // The description box is capped at 50 dp and scrolls when the text is longer.
                Text(
                    text = bean.desc.orEmptyIfBlank(),
                    color = Color(0xCC0F172A),
                    fontSize = 12.sp
                )
            }

            // 底部按钮
            Button(
                onClick = {
                    onChange(!hasNext)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, top = 5.dp, end = 40.dp, bottom = 0.dp)
                    .height(36.dp),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF3D73FF)
                ),
                shape = RoundedCornerShape(36.dp)
            ) {
                // On the last card the button shows the start label and onChange(!hasNext) reports
                // true, meaning finish. Other cards show next and report false.
                Text(
                    text = stringResource(if (hasNext) R.string.label_next else com.ralbenex.tutorial.R.string.label_start_now),
                    modifier = Modifier.padding(horizontal = 10.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Collects the paged groups and shows each child item as one page. A card's true result dismisses,
 * and false advances the pager.
 */
@Composable
fun TutorialDetailDialogUI(
    flow: Flow<PagingData<TutorialAllBean>>,
    onDismiss: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart
    ) {
        val pageItems = flow.collectAsLazyPagingItems()
        // Counts the children of groups loaded so far, with unloaded placeholders counted as 0.
        // The total grows as Paging delivers groups and the snapshot recomposes.
        val totalPages = pageItems.itemSnapshotList.sumOf { it?.items?.size ?: 0 }
        IntelligentHorizontalPager(
            pageCount = totalPages,
            contentPadding = PaddingValues(48.dp),
            pageSpacing = 12.dp,
            aspectRatio = 4f / 7f
        ) { modifier, page, hasNext, nextOnClick ->
            val bean = findTutorialItem(pageItems, page)
            // A page whose group has not loaded draws nothing until the data arrives.
            if (bean != null) {
                val isFirst = page == 0
                TutorialDetailPagerItem(modifier, bean, isFirst, hasNext) { value ->
                    if (value) onDismiss() else nextOnClick()
                }
            }
        }
    }
}
