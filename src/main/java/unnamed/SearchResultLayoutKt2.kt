/*
 * Renders the sticker search result screen. SearchResultLayout collects a plain sticker list and a
 * paged flow, turns the paged refresh state into a code from 0 to 3 through LoadStateCollector,
 * and picks one of four layouts from it. The loading layout shows a fixed grid of placeholder
 * pictures under a looping Lottie animation, while the loaded layout fills an adaptive grid with
 * the plain list first and the paged items after it. Both grids sit below the same warning hint
 * row. Retrying from the error layout calls retry on the paged items, which feeds new refresh
 * states back into the code.
 */
package unnamed

import androidx.compose.ui.layout.ContentScale

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.stickers.R
import com.ralbenex.stickers.ui.NoData
import com.ralbenex.stickers.ui.StickerItem
import com.ralbenex.stickers.ui.addGridItemsWithDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Asks Paging to retry failed loads; a retried refresh reports Loading again, which moves the
 * screen back to code 0.
 */
fun retry(items: LazyPagingItems<StickersBean>) { items.retry() }

/**
 * Gives the current frame progress, from 0 to 1, for LottieAnimation to read on each frame.
 */
fun getAnimationProgress(state: LottieAnimationState): Float = state.progress

/** A loading cell: the placeholder picture at the grid's 60dp. */
fun placeholderItemContent(): @Composable LazyGridItemScope.(Int) -> Unit = {
    Image(
        painter = painterResource(com.ralbenex.commont.R.drawable.placeholder),
        contentDescription = null,
        modifier = Modifier.size(60.dp),
        contentScale = ContentScale.Crop
    )
}

/**
 * Adds thirty fixed placeholder cells, with no keys or content types; the count doesn't follow any
 * data.
 */
fun addPlaceholderItems(scope: LazyGridScope) {
    scope.items(count = 30, itemContent = placeholderItemContent())
}

/**
 * Adds the plain list's stickers first, at indices 0 to list.size - 1, and whatever
 * addGridItemsWithDefaults adds follows them, so with 3 local stickers the next cell is the grid's
 * fourth.
 */
fun populateStickerGrid(
    list: List<StickersBean>, items: LazyPagingItems<StickersBean>, mv: CollectionActions,
    scope: CoroutineScope, function: (StickersBean) -> Unit, gridScope: LazyGridScope
) {
    // A null key gives position-based keys, a null span gives one cell each, and NullLambda makes
    // every content type null.
    gridScope.items(list.size, null, null, ListContentTypeMapper(NullLambda, list)) { index ->
        val bean = list[index]
        Box(contentAlignment = Alignment.Center) {
            StickerItem(null, false, false, mv, bean, scope, function, 0)
        }
    }
    // Each entry added here goes through renderStickerItem, which takes the bean as nullable.
    addGridItemsWithDefaults(gridScope, items) { itemScope, bean ->
        renderStickerItem(mv, scope, function, itemScope, bean)
    }
}

@Composable
fun renderStickerItem(
    mv: CollectionActions, scope: CoroutineScope,
    function: (StickersBean) -> Unit, itemScope: LazyGridItemScope, bean: StickersBean?
) {
    // A null bean shows NoData in the cell instead of a sticker; both branches center their
    // content in a Box.
    if (bean == null) Box(contentAlignment = Alignment.Center) { NoData() }
    else Box(contentAlignment = Alignment.Center) { StickerItem(null, false, false, mv, bean, scope, function, 0) }
}

@Composable
fun LoadingLayout() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This is the same warning hint row as in StickersListLayout, so the header stays in place
        // when loading ends.
        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(R.drawable.ic_sticker_warning),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Text(
                text = stringResource(R.string.sticker_search_copyright_hint),
                color = Color(0x800F172A),
                fontSize = 12.sp
            )
        }
        // weight(1f) gives this box the height left under the hint row; the grid comes first and
        // the animation last, so the animation draws centered over the placeholders.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // Uses five fixed columns, unlike the loaded grid's adaptive 60dp cells.
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                addPlaceholderItems(this)
            }
            // The composition is parsed from the raw resource asynchronously, so result.value
            // stays null until that finishes.
            val result = rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.load))
            // Int.MAX_VALUE iterations keep the animation repeating for as long as this layout
            // stays shown.
            val state =
                animateLottieCompositionAsState(result.value, iterations = Int.MAX_VALUE)
            // Progress is passed as a lambda so the per-frame read happens inside LottieAnimation
            // rather than recomposing LoadingLayout.
            LottieAnimation(composition = result.value, progress = { getAnimationProgress(state) }, modifier = Modifier.size(60.dp))
        }
    }
}

@Composable
fun SearchResultLayout(
    flow: Flow<List<StickersBean>>, flow1: Flow<PagingData<StickersBean>>,
    mv: CollectionActions, function: (StickersBean) -> Unit
) {
    // Starts as an empty list until flow emits; this list reaches only the loaded layout.
    val state = flow.collectAsState(emptyList())
    val items = flow1.collectAsLazyPagingItems()
    // 0=LOADING, 1=EMPTY, 2=LOADED, 3=FAILED
    val stateIndex = produceState(0) {
        // snapshotFlow emits whenever the refresh state changes, and produceState runs this
        // collection in a coroutine tied to the composition, so the code stays 0 until the first
        // state arrives.
        snapshotFlow { items.loadState.refresh }.collect(
            LoadStateCollector(this, items)
        )
    }
    // LoadStateCollector produces only the codes 0 to 3, so exactly one branch runs.
    when (unwrapStateIndex(stateIndex)) {
        0 -> LoadingLayout()
        1 -> EmptyLayout()
        2 -> StickersListLayout(unwrapStickers(state), items, mv, function)
        3 -> ErrorLayout { retry(items) }
    }
}

/**
 * Reading value here subscribes the calling composable, so each new emission recomposes
 * SearchResultLayout.
 */
fun unwrapStickers(state: State<List<StickersBean>>): List<StickersBean> = state.value

fun unwrapStateIndex(state: State<Int>): Int = state.value

@Composable
fun StickersListLayout(
    list: List<StickersBean>, items: LazyPagingItems<StickersBean>,
    mv: CollectionActions, function: (StickersBean) -> Unit
) {
    // The scope is cancelled when this layout leaves composition, and it is handed to every
    // StickerItem in both grid sections.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(R.drawable.ic_sticker_warning),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Text(
                text = stringResource(R.string.sticker_search_copyright_hint),
                color = Color(0x800F172A),
                fontSize = 12.sp
            )
        }
        // Fits as many columns of at least 60dp as the width allows; at 360dp wide, 324dp remains
        // after padding, and (324 + 10) / (60 + 10) gives 4 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(60.dp),
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // populateStickerGrid adds all cells into this grid's LazyGridScope.
            populateStickerGrid(list, items, mv, scope, function, this)
        }
    }
}
