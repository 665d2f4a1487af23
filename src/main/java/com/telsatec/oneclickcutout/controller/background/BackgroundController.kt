/*
 * Provides the cutout editor's background tool, which sets a solid color, a catalogue image, a
 * picked color or a gallery image behind the subject, and sets how opaque that background is.
 * Lifecycle calls wire the session: onStart attaches scale and reset listeners, draw paints
 * layers, border and touch lines, and onStop detaches the listeners. Touches pass through
 * awaitPointerInput, which lets the border's icons take a gesture first and otherwise forwards
 * events to the session. The Compose panel (render, renderContent, ContentUI) shows the opacity
 * slider, search scaffold and category pager, and sends clicks to onClickBackground, which submits
 * a history request before changing the session's background. Shared mutable state (selectedState,
 * the editor's loading state, the touch-down and content-visible flags) drives both drawing and
 * the sliding panel's visibility.
 */
package com.telsatec.oneclickcutout.controller.background

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastFirstOrNull
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmapOrNull
import com.ralbenex.codeutils.AppContext
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.stickers.background.SearchBar
import com.ralbenex.stickers.background.SearchScaffoldState
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import com.telsatec.oneclickcutout.ui.icon.ImageBorder
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import unnamed.PainterSliderState
import unnamed.AppEnv
import unnamed.AppLog
import unnamed.BackgroundClassification
import unnamed.ControllerSource2
import unnamed.CutoutRenderer
import unnamed.AbstractCutoutTool
import unnamed.DrawablePointerNode
import unnamed.NumericKeyTextLayer
import unnamed.RotateHandle
import unnamed.ToolIconLoader
import unnamed.EventReporter
import unnamed.LocalPanelStyle
import unnamed.CollectPagingItems
import unnamed.PanelStyle
import unnamed.PickerDialogState
import unnamed.SearchExpendLayout
import unnamed.searchScaffold
import unnamed.SliderScope
import unnamed.Watchdog
import unnamed.transformHistory
import unnamed.noPointersPressed
import coil3.request.allowHardware
import coil3.asDrawable
import coil3.request.bitmapConfig
import unnamed.createSliderState
import unnamed.getSharedImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.size.Precision
import coil3.size.Size
import unnamed.LazyListScrollHelper

class BackgroundController(
    host: ControllerSource2,
    editor: CutoutRenderer
) : AbstractCutoutTool(host, editor) {

    /**
     * Last item clicked, set even when it is already the selected background, so it can differ
     * from selectedState; onStart and a gallery pick clear it.
     */
    var selectedItem: BaseMaterial? = null

    var searchState: SearchScaffoldState<BackgroundMaterial>? = null

    /**
     * While true, awaitPointerInput ignores every new gesture and returns at once.
     */
    var inController = false

    /**
     * Supplies category and material paging on an IO-dispatched copy of the tool scope; created on
     * first use.
     */
    val pagingHolder by lazy {
        BackgroundViewModel(context, scope + Dispatchers.IO)
    }

    private val listState by lazy {
        LazyListState()
    }

    /**
     * Slider value captured when a drag starts, compared on drag end to decide whether an opacity
     * history entry is needed.
     */
    var scrollOffset = -1

    val overlayState by lazy {
        // Both slider ranges are 0 to 255, and the start value is the editor's current alpha.
        createSliderState(0f..255f, 0f..255f, editor.getAlphaValue().toFloat(), thumbWidth = 16.dp).apply {
            painter = (
                ContextCompat.getDrawable(
                    context,
                    com.ralbenex.commont.R.drawable.icon_vip_thumb
                )?.toBitmapOrNull()?.asImageBitmap()?.let { BitmapPainter(it) }
            )
            // Records the alpha at drag start. Before the first drag, scrollOffset is -1.
            // A drag begins with the slider's reset (its drag-start notice).
            addResetListener {
                scrollOffset = it.getValue().roundToInt()
            }
            // Example: a drag starting at 128 and ending at 200 submits saveAlphaHistory(128), the
            // value before the drag; a drag that ends where it began submits nothing.
            addDragEndListener { track ->
                val offset = track.getValue().roundToInt()
                if (scrollOffset != offset) {
                    saveAlphaHistory(scrollOffset)
                }
            }
        }
    }

    /**
     * The editor's selected-background state; the picker's highlight and onClickBackground's
     * duplicate check both read it.
     */
    internal val selectedState = editor.backgroundState

    /**
     * Backs isContentVisible and setContentVisible; the sliding panel shows only while it is true.
     */
    private val saveKey = mutableStateOf(true)

    /**
     * Key for SaveableStateProvider in SlidingContent, one per title, so the panel's saved
     * UI state survives it sliding out and back in.
     */
    private val contentVisible = "controller_$title"

    /**
     * Draws the selection border and its icon handles around the subject; the trailing lambda
     * commits the editor's transform history.
     */
    private val borderView by lazy {
        ImageBorder(
            context, editor.transformProxy, editor.density, ::invalidate,
            editor.auxiliaryLines
        ) {
            editor.transformHistory().commit()
        }.apply {
            // The mirror icon flips the subject (the reveal drawable's flip animation).
            items.filterIsInstance<DrawablePointerNode>().forEach { node ->
                node.onNodePointerCallback = { editor.imageDrawProxy.startAnimation() }
            }
        }
    }

    /**
     * The selection predicate compares each search result with selectedState, so highlighting
     * follows whatever onClickBackground or the session stores there.
     */
    internal val pickerState by lazy {
        // The search hits are mapped to materials by toMaterial (through BackgroundBeanMapper).
        BackgroundSearchFactory(this, context, BackgroundBeanMapper(this), pagingHolder.getScope(), { each: BackgroundMaterial ->
            selectedState.value == each
        }, pagingHolder.getDataSource())
    }
    /**
     * Shared with the editor: while true, draw skips the border and, unless a finger is down, the
     * sliding panel hides.
     */
    private var isLoading = editor.loadingState

    /**
     * Read by SlidingContent; a single-finger gesture still within the tap threshold keeps it
     * true.
     */
    private val touchDownState = mutableStateOf(true)

    /**
     * Movement summed over the current gesture, reset on every new touch-down.
     */
    private var moveOffset = Offset.Zero

    /**
     * Compared with a squared distance, so a drift under 5 px still counts as a tap.
     */
    private val touchSlop = 25


    /**
     * Draws the session content for the compare view, passing false as drawContentToCanvas's
     * second argument.
     */
    override fun drawCompare(drawScope: DrawScope) {
        drawScope.drawIntoCanvas {
            val nativeCanvas = it.nativeCanvas
            session.drawContentToCanvas(nativeCanvas, false)
        }
    }
    /**
     * Inverts the panel's visibility each time the tool is prepared; onStart then sets it visible.
     */
    override fun onPrepare() {
        super.onPrepare()
        setContentVisible(!isContentVisible())
    }
    /**
     * Resets loading, selection and border state, and syncs the slider with the session's alpha
     * without firing its change listeners.
     */
    override fun onStart() {
        if (AppEnv.isDebug()) {
            Watchdog.arm(5000L)
        }
        isLoading.value = false
        selectedItem = null
        borderView.enabled = true
        setContentVisible(true)
        overlayState.setValueProgrammatically(session.getAlphaValue().toFloat())

        // Scale changes from the session are pushed back into the slider, keeping both in step.
        session.setOnScaleChangeListener {
            overlayState.setValueProgrammatically(it.toFloat())
        }
        session.setOnResetListener {
            borderView.enabled = true
        }

    }
    /**
     * Order matters: layers first, then the border (skipped while loading), then touch lines on
     * top.
     */
    override fun draw(drawScope: DrawScope) {
        drawScope.drawIntoCanvas {
            val nativeCanvas = it.nativeCanvas
            session.drawLayers(nativeCanvas)
            if (!isLoading.value) borderView.drawBorder(drawScope)
            session.drawTouchLines(nativeCanvas)

        }
    }
    /**
     * Undoes the listeners attached in onStart and clears the session margins.
     */
    override fun onStop() {
        session.setMargins(0f, true)
        session.setOnScaleChangeListener(null)
        session.setOnResetListener(null)
    }

    /**
     * Handles one gesture per call: ignores consumed or blocked downs, lets border icons take the
     * gesture, otherwise forwards every event to the session until all pointers lift.
     */
    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        val scope = this
        val down = awaitFirstDown(pass = PointerEventPass.Initial)
        if (down.isConsumed || inController) {
            traceLog {
                AppLog.v(
                    "Touch event consumed or in controller: ${down.position}, isConsumed: ${down.isConsumed}",
                    down,
                    inController
                )
            }
            return
        }
        traceLog {
            AppLog.e(
                "Touch event detected at position: ${down.position}, isConsumed: ${down.isConsumed}",
                down
            )
        }
        setTouchDown(true)
        moveOffset = Offset.Zero
        val border = borderView
        // A drag handle (RotateHandle) hides the border and the sliding panel for the whole drag. isLoading goes
        // true and touch-down goes false, and both are restored once the icon gesture ends.
        val iconHandled = with(border) { dispatchPointerUp(down) { icon ->
            traceLog {
                AppLog.e("Touched icon: $icon at position: ${down.position}")
            }
            if (icon is RotateHandle) {
                setTouchDown(false)
                session.setTouching(true)
                isLoading.value = true
            }
        } }
        if (iconHandled) {
            traceLog {
                AppLog.e("Icon touch handled, exiting touch processing.")
            }
            setTouchDown(false)
            session.setTouching(false)
            border.invalidate()
            isLoading.value = false
            return
        }
        // With the border disabled, one further Initial-pass event is awaited and not forwarded to
        // the session before tracking begins.
        if (!borderView.enabled) {
            awaitPointerEvent(PointerEventPass.Initial)
        }
        // Auxiliary lines stay active for the whole drag and are switched off once the last
        // pointer lifts.
        val lineManager = session.auxiliaryLines
        lineManager.setActive(true)
        var firstChange: PointerInputChange? = down
        // 手指移动距离未超过阈值且始终单指时视为点击
        var isTap = true
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            if (firstChange == null) {
                firstChange = event.changes.first()
            }
            if (isTap) {
                // Example: a total drift of (3, 3) gives 18, still under 25, so it stays a tap;
                // (4, 3) gives 25 and ends the tap. A second finger ends it at once.
                if (event.changes.size == 1) {
                    moveOffset += event.changes.first().positionChange()
                    isTap = moveOffset.getDistanceSquared() < touchSlop
                    setTouchDown(isTap)
                } else {
                    setTouchDown(false)
                    isTap = false
                }
            }
            session.handlePointerEvent(event)
            // The gesture ends when no pointer is pressed: the touch handler is reset and the view
            // is redrawn.
            if (noPointersPressed(scope)) {
                lineManager.setActive(false)
                session.touchHandler.reset()
                val first = firstChange
                // A tap that starts inside the subject's transform bounds and lifts within 200 ms
                // toggles the border on or off.
                if (first != null && isTap &&
                    session.transformProxy.containsPoint(first.position.x, first.position.y)
                ) {
                    val change = event.changes.fastFirstOrNull { it.id == first.id }
                    if (change != null && change.uptimeMillis - first.uptimeMillis < 200L) {
                        borderView.enabled = !borderView.enabled
                    }
                }
                invalidate()
                return
            }
        }
    }

    // 输出日志期间临时设置日志的调用位置信息，输出后恢复原值
    private inline fun traceLog(block: () -> Unit) {
        val depth = AppLog.settings.depth
        val offset = AppLog.settings.offset
        if (AppLog.settings.isEnabled) {
            val previousDepth: Int
            val previousOffset: Int
            synchronized(AppLog.settings) {
                previousDepth = AppLog.settings.depth
                previousOffset = AppLog.settings.offset
            }
            AppLog.settings.depth = depth
            AppLog.settings.offset = offset
            try {
                block()
            } finally {
                synchronized(AppLog.settings) {
                    if (AppLog.settings.depth == depth && AppLog.settings.offset == offset) {
                        AppLog.settings.depth = previousDepth
                        AppLog.settings.offset = previousOffset
                    }
                }
            }
        }
    }

    /**
     * Copies the bean's ids, image keys, view count and lock flag into a material bound to the
     * paging holder's data source, keeping the bean itself too.
     */
    internal fun toMaterial(bean: BackgroundBean): BackgroundMaterial {
        return BackgroundMaterial(bean.id, bean.small, bean.big, bean.viewNum, bean.isLock,
            pagingHolder.getDataSource(), bean)
    }

    /**
     * Dispatches a click by material type: colors apply at once, images load asynchronously, and
     * buttons open a color picker. Fast repeat clicks and re-clicking the selected item do
     * nothing.
     */
    fun onClickBackground(
        scope: CoroutineScope,
        item: BaseMaterial,
        callbacks: PickerDialogState?,
    ) {
        if (BaseActivity.isFastClick()) {
            return
        }
        selectedItem = item
        if (selectedState.value == item) return

        // A color is applied synchronously; history is submitted before setBackgroundColor so the
        // earlier background can be restored.
        if (item is ColorMaterial) {
            selectedState.value = item
            saveBackgroundHistory()
            session.setBackgroundColor(item.color, item)
            return
        }
        if (item is ImageMaterial) {
            // A material whose load state is not 2 (loading) is loaded in scope; LoadBackgroundAction
            // applies it only if it is still the selected item when the load ends.
            if (item.loadState.intValue != 2) {
                traceLog {
                    AppLog.e(
                        "onClickBackground: $item, cacheState=${item.loadState.intValue}, big=${item.fallbackKey}, small=${item.primaryKey}"
                    )
                }
                scope.launch {
                    LoadBackgroundAction(item, this@BackgroundController).run()
                }
                return
            }
            return

        }
        // Any other type returns here; a button clears the selection even when no dialog callbacks
        // are available.
        if (item !is BackgroundButton) return
        selectedState.value = null
        if (callbacks == null) return
        // The picker with a confirm flag applies its color only when confirmed; the palette
        // applies every color it returns.
        if (item.iconRes == com.telsatec.oneclickcutout.R.drawable.ic_one_color_picker) {
            EventReporter.reportColorPicker()
            callbacks.pickColorWithFlag.invoke { color: Color, confirmed: Boolean ->
                if (confirmed) {
                    saveBackgroundHistory()
                    session.setBackgroundColor(color, CustomColorMaterial(color))
                }
            }
        } else if (item.iconRes == com.telsatec.oneclickcutout.R.drawable.ic_one_palette) {
            EventReporter.reportPalette()
            callbacks.pickColor.invoke { color: Color ->
                saveBackgroundHistory()
                session.setBackgroundColor(color, CustomColorMaterial(color))
            }
        }


    }

    /**
     * A null URI, such as a cancelled pick, is ignored; loading runs in scope.
     */
    fun loadImageBackground(scope: CoroutineScope, uri: Uri?) {
        if (uri == null) return
        scope.launch {
            // Asks Coil for the original size with inexact precision, ARGB_8888 and no hardware
            // bitmap.
            val data = ImageRequest.Builder(context).data(uri).size(
                Size.ORIGINAL).precision(Precision.INEXACT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .let {
                    it.allowHardware(false)
                }.build()
            // Only a successful result changes anything; a failed load leaves the background as it
            // was.
            getSharedImageLoader(context).execute(data).takeIf {
                it is SuccessResult
            }?.let {
                val each = it as SuccessResult
                saveBackgroundHistory()
                // A gallery image is not a catalogue material, so the selection is cleared after
                // it is applied.
                session.setBackgroundDrawable(each.image.asDrawable(AppContext.get().resources), UriImageMaterial(uri))
                selectedState.value = null
            }
        }
    }



    @Composable
    override fun render(
        viewModel: OneClickCutoutViewModel,
        holder: SaveableStateHolder, layoutMode: Int
    ) {
        // Renders the sliding panel under the default panel style.
        CompositionLocalProvider(LocalPanelStyle provides PanelStyle.Default) {
            SlidingContent(layoutMode, viewModel, holder)
        }

    }

    /**
     * Builds the panel: a search scaffold whose header holds the opacity slider and whose body
     * holds the category pager, with a divider at the bottom.
     */
    @Composable
    override fun renderContent(
        viewModel: OneClickCutoutViewModel,
        layoutMode: Int
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            val density = LocalDensity.current
            // Keyed on the controller, so one SearchScaffoldState is kept in searchState and
            // reused, with only its density updated on recomposition.
            val state = remember(this@BackgroundController) {
                searchState?.apply {
                    this.updateDensity(density)
                } ?: SearchScaffoldState<BackgroundMaterial>(density, pickerState).also {
                    searchState = it
                }
            }

            val scope = rememberCoroutineScope()
            // Keeps session alpha in step with the slider while this content is composed.
            ObserverAlpha(overlayState)
            searchScaffold(
                Modifier,
                state,
                {
                    // Routes search-result clicks through onClickBackground; ContentDisposeEffect
                    // supplies the cleanup.
                    DisposableEffect(this@BackgroundController) {
                        pickerState.setOnItemClick { e ->
                            onClickBackground(scope, e, viewModel.dsObj)
                        }
                        ContentDisposeEffect(this@BackgroundController)
                    }
                    // Expanded, the bar fills the screen; collapsed, it is 400 dp tall, pads for
                    // the keyboard and treats 200 dp of bottom inset as already consumed.
                    AdaptiveSearchExpendLayout(Modifier, layoutMode, state) { expanded ->
                        SearchBar(
                            Modifier.then(
                                if (expanded) {
                                    Modifier.fillMaxSize()
                                } else {
                                    Modifier.consumeWindowInsets(PaddingValues(bottom = 200.dp))
                                        .imePadding()
                                        .height(400.dp)
                                }
                            ),
                            state
                        ) {
                            Column {
                                AlphaSlider(
                                    Modifier.then(
                                        if (expanded) {
                                            Modifier.fillMaxWidth()
                                        } else {
                                            Modifier.fillMaxWidth().background(Color(0xE6FFFFFF))
                                        }
                                    ),
                                    overlayState
                                )
                                if (expanded) {
                                    HorizontalDivider(color = Color(0x24000000))
                                }
                            }
                        }
                    }

                },
                {
                    // The callback opens the search and is triggered by the type 6 category in
                    // onClickClassification.
                    ContentUI(viewModel, layoutMode) {
                        scope.launch {
                            AwaitSearchState(state).run()
                        }
                    }
                },
            )

            HorizontalDivider(color = Color(0x1A000000))
        }
    }
    /**
     * Layout mode 1 always renders the expanded variant directly; other modes wrap the collapsed
     * variant in SearchExpendLayout.
     */
    @Composable
    fun AdaptiveSearchExpendLayout(
        modifier: Modifier = Modifier, layoutMode: Int,
        state: SearchScaffoldState<*>, function: @Composable (Boolean) -> Unit
    ) {
        if (layoutMode == 1) {
            function(true)
            return
        }

        SearchExpendLayout(modifier, state) {
            function(false)
        }
    }

    @Composable
    fun ContentUI(
        viewModel: OneClickCutoutViewModel, layoutMode: Int,
        function: () -> Unit
    ) {
        // Collects category paging on IO; the pager starts on page 2 and its page count tracks the
        // loaded category count.
        val items = pagingHolder.categoryItems
        items.CollectPagingItems(Dispatchers.IO)

        val state = rememberPagerState(2) {
            pagingHolder.categoryItems.itemCount
        }


        // While composed, a network listener reloads the current page's category; it is
        // unregistered on dispose.
        DisposableEffect(pagingHolder, state) {
            val observer = NetworkUtils.NetworkListener {
                pagingHolder.refreshCategory(state.currentPage)
            }.apply { this.register() }
            onDispose {
                observer.unregister()
            }

        }
        val scope = rememberCoroutineScope()

        run {
            BackgroundUI(
                mode = layoutMode,
                bar = overlayState,
                categoryItems = pagingHolder.categoryItems,
                horizontalState = listState,
                pagerState = state,
                createMaterialsPaging = pagingHolder::getMaterialItemsFor,
                onItemSelect = { item: BaseMaterial ->
                    onClickBackground(scope, item, viewModel.dsObj)
                },
                // A category not loaded yet is reported as null and changes nothing.
                onCategorySelect = { index: Int, classification: BackgroundClassification? ->
                    classification?.let { onClickClassification(function, it, scope, viewModel, state, index) }
                },
                selectMaterial = selectedState.value
            )
        }

    }

    private fun isContentVisible() = saveKey.value

    private fun setContentVisible(visible: Boolean) {
        saveKey.value = visible
    }

    fun isTouchDown() = touchDownState.value

    fun setTouchDown(touchDown: Boolean) {
        touchDownState.value = touchDown
    }

    /**
     * Registers a listener that rounds each slider value to an int alpha, e.g. 127.6 to 128, and
     * applies it to the session image.
     */
    @Composable
    fun ObserverAlpha(
        overlayState: PainterSliderState
    ) {
        DisposableEffect(overlayState) {
            // 订阅 overlayState 的 Alpha 变化事件，同步更新背景的不透明度
            val listener: (SliderScope, Float, Boolean) -> Unit = { _, f1, _ ->
                session.setImageAlpha(f1.roundToInt())
            }
            overlayState.addOnValueChangedListener(listener)
            ObserverAlphaDisposeEffect(overlayState, listener)
        }

    }

    /**
     * Submits a request to the session with the given alpha as its text key.
     */
    fun saveAlphaHistory(alpha: Int) {
        session.submitRequest(NumericKeyTextLayer(alpha.toString()))
    }

    @Composable
    private fun SlidingContent(
        layoutMode: Int, viewModel: OneClickCutoutViewModel,
        holder: SaveableStateHolder
    ) {
        // Layout mode 1 is always shown. Otherwise the panel needs content visibility and, unless
        // a finger is down, no loading; so it hides during a rotate-handle drag, which sets
        // loading and clears touch-down.
        val isExpend by remember(layoutMode) {
            if (layoutMode == 1) {
                mutableStateOf(true)
            } else {
                derivedStateOf {
                    if (isTouchDown()) {
                        isContentVisible()
                    } else {
                        isContentVisible() && !isLoading.value
                    }
                }
            }
        }
        AnimatedVisibility(
            visible = isExpend,
            modifier = Modifier,
            enter = slideIn {
                // Slides by the panel height plus searchOffset; e.g. an anchor offset of 120.4
                // gives 120 less travel.
                IntOffset(0, it.height + searchOffset())
            },
            exit = slideOut {
                IntOffset(0, it.height + searchOffset())
            }
        ) {
            // The holder keeps the panel's saved UI state under contentVisible while it is slid
            // out.
            holder.SaveableStateProvider(key = contentVisible) {
                renderContent(viewModel, layoutMode)
            }
        }
    }

    /**
     * Called before each background change so the session can record the prior state.
     */
    internal fun saveBackgroundHistory() {
        val messageState = ToolIconLoader.create(session)
        session.submitRequest(messageState)
    }

    /**
     * Returns the negated, rounded search anchor offset, or 0 when there is no search state or the
     * offset is NaN.
     */
    fun searchOffset(): Int {
        val state = searchState ?: return 0
        val offset = state.anchorState().offset
        if (offset.isNaN()) return 0
        return -offset.roundToInt()
    }

    /**
     * Handles a category tap: type 6 opens the search, type 0 opens the gallery picker, and any
     * other type with a non-negative index moves the pager and the tab row.
     */
    private fun onClickClassification(
        function: () -> Unit,
        it: BackgroundClassification,
        scope: CoroutineScope,
        viewModel: OneClickCutoutViewModel,
        state: PagerState,
        index: Int
    ) {
        if (BaseActivity.isFastClick()) {
            return
        }
        traceLog {
            AppLog.e(
                "onClickClassification: index=$index, classification=$it , type=${it.type} , name=${it.label}"
            )
        }
        if (it.type == 6) {
            function()
            return
        }

        if (it.type == 0) {
            EventReporter.reportGallery()
            selectedItem = null
            // The gallery entry centers item 0 of the row and clears the last clicked item before
            // the picker opens.
            scope.launch { LazyListScrollHelper.scrollToItemCentered(listState, 0) }
            viewModel.dsObj?.pickImage?.invoke { uri: Uri? ->
                loadImageBackground(scope, uri)
            }
        } else if (index >= 0) {
            scope.launch {
                state.animateScrollToPage(index)
            }
            // The row is centered at index + 1 while the pager goes to index, so row positions run
            // one ahead of pager pages.
            scope.launch { LazyListScrollHelper.scrollToItemCentered(listState, index + 1) }
        }
    }

}
