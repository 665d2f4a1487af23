/*
 * Lets the user pick a puzzle background from a paged catalogue of categories and items, and turns
 * each pick into updates of the view model's background state. The instance Render creates a
 * coroutine scope and hands off to the companion Render. That function collects the repository's
 * category flow, lends the resulting paging items to the repository while composed, refreshes the
 * visible page when the network changes, and passes two click handlers to NewBgUI. The repository
 * and the list state are created lazily on first use and then kept by the controller. The
 * selectedItem field is shared between the click handler and its async loads so that late results
 * are dropped.
 */
package com.ralbenex.puzzle.controller.background

import android.graphics.drawable.Drawable

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.core.graphics.drawable.toBitmap
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.render.PuzzleTouchRender

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import unnamed.ControllerSource
import unnamed.DrawableResItem
import unnamed.ImageItem3
import unnamed.LoadDialogState
import unnamed.MediaPicker
import unnamed.NewBgUI
import unnamed.PuzzleStateBase
import unnamed.PuzzleTextureRepository
import unnamed.PuzzleTypeClassification
import unnamed.SolidColorFill
import unnamed.ToastUtils

/**
 * A controller with no pointer handling and an empty onStop, so all of its work happens through
 * the composed UI and its callbacks.
 */
class BackgroundController constructor(
    source: ControllerSource,
    render: PuzzleTouchRender
) : BaseController(source, render) {

    companion object {

        @Composable
        private fun Render(
            viewModel: PuzzleViewModel,
            scope: CoroutineScope,
            controller: BackgroundController,
            navIndex: Int,
        ) {
            // This is the same state object as viewModel.paddingState, so writes through either
            // name change the same value.
            val paddingEntityState = viewModel.paddingState
            val dataPresenter: PuzzleTextureRepository = controller.pagingPresenter
            // The item count of these paging items sets the pager's page count, so pages appear as
            // categories load.
            val items: LazyPagingItems<PuzzleTypeClassification> =
                dataPresenter.typeFlow.collectAsLazyPagingItems(Dispatchers.IO)


            // Keyed only on the repository, so the handoff repeats only if the repository instance
            // changes. Once this UI leaves composition, pagingItems is null.
            DisposableEffect(key1 = dataPresenter, effect = {

                dataPresenter.pagingItems = items

                onDispose {
                    dataPresenter.pagingItems = null
                }
            })


            // The initial page comes from viewModel.pageIndex, which the category click stores, so
            // reopening restores the last category. pageCount is a lambda and is read each time,
            // not fixed at creation.
            val pagerState = rememberPagerState(
                initialPage = viewModel.pageIndex.intValue,
                pageCount = { items.itemCount },
            )
            // Refresh the current page whenever the network state changes
            DisposableEffect(dataPresenter, pagerState) {
                // currentPage is read when the callback fires, so the refresh targets the page
                // visible at that moment, not the page at registration.
                val networkStateListener = NetworkUtils.NetworkListener {
                    dataPresenter.refreshItem(pagerState.currentPage)
                }
                networkStateListener.register()

                // This plays the role of onDispose: it unregisters the listener so it does not
                // outlive the composition.
                object : DisposableEffectResult {
                    override fun dispose() {
                        networkStateListener.unregister()
                    }
                }
            }

            // Handles taps on single items and ignores fast repeat taps. selectedItem is set
            // before any branch runs so that async loads can later check whether they are still
            // current.
            val localItemClick: (
                item: PuzzleStateBase,
                data: PuzzleTypeClassification,
                index: Int,
            ) -> Unit = { item, data, index ->
                if (!BaseActivity.isFastClick()) {
                    controller.selectedItem = item
                    when (item) {
                        is SolidColorFill -> {

                            // A solid colour clears the preview bitmap and the picked file, so
                            // only the colour shows.
                            viewModel.paddingState.value = item
                            viewModel.overlayFlag.value = false
                            viewModel.backgroundColor.value = item.color
                            viewModel.previewBitmap.value = null
                            viewModel.loadingFlag.value = false
                            viewModel.selectedFile = null
                            scope.launch {
                                data.lazyState.animateScrollToCenterItem(index)
                            }

                        }

                        is ImageItem3 -> {
                            // This handler ignores items whose mode holds 2.
                            if (item.mode.intValue != 2) {
                                scope.launch {
                                    // The load suspends and the user may tap again meanwhile. For
                                    // example, tap A and then B: B becomes selectedItem, so when A
                                    // finishes neither branch below matches and A's result is
                                    // dropped without a toast.
                                    val drawable: Drawable? = item.loadDrawable(controller.context)
                                    // Only apply if the item is still the selected one after loading
                                    if (drawable != null && item == controller.selectedItem) {

                                        paddingEntityState.value = item
                                        viewModel.previewBitmap.value = drawable.toBitmap()
                                        // Only this path sets loadingFlag from the item, using its
                                        // isVip result. Every other path sets the flag to false.
                                        viewModel.loadingFlag.value = item.isVip()
                                        viewModel.selectedFile = null
                                        scope.launch {
                                            data.lazyState.animateScrollToCenterItem(index)
                                        }

                                    } else if (item == controller.selectedItem) {
                                        if (NetworkUtils.isConnected()) {
                                            ToastUtils.show(com.ralbenex.commont.R.string.load_fail)
                                        } else {
                                            ToastUtils.show(com.ralbenex.commont.R.string.not_network)
                                        }
                                    }
                                }
                            }
                        }

                        is DrawableResItem -> {

                            run {
                                // With no host, nothing changes, not even the padding state or the
                                // scroll.
                                val loadingState: LoadDialogState = viewModel.host ?: return@run
                                // The padding is cleared for every icon action, including the
                                // colour pickers, which change the colour only later in their
                                // callbacks.
                                paddingEntityState.value = null
                                when (item.iconRes()) {
                                    R.drawable.ic_puzzle_trant -> {
                                        viewModel.overlayFlag.value = true
                                        viewModel.previewBitmap.value = null
                                        viewModel.loadingFlag.value = false
                                        viewModel.selectedFile = null
                                    }

                                    R.drawable.ic_puzzle_select_color -> {
                                        // The background changes only when the host invokes this
                                        // callback. Until then the padding is already null and the
                                        // old colour stays.
                                        loadingState.onColorSelect.invoke {
                                            viewModel.overlayFlag.value = false
                                            viewModel.backgroundColor.value = it
                                            viewModel.previewBitmap.value = null
                                            viewModel.loadingFlag.value = false
                                            viewModel.selectedFile = null
                                        }
                                    }

                                    R.drawable.ic_puzzle_pick_color -> {
                                        // Callbacks with next set to false leave the state
                                        // untouched. Only a callback with next set to true applies
                                        // the colour.
                                        loadingState.onColorChange.invoke { color, next ->
                                            if (next) {
                                                viewModel.overlayFlag.value = false
                                                viewModel.backgroundColor.value = color
                                                viewModel.previewBitmap.value = null
                                                viewModel.loadingFlag.value = false
                                                viewModel.selectedFile = null
                                            }
                                        }
                                    }

                                    // Resets to a white fill and a white background colour,
                                    // clearing the overlay, preview and file.
                                    R.drawable.ic_puzzle_select_none -> {
                                        viewModel.paddingState.value =
                                            SolidColorFill(Color.White)

                                        viewModel.loadingFlag.value = false
                                        viewModel.previewBitmap.value = null
                                        viewModel.selectedFile = null
                                        viewModel.backgroundColor.value = Color.White
                                        viewModel.overlayFlag.value = false
                                    }
                                }

                                // Runs for every icon, including ones no branch above matches, and
                                // uses the second scroll variant.
                                scope.launch {
                                    data.lazyState.animateScrollToCenterItem2(index)
                                }
                            }

                        }
                    }
                }
            }

            // Handles taps on categories. Type 0 opens the image picker, and any other type
            // switches the pager to that category.
            val localPageClick2: (typeIndex: Int, data: PuzzleTypeClassification) -> Unit = { typeIndex, data ->
                if (!BaseActivity.isFastClick()) {
                    if (data.type == 0) {
                        MediaPicker
                            .imageOnly(AppUtils.getApplication())
                            .single()
                            .withResultListener {
                                // Clearing selectedItem makes any pending item load fail its
                                // selectedItem check, so a late load cannot overwrite the picked
                                // photo.
                                controller.selectedItem = null
                                paddingEntityState.value = null
                                viewModel.selectedFile = it
                                // The picked source is wrapped and decoded with the argument 1024,
                                // and the result becomes the preview.
                                viewModel.previewBitmap.value =
                                    ImageSource.wrap(it.source).decode(
                                        1024
                                    )
                                viewModel.loadingFlag.value = false
                            }
                            .launch()
                    } else {
                        // A negative index is ignored. pageIndex is stored before scrolling so the
                        // pager's initial page matches next time.
                        if (typeIndex >= 0) {
                            scope.launch {
                                viewModel.pageIndex.intValue = typeIndex
                                pagerState.scrollToPage(typeIndex)
                            }
                        }
                    }
                }
            }

            NewBgUI(
                num = navIndex,
                x = controller.isVisible,
                model = viewModel,
                items = items,
                state = controller.listState,
                textureRepository = dataPresenter,
                pagerState = pagerState,
                onUnfoldTypeClick = localItemClick,
                onUiPaintClassificationClick = localPageClick2,
                puzzleState = paddingEntityState.value as PuzzleStateBase?
            )
        }
    }

    override val defaultType: Int
        get() = 22

    /**
     * Holds the most recent item tap. It is cleared by onStart and by a picked photo, and async
     * loads compare against it.
     */
    private var selectedItem: PuzzleStateBase? = null

    /**
     * Built on first access to pagingPresenter and kept afterwards. It runs on the controller's
     * scope with the IO dispatcher added.
     */
    private val pagingPresenterHolder: Lazy<PuzzleTextureRepository> = lazy {
        PuzzleTextureRepository(this.context, scope = scope + Dispatchers.IO)
    }
    private val pagingPresenter: PuzzleTextureRepository
        get() = pagingPresenterHolder.value

    /**
     * Kept in the controller rather than remembered in composition, so the list position outlives
     * recomposition and re-entry.
     */
    private val listStateHolder: Lazy<LazyListState> = lazy {
        LazyListState()
    }
    private val listState: LazyListState
        get() = listStateHolder.value

    /**
     * The remembered scope is cancelled when this UI leaves composition, which also cancels
     * pending item loads and scroll animations launched on it.
     */
    @Composable
    override fun Render(viewModel: PuzzleViewModel, navIndex: Int) {
        val scope: CoroutineScope = rememberCoroutineScope()
        Render(
            viewModel = viewModel,
            scope = scope,
            controller = this,
            navIndex = navIndex
        )
    }

    /**
     * After the base reset, this flips visibility, so two resets in a row restore the original
     * value.
     */
    override fun onReset() {
        super.onReset()
        setVisible(!isVisible)
    }

    /**
     * Shows the panel and clears the selection, so loads still running from an earlier session are
     * discarded.
     */
    override fun onStart() {
        setVisible(true)
        selectedItem = null
    }

    override fun onStop() {

    }

    override suspend fun onPointerInput(scope: AwaitPointerEventScope) {

    }

}
