/*
 * Compose UI for a collapsible panel that lists detected outlines. Selector decides from the items
 * and the mode whether the panel shows at all. Its header shows the outline count and a rotating
 * arrow. When expanded, it shows either a horizontal row (OutlineList) or an adaptive grid
 * (OutlineGridList). Both lists draw each entry with OutlineItem, which pairs a thumbnail with a
 * numbered CircleNumber badge. One AdapterLazyState is shared by both list forms and by the scroll
 * that runs once the expand animation finishes.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.detection.DetectionOutline
import com.ralbenex.photoeraser.R

import kotlinx.coroutines.launch

/**
 * 选择器组件入口
 * 控制整个选择区域的显示状态和展开/折叠交互
 */
@Composable
fun ColumnScope.Selector(
    layoutMode: Int,
    hasHeader: Boolean = true,
    lazyState: AdapterLazyState = LazyListUtils.rememberAdapterLazyState(),
    mode : Int = 0,
    isExpanded: () -> Boolean,
    onToggle: (Boolean) -> Unit,
    items: () -> List<DetectionOutline>,
    onItemClick: (DetectionOutline) -> Unit,
    selectedItem: () -> DetectionOutline? = { null },
) {
    // items() is read once per composition, so the divider check, the header count, the index
    // lookup and the list all use the same snapshot of outlines.
    val outlines = items()
    // The panel appears only when there is at least one outline and mode is 2 or 5. For example,
    // mode 3 with ten outlines hides the panel entirely.
    val visible = outlines.isNotEmpty() && (mode == 2 || mode == 5)
    
    // 选择器可见且为横向列表时显示顶部分隔线
    if (visible && (mode == 2 && hasHeader || mode == 5) && layoutMode == 0) {
        // The divider sits outside AnimatedVisibility, so it appears and disappears at once rather
        // than animating. It needs the row layout (layoutMode 0), and mode 2 also needs hasHeader
        // while mode 5 does not.
        HorizontalDivider(
            color = Color(0x1A000000),
        )
    }
    
    AnimatedVisibility(
        visible = visible,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xE6FFFFFF)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Expansion state is owned by the caller: the header click only reports the negated
            // value through onToggle, and the panel redraws when isExpanded() changes.
            val expanded = isExpanded()
            // finishedListener is not a suspend context, so the scroll is launched in this
            // composition-bound scope.
            val coroutineScope = rememberCoroutineScope()
            // 头部区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.detection_object),
                    modifier = Modifier.padding(start = 35.dp),
                    color = TelsaTecColors.instance.textColor,
                    fontSize = 12.sp,
                )
                Row(
                    modifier = Modifier
                        .padding(end = 20.dp)
                        .clickable { onToggle(!expanded) },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The arrow angle animates between 0 and 90. finishedListener receives the
                    // final value, so the scroll runs only once expanding has completed and the
                    // list has been laid out.
                    val rotationState = animateFloatAsState(
                        targetValue = if (expanded) 90f else 0f,
                        label = "",
                        finishedListener = {
                            // 展开动画结束后滚动到选中项
                            if (it == 90f) {
                                val selected = selectedItem()
                                if (selected != null) {
                                    // indexOf relies on DetectionOutline equality. A selected item
                                    // that is not in the current list yields -1, and no scroll
                                    // happens.
                                    val index = outlines.indexOf(selected)
                                    if (index != -1) {
                                        coroutineScope.launch {
                                            // The same lazyState is handed to the row or grid
                                            // below through useLazyListState or useLazyGridState,
                                            // so this scroll acts on whichever list is shown.
                                            lazyState.animateScrollToCenterItem2(index)
                                        }
                                    }
                                }
                            }
                        }
                    )
                    // The count badge shows outlines.size; wrapContentSize centres the text inside
                    // the 24dp circle.
                    Text(
                        text = outlines.size.toString(),
                        modifier = Modifier
                            .size(24.dp)
                            .background(
                                color = Color(0xCC0F172A),
                                shape = CircleShape
                            )
                            .wrapContentSize(),
                        color = Color.White,
                    )
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .graphicsLayer {
                                // Reading the animated value inside graphicsLayer updates only the
                                // drawing layer on each frame, without recomposing the header row.
                                rotationZ = rotationState.value
                            },
                    )
                }
            }
            // 列表区域
            AnimatedVisibility(
                visible = expanded,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // 在顶部添加一个分隔线
                HorizontalDivider(
                    color = Color(0x1A000000),
                )

                // A layoutMode of 0 gives the horizontal row; any other value gives the grid.
                if (layoutMode == 0) {
                    OutlineList(
                        state = lazyState.useLazyListState(),
                        items = outlines,
                        onItemClick = onItemClick
                    )
                } else {
                    OutlineGridList(
                        state = lazyState.useLazyGridState(),
                        items = outlines,
                        onItemClick = onItemClick
                    )
                }
            }
        }
    }
}

/**
 * 轮廓列表组件
 */
@Composable
private fun OutlineList(
    state: androidx.compose.foundation.lazy.LazyListState,
    items: List<DetectionOutline>,
    onItemClick: (DetectionOutline) -> Unit,
) {
    val density = LocalDensity.current
    val itemSize = 100.dp
    val startPadding = 16.dp
    // The ScrollState is created with itemSize converted to pixels (200 at density 2.0). It
    // survives configuration changes through ScrollState.Saver and is rebuilt when the density
    // changes. Its value is subtracted in lastItemOffset below.
    val scrollState = rememberSaveable(density, itemSize, saver = ScrollState.Saver) {
        ScrollState(with(density) { itemSize.roundToPx() })
    }

    // Keying remember on items rebuilds the derived state with the new list size. derivedStateOf
    // then recomputes whenever the layout info or scrollState.value changes.
    val lastItemOffset = remember(items) {
        derivedStateOf {
            val layoutInfo = state.layoutInfo
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()

            val isLastItemVisible = lastVisibleItem != null &&
                    lastVisibleItem.index == items.size - 1

            if (isLastItemVisible) {
                // The hint goes one item width past the end of the last item. Example in px:
                // offset 700, size 200, beforeContentPadding 28, scroll 0, itemSize 200 gives x =
                // 700 + 200 + 28 - 0 + 200 = 1128.
                IntOffset(
                    x = (lastVisibleItem.offset +
                           lastVisibleItem.size +
                           layoutInfo.beforeContentPadding)
                           - scrollState.value
                           + with(density) { itemSize.roundToPx() },
                    y = 0
                )
            } else {
                // While the last item is off screen, or the list is empty, the hint is pushed two
                // viewport widths to the right so it cannot be seen.
                IntOffset(
                    x = layoutInfo.viewportSize.width * 2,
                    y = 0
                )
            }
        }
    }

    // The Box overlays the hint on the row. The offset lambda reads lastItemOffset during
    // placement, so scrolling moves the hint without recomposition.
    Box(contentAlignment = Alignment.TopStart) {
        // 列表项
        OverscrollLazyRow(
            modifier = Modifier
                .fillMaxWidth(),
            state = state,
            width = itemSize,
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
            scrollState = scrollState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                itemsIndexed(items) { index, item ->
                    OutlineItem(
                        modifier = Modifier.fillParentMaxWidth(1f / 6),
                        item = item,
                        index = index,
                        onItemClick = onItemClick,
                    )
                }
            }
        )
        // 提示文本
        NoMoreOutlineHint(
            Modifier
                .then(
                    Modifier
                        .widthIn(max = itemSize)
                        .padding(start = startPadding, bottom = 24.dp)
                        .align(Alignment.CenterStart)
                        .offset { IntOffset(x = lastItemOffset.value.x, y = 0) }
                ))
    }
}

/**
 * Small centred hint text. The row places it through the modifier it passes in, while the grid
 * places it as a full-width final cell.
 */
@Composable
private fun NoMoreOutlineHint(
    modifier: Modifier = Modifier,
) {
    Text(
        text = stringResource(R.string.nothing_behind),
        modifier = modifier,
        color = Color(0x800F172A),
        fontSize = 10.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * 轮廓网格列表组件
 */
@Composable
private fun OutlineGridList(
    state: LazyGridState,
    items: List<DetectionOutline>,
    onItemClick: (DetectionOutline) -> Unit,
) {
    // Adaptive(80.dp) fits as many columns of at least 80dp as the width allows. For example, a
    // 360dp width minus 40dp padding leaves 320dp, and (320 + 16) / (80 + 16) = 3.5, which gives 3
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(80.dp),
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The positional arguments are count, key, span and contentType. With key and span null
        // and contentType returning null, cells are identified by position and each takes one
        // column.
        items(
            items.size,
            null,
            null,
            { _ -> null }
        ) { index ->
            OutlineItem(
                modifier = Modifier.fillMaxWidth(),
                item = items[index],
                index = index,
                onItemClick = onItemClick,
            )
        }

        // maxLineSpan makes the hint fill a whole grid row, always after the last outline.
        item(
            span = { GridItemSpan(maxLineSpan) },
            content = {
                NoMoreOutlineHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                )
            }
        )
    }
}

/**
 * 轮廓项组件
 * 展示单个轮廓信息，可点击
 */
@Composable
private fun OutlineItem(
    modifier: Modifier = Modifier,
    item: DetectionOutline,
    index: Int,
    onItemClick: (DetectionOutline) -> Unit,
) {
    // The whole column is clickable and reports the item itself. The badge number is index + 1, so
    // the first outline shows 1.
    Column(
        modifier = modifier
            .clickable { onItemClick(item) },
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 轮廓预览图
        AsyncImage(
            model = item.tag,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(item.color)),
        )

        // 序号
        CircleNumber(index + 1, Color(item.color), item.isSelected)
    }
}

/**
 * When selected, the badge is filled with the outline colour, has white text and no border.
 * Otherwise it is white with a 1dp border and text in the outline colour.
 */
@Composable
private fun CircleNumber(number: Int, colorValue: Color, isSelected: Boolean){
    Surface(
        modifier = Modifier.size(18.dp),
        color = if (isSelected) colorValue else Color.White,
        shape = CircleShape,
        border = if (isSelected) null else BorderStroke(1.dp, colorValue),
    ) {
        // fillMaxSize followed by wrapContentSize centres the number inside the 18dp circle.
        Text(
            text = number.toString(),
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(),
            fontSize = 12.sp,
            color = if (isSelected) Color.White else colorValue,
            fontWeight = FontWeight.Bold,
        )
    }
}
