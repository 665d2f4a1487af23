/*
 * Builds a sticker panel that stacks a search field and search history above a content box, and
 * shows that box in either a plain full-size container or an ExpandLayout driven by
 * scope.expandState. ExpandStickersUI reads the paged sticker IDs, creates a pager and a focus
 * requester, and hands them to StickersUIContent through AdapterExpandStickersUI.
 * StickersUIContent packs scope.searchState and a local isSearch flag into one
 * StickerAnimationState and cross-fades on it. The box shows an empty spacer, the
 * classification-and-grid layout, or search results. When the boolean isIme is true, IME
 * interactions toggle the expand state and the content is offset by the expand progress.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.stickers.state.StickersState
import com.ralbenex.stickers.ui.ExpandState
import com.ralbenex.stickers.ui.ImeInteraction
import com.ralbenex.stickers.ui.StickerGridView
import com.ralbenex.stickers.ui.ExpandLayout
import com.ralbenex.stickers.ui.composedImeOffset

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * Used as the height of the classification row and as part of both the keyboard-offset sum and the
 * fixed box height in IME mode.
 */
internal val HandleSize = StickerPanelDimens.tabHeight()
internal val ExpandedHeight = StickerPanelDimens.contentHeight()
internal val CollapsedHeight = StickerPanelDimens.insetHeight()


@Composable
fun ExpandStickersUI(modifier: Modifier = Modifier, scope: StickersState, isIme: Int, onDeleteClick: () -> Unit, onItemClick: (bean: StickersBean) -> Unit) {
    val stickersListValue = scope.getIdLazyPagingItems()

    // The remembered lambda gives one page more than the item count, or 2 when there are no items:
    // 5 items give 6 pages and 0 items give 2.
    val itemCount =
        remember(stickersListValue) { { stickersListValue.itemCount.takeIf { it != 0 }?.inc() ?: 2 } }

    // The pager starts on page 1, which exists even with zero items because the page count is then
    // 2.
    val pagerState = rememberPagerState(1, pageCount = itemCount)

    val focusRequester = remember { FocusRequester() }

    val expandStickersModifier = if (isIme == 1) Modifier.fillMaxSize() else Modifier.fillMaxWidth()

    // Called on every composition with the current pager and paging items, so the state object
    // sees the same instances that are passed below.
    scope.InitState(pagerState, stickersListValue)

    // The content lambda ignores the Int it receives; only isIme != 1 is forwarded, so the Int 1
    // becomes false in StickersUIContent.
    AdapterExpandStickersUI(modifier.then(expandStickersModifier), isIme, scope) {
        val stickersUIModifier = Modifier.then(expandStickersModifier)
        StickersUIContent(
            modifier = stickersUIModifier,
            scope, pagerState, stickersListValue, focusRequester,
            isIme != 1, onDeleteClick,
            onItemClick
        )
    }
}

/**
 * Picks the container: for isIme == 1 a full-size Box whose content gets 1; otherwise an
 * ExpandLayout bound to scope.expandState whose content gets the original isIme.
 */
@Composable
fun AdapterExpandStickersUI(modifier: Modifier = Modifier, isIme: Int, scope: StickersState, content: @Composable BoxScope.(Int) -> Unit) {
    if (isIme == 1) {
        Box(modifier.fillMaxSize()) {
            content(1)
        }
    } else {
        val expandState: ExpandState = scope.expandState
        ExpandLayout(modifier, expandState) {
            content(isIme)
        }
    }
}


// 高 32 位为 searchState，低 32 位为 isSearch 标记
private fun packOffset(second: Int, offset: Boolean): StickerAnimationState {
    // For second = 3 and offset = true the result is (3 shl 32) or 1 = 0x3_00000001; false leaves
    // the low word 0.
    return StickerAnimationState((((if (offset) 1L else 0L) and 0x00000000_FFFFFFFFL)) or ((second.toLong() shl 32)))
}


@Composable
fun StickersUIContent(modifier: Modifier = Modifier, scope: StickersState, pagerState: PagerState, lazyPagingItems: LazyPagingItems<GetStickersIdBean>, focusRequester: FocusRequester, isIme: Boolean, onDeleteClick: () -> Unit, onItemClick: (bean: StickersBean) -> Unit) {

    Column(
        modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // 仅在 isIme 时根据输入法展开/收起同步 ExpandState
        LaunchedEffect(scope, isIme) {
            if (!isIme) return@LaunchedEffect
            val expandState: ExpandState = scope.expandState

            val interactionSource: MutableInteractionSource = scope.interactionSource

            // Only ImeInteraction events count, reduced to expand-or-not; distinctUntilChanged
            // drops repeats so each transition is handled once.
            interactionSource.interactions
                .mapNotNull { it as? ImeInteraction }
                .map { it is ImeInteraction.Expand }
                .distinctUntilChanged()
                .collect { value ->
                    expandState.isEnabled = !value
                    if (value) {
                        expandState.stopAndSnapToStart()
                    } else {
                        scope.clearSearchFocus()
                    }
                }
        }

        var isSearch by remember { mutableStateOf(false) }

        // Recomputed from scope.searchState and isSearch; equal packed values keep AnimatedContent
        // from running a transition.
        val searchState by remember(scope) { derivedStateOf {
            packOffset(
                scope.searchState,
                isSearch
            )
        } }

        val keyboard = if (isIme) {
            // The offset lambda yields pixels: e.g. handle 40 plus content 300 minus progress
            // 100.4 gives 239.6, which rounds to 240.
            Modifier.composedImeOffset(scope.interactionSource) {
                (HandleSize.toPx() + ExpandedHeight.toPx() - scope.expandState.progress).roundToInt()
            }
        } else Modifier

        Column(
            Modifier
                .then(keyboard)
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The state is passed as a lambda so the children read it when they need it; the
            // callback writes isSearch, which repacks searchState.
            SearchInput(Modifier, scope, focusRequester, { searchState }) { b -> isSearch = b }

            // Picking a history entry runs scope.search with that query.
            SearchHistorical(Modifier, scope.searchHistory, { searchState }) { query -> scope.search(query) }
        }

        // In IME mode the box has a fixed handle-plus-content height and routes nested scrolling
        // into expandState; otherwise weight(1f) takes the space left in the outer Column.
        val expandModify = if (isIme) Modifier
            .height(HandleSize + ExpandedHeight)
            .nestedScroll(scope.expandState, scope.expandState.nestedDispatcher) else Modifier
            .weight(1f)
            .fillMaxWidth()

        Box(expandModify) {

            AnimatedContent(
                targetState = searchState,
                transitionSpec = {
                    fadeIn(
                        animationSpec = tween(
                            delayMillis = 90
                        )
                    ) togetherWith
                            fadeOut(
                                animationSpec = tween(
                                    durationMillis = 90
                                )
                            )
                },
                label = "",
                modifier = Modifier.fillMaxSize()
            ) {

                // An active state shows an empty spacer; otherwise a frame of 0 chooses the
                // default classification layout and any other frame chooses search results.
                if (StickerAnimationState.isActive(it.packedValue)) {
                    Spacer(Modifier.fillMaxSize())
                } else {
                    if (StickerAnimationState.getFrame(it.packedValue) == 0) {
                        DefaultLayout(scope, onDeleteClick, onItemClick, pagerState, lazyPagingItems)
                    } else {
                        SearchLayout(scope, onItemClick)
                    }
                }

            }
        }

    }
}

@Composable
fun DefaultLayout(scope: StickersState, onDeleteClick: () -> Unit, onItemClick: (bean: StickersBean) -> Unit, pagerState: PagerState, lazyPagingItems: LazyPagingItems<GetStickersIdBean>) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // The row's import-album action is wired to onDeleteClick, and its height matches
        // HandleSize.
        ClassificationRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(HandleSize),
            state = scope,
            pagerState = pagerState,
            items = lazyPagingItems,
            onImportAlbumClick = onDeleteClick
        )

        // weight(1f) gives the grid whatever height remains under the classification row, and it
        // shares the pager state with that row.
        StickerGridView(modifier = Modifier.weight(1f), lazyPagingItems, scope, pagerState, onItemClick)
    }
}


@Composable
fun SearchLayout(scope: StickersState, onItemClick: (bean: StickersBean) -> Unit) {
    val results = scope.resultsFlow
    val paged = scope.pagedFlow
    val source = scope.classificationStickerCollection

    // Remembered on scope and onItemClick, so a new wrapper is built only when either changes.
    val onSearchItemClick: (StickersBean) -> Unit = remember(scope, onItemClick) {

        { bean ->
            if (CachedStrategyRegistry.isSearchFieldUnlockable(bean)) {
                // The unlock check runs in a coroutine on the main dispatcher, and the click is
                // forwarded only if it returns true; otherwise the click is dropped.
                scope.scope.launch(Dispatchers.Main) {
                    if (CachedStrategyRegistry.unlockSearchResultClick(null)) {
                        onItemClick(bean)
                    }
                }

            } else {
                // Items that are not unlockable skip the coroutine and pass straight through.
                onItemClick(bean)
            }
        }
    }
    // Results, paged data and the classification collection are passed through unchanged; only the
    // click handler is wrapped.
    SearchResultLayout(results, paged, source, onSearchItemClick)
}
