/*
 * Wraps a paged lazy grid in Material 3 pull-to-refresh and draws a custom indicator with an arrow
 * or spinner, a state label and the last-update time. SwipeRefresh shows either an empty
 * placeholder or a Box with the pullToRefresh modifier. That modifier drives one
 * PullToRefreshState, whose distanceFraction both pushes the grid down and, through
 * pullRefreshIndicator, slides PullRefreshIndicator into view. formatLastUpdate reads the stored
 * update time from SearchHistoryStore, seeding it when it is 0, and uses isSameDay to pick a
 * time-only or month-day format. itemsIndexed is a separate LazyListScope helper for paged items.
 */
package com.ralbenex.tutorial.refresh

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.ralbenex.tutorial.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.AppFeatures
import unnamed.ChrysanthemumLoading
import unnamed.SearchHistoryStore

/** 自定义刷新指示器 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PullRefreshIndicator(
    state: PullToRefreshState,
    refreshing: Boolean
) {
    // Both lists are indexed by thresholdIndex: entry 0 is shown while the pull is below the
    // threshold, entry 1 once distanceFraction reaches 1.
    val icons = remember {
        listOf(R.drawable.ic_tutorial_down, R.drawable.ic_tutorial_up)
    }
    val labels = remember {
        listOf(R.string.label_refresh_to, R.string.label_refresh_now)
    }
    // Passed as the offset to pullRefreshIndicator, so at a full pull the indicator's bottom edge
    // sits 40dp below the Box top, the same distance the grid is pushed down.
    val indicatorSize = 40.dp
    // 下拉超过阈值时为 1, 否则为 0
    val thresholdIndex by remember(state) {
        // Keyed on state so a new state object rebuilds the derivation; derivedStateOf makes
        // readers update only when the index flips, not on every pixel of pull.
        derivedStateOf { if (state.distanceFraction >= 1f) 1 else 0 }
    }
    Box(Modifier.pullRefreshIndicator(state, indicatorSize).fillMaxWidth()) {
        // The derivedStateOf blocks below are remembered without keys, so they read refreshing
        // through this updated holder; capturing the parameter directly would freeze its first
        // value.
        val refreshingState by rememberUpdatedState(refreshing)
        val showIndicator by remember {
            // Nothing is composed at rest: the indicator appears only while refreshing or while
            // distanceFraction is above 0.
            derivedStateOf { refreshingState || state.distanceFraction > 0f }
        }
        if (showIndicator) {
            ConstraintLayout(Modifier.fillMaxWidth()) {
                // Only one of iconRef and loadingRef is placed per composition; either way a 24dp
                // item is centred vertically and ends 9dp left of the text column.
                val (iconRef, textRef, loadingRef) = createRefs()
                if (refreshing) {
                    Box(
                        modifier = Modifier.size(24.dp).constrainAs(loadingRef) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(textRef.start, 9.dp)
                        }
                    ) {
                        ChrysanthemumLoading(
                            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                            color = Color.Black,
                            strokeCap = StrokeCap.Round,
                            dotCount = 8
                        )
                    }
                } else {
                    Image(
                        painter = painterResource(icons[thresholdIndex]),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp).constrainAs(iconRef) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(textRef.start, 9.dp)
                        },
                        contentScale = ContentScale.Crop
                    )
                }
                // The text column is centred between parent start and end, and the icon or spinner
                // hangs off its start edge.
                Column(
                    modifier = Modifier.constrainAs(textRef) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Refreshing takes priority over the pull label; otherwise the label follows
                    // the same threshold index as the arrow icon.
                    val textLabel by remember {
                        derivedStateOf {
                            if (refreshingState) R.string.label_loading else labels[thresholdIndex]
                        }
                    }

                    Text(
                        text = stringResource(textLabel),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Color.Black,
                        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    )

                    // formatLastUpdate runs on each recomposition of this Column and may write to
                    // SearchHistoryStore the first time; the result is the label, two spaces, then
                    // the formatted time.
                    Text(
                        text = stringResource(R.string.label_last_update) + " ".repeat(2) + formatLastUpdate(),
                        modifier = Modifier.padding(top = 5.dp),
                        color = Color.Black,
                        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }
}

/**
 * 下拉刷新组件
 *
 * 包裹一个可以下拉刷新的内容区域
 *
 * @param modifier 组件样式
 * @param showEmpty 数据为空时是否显示空页面
 * @param isRefreshing 是否正在刷新中
 * @param onRefresh 刷新回调
 * @param state 列表状态
 * @param contentPadding 内容边距
 * @param verticalArrangement 垂直排列方式
 * @param horizontalArrangement 水平排列方式
 * @param items 分页数据
 * @param content 内容区域
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T : Any> SwipeRefresh(
    modifier: Modifier = Modifier,
    showEmpty: Boolean = false,
    isRefreshing: Boolean,
    onRefresh: () -> Boolean,
    state: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical =
        Arrangement.Top,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    items: LazyPagingItems<T>,
    content: @Composable LazyGridItemScope.(index: Int, item: T?) -> Unit,
) {
    // This single state is shared by the pullToRefresh modifier, the grid offset and the
    // indicator.
    val pulLToRefreshState = rememberPullToRefreshState()
    // The placeholder replaces the grid only when showEmpty is set and no items are loaded; it has
    // no pullToRefresh modifier, so a pull there does not call onRefresh.
    if (showEmpty && items.itemCount == 0) {
        // 如果数据为空, 则显示空页面
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement =
                Arrangement.Top,
            horizontalAlignment = Alignment.Start,

            ) {
            // Top padding is 70 + 22 = 92dp.
            Image(
                painter = painterResource(R.drawable.ic_result_null),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
                    .padding(start = 81.dp, top = (70 + 22).dp, end = 81.dp)
                    .align(Alignment.CenterHorizontally)
            )
            Text(
                text = stringResource(R.string.label_search_null),
                modifier = Modifier.padding(top = 14.dp).align(Alignment.CenterHorizontally),
                color = colorResource(R.color.tutorial_black),
                fontSize = 14.sp
            )
        }
    } else {
        // distanceFraction reaches 1 after a 40dp pull, matching the 40dp grid offset and
        // indicator size.
        val threshold = 40
        // onRefresh returns a Boolean, which the wrapping lambda discards to fit the modifier's
        // callback.
        Box(modifier = modifier.fillMaxWidth().pullToRefresh(
            isRefreshing = isRefreshing,
            state = pulLToRefreshState,
            threshold = threshold.dp,
            onRefresh = { onRefresh() }
        )) {
            // 下拉指示器的偏移量
            val pullOffset by remember {
                // Applied to the grid: a fraction of 0.5 gives 20dp and a full pull gives 40dp,
                // leaving room for the indicator above.
                derivedStateOf { 40.dp * pulLToRefreshState.distanceFraction }
            }
            // Adaptive(375.dp) fits as many columns of at least 375dp as the width allows, so an
            // 800dp width gives two 400dp columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(375.dp),
                modifier = Modifier
                    .background(colorResource(R.color.tutorial_background))
                    .fillMaxWidth()
                    .offset { IntOffset(0, pullOffset.roundToPx()) },
                state = state,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                horizontalArrangement = horizontalArrangement
            ) {
                // Items are emitted by position only, with no key or content type, unlike
                // itemsIndexed; reading items[index] also lets Paging see which index is being
                // accessed.
                this.items(items.itemCount) { index ->
                    content(index, items[index])
                }
            }
            // Placed after the grid in the Box so it draws on top of it.
            PullRefreshIndicator(pulLToRefreshState, isRefreshing)
        }
    }

}

/** 格式化最后更新时间 */
fun formatLastUpdate(): String {
    // A stored 0 is replaced with the current time, so the very first call reports today.
    if (SearchHistoryStore.getLastUpdateTime() == 0L) {
        SearchHistoryStore.setLastUpdateTime(System.currentTimeMillis())
    }
    val currentTime = System.currentTimeMillis()
    val currentTimeDate = Date(currentTime)
    val lastUpdateDate = Date(SearchHistoryStore.getLastUpdateTime())
    // For example, an update at 09:05 today gives "Today" or "今天", two spaces, then 09:05; any
    // other day gives month, day and time with no year.
    return if (isSameDay(currentTimeDate, lastUpdateDate)) { // 如果是今天, 就显示时:分, 否则显示月日
        // Both branches use the same HH:mm pattern and differ only in the prefix, which is chosen
        // by AppFeatures.isChineseCached() rather than by the locale.
        if (AppFeatures.isChineseCached()) { // 中文环境
            val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            val formattedDate = simpleDateFormat.format(lastUpdateDate)
            "今天" + " ".repeat(2) + formattedDate
        } else { // 英文环境
            val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            val formattedDate = simpleDateFormat.format(lastUpdateDate)
            "Today" + " ".repeat(2) + formattedDate
        }

    } else { // 不是同一天
        if (AppFeatures.isChineseCached()) { // 中文环境
            // Without a year, the same month and day in a different year formats identically.
            SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(lastUpdateDate)
        } else { // 英文环境
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(lastUpdateDate)
        }
    }
}

/** 判断两个日期是否是同一天 */
fun isSameDay(currentTimeDate: Date, lastUpdateDate: Date): Boolean {
    // Both dates are formatted as yyyy-MM-dd in the default time zone, so equal strings mean the
    // same calendar day there; a new formatter is built on every call.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val currentTimeFormat = simpleDateFormat.format(currentTimeDate)
    val lastUpdateFormat = simpleDateFormat.format(lastUpdateDate)
    return currentTimeFormat == lastUpdateFormat
}

/**
 * Emits paged items into a LazyColumn or LazyRow using Paging's itemKey and itemContentType
 * helpers with their defaults, passing each index with its possibly null item.
 */
fun <T : Any> LazyListScope.itemsIndexed(
    items: LazyPagingItems<T>,
    content: @Composable LazyItemScope.(index: Int, item: T?) -> Unit,
) {
    this.items(
        count = items.itemCount,
        key = items.itemKey(),
        contentType = items.itemContentType(),
    ) { index ->
        content(index, items[index])
    }
}

/** 按下拉进度平移指示器 */
@ExperimentalMaterial3Api
fun Modifier.pullRefreshIndicator(
    state: PullToRefreshState,
    offset: Dp = PullToRefreshDefaults.PositionalThreshold
): Modifier = this.graphicsLayer {
    // At fraction 0 the layer is lifted by its full height and stays hidden; with offset 40dp, a
    // full pull puts its bottom edge at 40dp, and halfway puts it at 20dp.
    translationY = state.distanceFraction * offset.roundToPx() - size.height
}
