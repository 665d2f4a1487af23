package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import coil3.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ralbenex.stickers.R
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer

import kotlinx.coroutines.launch

import com.ralbenex.commont.R as CommonR

/**
 * @Description  貼紙搜索結果
 */

@Composable
fun <T : Any> SearchResult(
    modifier: Modifier = Modifier,
    source: SearchDataSource<T>
) {

    // The flow from getPagingData is collected into LazyPagingItems, whose itemCount and loadState
    // drive the rest of this function.
    val items = source.getPagingData().collectAsLazyPagingItems()

    // Starts at 0, which equals STATE_LOADING, so the loading layout shows before the first
    // refresh state arrives; the producer restarts if items changes.
    val stateCode = produceState(0, items) {
        // Emits whenever the refresh load state read here changes, so loading later pages (which
        // touches only the append state) leaves the code alone. For example, a refresh that
        // finishes with 0 rows gives STATE_EMPTY, and one with 40 rows gives STATE_CONTENT.
        snapshotFlow {
            items.loadState.refresh
        }.collect { refreshState ->
            value = when (refreshState) {
                is LoadState.Loading -> STATE_LOADING
                is LoadState.Error -> STATE_ERROR
                is LoadState.NotLoading -> if (items.itemCount == 0) STATE_EMPTY else STATE_CONTENT
            }
        }
    }

    // The collector above only ever produces the four constants, so exactly one branch renders.
    when (stateCode.value) {
        STATE_LOADING -> BackgroundLoadingLayout()

        STATE_EMPTY -> {
            EmptyLayout()
        }

        STATE_CONTENT -> {
            BackgroundListLayout(
                modifier = modifier,
                items = items,
                source = source
            )
        }

        STATE_ERROR -> {
            ErrorLayout {
                // Retry runs the failed load again, and the collector above moves the code back
                // through the refresh states.
                items.retry()
            }
        }

    }
}

@Composable
fun BackgroundLoadingLayout() {
    // Stacks two children, centered: a grid of 30 fixed placeholder cells and a 60dp looping
    // animation drawn over it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        BackgroundListLayout(modifier = Modifier) {
            items(30) {
                SearchPlaceholderItem(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                )
            }
        }

        // Load animation.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.load))
        val progress by animateLottieCompositionAsState(
            composition,
            iterations = LottieConstants.IterateForever
        )

        LottieAnimation(
            composition = composition,
            progress = { progress },
            modifier = Modifier.size(60.dp)
        )
    }
}

@Composable
fun <T : Any> BackgroundListLayout(
    modifier: Modifier,
    items: LazyPagingItems<T>,
    source: SearchDataSource<T>,
) {
    // Forwards to the lambda overload with the query, so the source line appears whenever getQuery
    // returns a non-blank string.
    BackgroundListLayout(
        modifier = modifier,
        sourceText = source.getQuery()
    ) {
        // One cell per item the pager knows about; items[i] returns null for positions not loaded
        // yet, and those get the shimmer cell instead.
        items(items.itemCount) { i ->
            val item = items[i]
            if (item == null) {
                SearchPlaceholderItem(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                )
            } else {
                BackgroundItem(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                    item = item,
                    source = source
                )
            }
        }
    }
}

@Composable
fun <T : Any> BackgroundItem(
    modifier: Modifier,
    item: T,
    source: SearchDataSource<T>,
) {
    // The collected selection state drives the bottom-end tag drawn below.
    val isSelectedState = source.collectCollectionState(item)
    val isSelected = isSelectedState.value
    // rememberUpdatedState lets the tap handler, whose pointerInput is keyed only on item and
    // source, read the latest canShow result without restarting gesture detection.
    val isVip by rememberUpdatedState(source.canShow(item))

    // Work launched here runs in a scope tied to this cell's composition, so it is cancelled when
    // the cell leaves composition.
    val scope = rememberCoroutineScope()

    Box(
        modifier = modifier
            .pointerInput(item, source) {
                detectTapGestures(
                    onTap = {
                        if (isVip) {
                            // When canShow returns true, taps are ignored, but a long press still
                            // reaches onItemClicked.
                            return@detectTapGestures
                        }
                        scope.launch {
                            source.clickItem(item)
                        }
                    },
                    onLongPress = {
                        scope.launch {
                            source.onItemClicked(item)
                        }
                    }
                )
            }
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(10.dp))
    ) {
        // prepareItem supplies the model and buildPreview the image loader; Crop fills the square
        // cell and trims overflow on the longer side.
        AsyncImage(
            model = source.prepareItem(item),
            contentDescription = null,
            imageLoader = source.buildPreview(LocalContext.current, item),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Passes this BoxScope so the helper can place its content inside the cell.
        drawVipSelectIcon(
            this,
            source.getCacheState(item).value,
            showVipTag = isVip,
            bgColor = Color(0x880F172A),
            showSelectIcon = source.passesFilter(item),
            iconSize = 30.dp
        )

        // The tag sits 3dp from the bottom and end edges of the cell, which is clipped to 10dp
        // rounded corners.
        if (isSelected) {
            Image(
                painter = painterResource(CommonR.drawable.ic_collection_tag),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 3.dp, bottom = 3.dp)
                    .size(14.dp)
            )
        }
    }
}

@Composable
fun BackgroundListLayout(
    modifier: Modifier,
    sourceText: String? = null,
    content: LazyGridScope.() -> Unit,
) {
    // Children run top to bottom: hint row, optional source line, then the grid, which takes all
    // remaining height through weight(1f).
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sticker_warning),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Text(
                text = stringResource(id = R.string.sticker_search_copyright_hint),
                color = Color(0x800F172A),
                fontSize = 12.sp
            )
        }

        // A null, empty or whitespace-only query skips the source line.
        if (!sourceText.isNullOrBlank()) {
            val hintText = stringResource(id = R.string.sticker_search_source)
            // Rebuilt only when sourceText changes; the result is the hint text, a single space,
            // then the query.
            val annotedText = remember(sourceText) {
                buildAnnotatedString {
                    append(hintText)
                    append(" ")
                    append(sourceText)
                }
            }

            // Source text
            Text(
                text = annotedText,
                modifier = Modifier
                    .padding(horizontal = 18.dp, vertical = 3.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0x800F172A),
                fontSize = 12.sp
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // Adaptive fits as many columns of at least 56dp as it can. On a 360dp-wide screen,
            // 324dp remain after 18dp padding on each side, and (324 + 10) / (56 + 10) gives 5
            // columns, each 56.8dp wide after four 10dp gaps.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(56.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    space = 10.dp,
                    alignment = Alignment.CenterHorizontally,
                ),
                content = content
            )
        }

    }
}

// Shimmering placeholder shown in place of an item that is not loaded yet.
@Composable
fun SearchPlaceholderItem(modifier: Modifier) {
    // visible is always true, so this Spacer only ever shows the gray shimmer, shaped to match the
    // 10dp item corners.
    Spacer(
        modifier = modifier
            .placeholder(
                visible = true,
                color = Color.Gray,
                shape = RoundedCornerShape(10.dp),
                highlight = PlaceholderHighlight.shimmer(
                    highlightColor = Color.White,
                )
            )
    )
}

/**
 * Only the collector in SearchResult produces these codes; 0 is also the initial value given to
 * produceState.
 */
private const val STATE_LOADING = 0
private const val STATE_EMPTY = 1
private const val STATE_CONTENT = 2
private const val STATE_ERROR = 3
