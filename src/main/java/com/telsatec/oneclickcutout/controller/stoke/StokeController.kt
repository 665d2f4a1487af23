/*
 * Draws a configurable stroke (outline) effect around the cut-out subject and writes the result
 * into the cutout session. onStart registers this tool as the history runner, hooks up the
 * sliders, creates the border overlay and launches detectOutline. detectOutline loads a bitmap
 * from the current history record or the source image, then on the main thread releases the old
 * renderer, applies the saved or default settings and calls loadBitmap. loadBitmap builds a
 * StokeRenderer whose results are collected into a StokeLayer that draw paints. Slider, color,
 * effect and invert changes are pushed into the renderer. applyCutout bakes the layer into the
 * session's outline; the history hooks call it before each history action and run detectOutline
 * again afterwards.
 */
package com.telsatec.oneclickcutout.controller.stoke

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import androidx.annotation.MainThread
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import com.ralbenex.imagehelper.ImageHelperKit
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.background.BackgroundButton
import com.telsatec.oneclickcutout.controller.background.BaseMaterial
import com.telsatec.oneclickcutout.controller.background.ColorMaterial
import com.telsatec.oneclickcutout.controller.background.CustomColorMaterial
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min
import kotlin.time.TimeSource
import unnamed.AbstractCutoutTool
import unnamed.PointerDragHandle
import unnamed.CanvasPool
import unnamed.PickerDialogState
import unnamed.ControllerSource2
import unnamed.CutoutRenderer
import unnamed.MaskApplier
import unnamed.ImageWrapper
import unnamed.Invalidatable
import unnamed.Logger
import unnamed.PainterSliderState
import unnamed.SliderScope
import unnamed.StokeLayer
import unnamed.StrokePathEffectItem
import unnamed.MaskTransitionLayer
import unnamed.StokeRenderer
import unnamed.StokeState
import unnamed.StokeToolPanel
import unnamed.RotateHandle
import unnamed.defaultStokePathEffects
import unnamed.createSliderState
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.unit.roundToIntRect

class StokeController(host: ControllerSource2, editor: CutoutRenderer) : AbstractCutoutTool(host, editor),
    MaskApplier.ContentRunner {
    /**
     * createToolItems adds two BackgroundButtons first, so index 2 is the first preset
     * ColorMaterial; findDefaultItem yields null when the color array is empty.
     */
    private val defaultMaterialIndex = 2

    /**
     * Created by loadBitmap and closed and nulled by release; while it is null, size, strength,
     * color and invert updates are dropped.
     */
    private var renderer: StokeRenderer? = null
    private var border: StokeImageBorder? = null

    /**
     * Collects the renderer's results into the layer; release cancels it.
     */
    private var renderJob: Job? = null

    /**
     * Started in onStart and cancelled in onStop.
     */
    private var detectJob: Job? = null

    /**
     * Set only when hideBorderOnDrag actually turned off an enabled border, so
     * restoreBorderAfterDrag re-enables only a border that a slider drag hid.
     */
    private var isDragging: Boolean = false

    private var colorPickers: PickerDialogState? = null

    /**
     * Counts pushSession calls not yet matched by popSession; popSession removes a history entry
     * only while this is positive.
     */
    private var sessionDepth: Int = 0

    /**
     * StokeState object that currentState reuses between calls and that saveState fills; it comes
     * from applyState and is cleared by release, popSession and rejected saves.
     */
    private var cachedState: StokeState? = null

    /**
     * Assigned only after the first renderer result arrives; draw falls back to the plain image
     * proxy while it is null.
     */
    private var layer: StokeLayer? = null

    val materials: List<BaseMaterial> by lazy { createToolItems() }

    val pathEffects: List<StrokePathEffectItem> by lazy { colorItems() }
    private val expandedState = mutableStateOf(true)

    private val selectedEffectState = mutableStateOf<StrokePathEffectItem?>(null)
    private val selectedMaterial = mutableStateOf(findDefaultItem())
    /**
     * Starts at 20, the same value applyState(null) restores; applySize maps slider values onto
     * absoluteSizeRange.
     */
    private val sizeSlider: PainterSliderState =
        createSliderState(0f..100f, 1f..100f, 20f)
            .apply { setValueProgrammatically(20f) }
            .also { bindSlider(it) }
    /**
     * Starts at 25, matching the default restored by applyState(null).
     */
    private var strengthSlider: PainterSliderState =
        createSliderState(0f..200f, 0f..100f, 50f)
            .apply { setValueProgrammatically(25f) }
            .also { bindSlider(it) }
    private val invertedState = mutableStateOf(false)
    val listState: LazyListState by lazy { LazyListState() }

    /**
     * During a drag only the renderer size changes; the final value also goes through
     * runKeepingOffset, so the resetSession refit does not move the content on screen.
     */
    private val sizeListener: (scope: SliderScope, value: Float, finished: Boolean) -> Unit =
        { _, value, finished ->
            if (finished) {
                runKeepingOffset { applySize(value) }
            } else {
                applySize(value)
            }
            invalidate()
        }
    /**
     * Same pattern as sizeListener, for stroke strength.
     */
    private val strengthListener: (scope: SliderScope, value: Float, finished: Boolean) -> Unit =
        { _, value, finished ->
            if (finished) {
                runKeepingOffset { renderer?.updateStrength(value) }
            } else {
                renderer?.updateStrength(value)
            }
            invalidate()
        }
    /**
     * Region captured by pushSession or restored from a history record; while it is empty,
     * calculationBoundingRect defers to the base class. runOnce clears it.
     */
    private var strokeBounds: RectF = RectF()
    /**
     * Holds the editor's own loadingState object, so the border also stays hidden while that state
     * is true, and writes made here are seen by the editor.
     */
    private var borderHidden: MutableState<Boolean> = editor.loadingState

    /**
     * Bakes the stroke layer into the session outline; it does nothing without a layer and only
     * refits the session when the layer has no stroke. The layer is drawn into a cached ARGB
     * bitmap of the layer's size, clipped to the current transform rect. The canvas save and
     * restore sit in try/finally, so the clip does not stay on the pooled canvas if drawTo throws.
     */
    @MainThread
    private fun applyCutout() {
        val bitmapLayer = layer ?: return
        Logger.log("apply")

        if (!bitmapLayer.hasStroke()) {
            resetSession()
            return
        }

        val width = bitmapLayer.width
        val height = bitmapLayer.height

        val bitmap = session.getCachedBitmap(width, height, Bitmap.Config.ARGB_8888)

        val viewport = RectF(session.getContentRect().toAndroidRect())

        if (viewport.isEmpty) {
            viewport.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        }

        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(bitmap)

        val directlyBounds = session.transformProxy.getCurrentRect().toAndroidRect()
        val count = canvas.save()
        canvas.clipRect(directlyBounds)
        try {
            bitmapLayer.drawTo(canvas)
        } finally {
            canvas.restoreToCount(count)
        }

        CanvasPool.recycleCanvas(canvas)

        // The drawn bitmap goes to ImageHelperKit.dilate with radius 1 before the outline record
        // reads it.
        ImageHelperKit.INSTANCE.dilate(bitmap, 1)

        // An identity matrix is passed, so the outline record applies no further transform to the
        // bitmap's pixels; applyClip then runs on the same session.
        session.outlineRecord.drawOutline(session, bitmap, Matrix())
        session.outlineRecord.applyClip(session)
    }

    private fun colorItems(): List<StrokePathEffectItem> =
        defaultStokePathEffects()

    /**
     * Null when the session pipeline is not a MaskApplier; every history call uses a safe call, so
     * the tool still works without history.
     */
    private fun stokeHistory(): MaskApplier? = session.pipeline as? MaskApplier

    private fun hideBorderOnDrag(scope: SliderScope) {
        val current = border
        if (current != null && current.enabled) {
            current.enabled = false
            isDragging = true
            invalidate()
        }
    }

    private fun restoreBorderAfterDrag(scope: SliderScope) {
        if (isDragging) {
            val current = border
            if (current != null) {
                current.enabled = true
                isDragging = false
                invalidate()
            }
        }
    }

    /**
     * The pickers are held only while the composition effect is alive; onItemClick ignores the
     * picker buttons while this is null.
     */
    private fun registerDisposable(
        model: OneClickCutoutViewModel,
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        colorPickers = model.dsObj
        return scope.onDispose {
            colorPickers = null
        }
    }

    private fun getVisibleRect(): IntRect {
        return session.transformProxy.getCurrentRect()
    }

    /**
     * Passed to StokeRenderer as its combine function; each output is a Pair of the latest values
     * from both flows.
     */
    private fun combineFlows(
        flow1: Flow<Any?>,
        flow2: Flow<Any?>,
    ): Flow<Any?> {
        return flow1.combine(flow2) { first, second ->
            first to second
        }
    }

    private fun isExpanded(): Boolean = expandedState.value

    /**
     * Linear map from slider range to absolute size. Example: image 1000x800 gives range 2..40, so
     * slider 20 on 0..100 maps to 2 + 20/100 * 38 = 9.6. A zero upper bound means the image has no
     * size yet, so nothing is sent.
     */
    private fun applySize(value: Float) {
        val rangeStart = sizeSlider.valueRange.start
        val rangeEnd = sizeSlider.valueRange.endInclusive
        val sizeRange = absoluteSizeRange()
        val targetStart = sizeRange.start
        val targetEnd = sizeRange.endInclusive
        if (targetEnd == 0f) {
            return
        }

        val mappedValue =
            targetStart + (value - rangeStart) / (rangeEnd - rangeStart) * (targetEnd - targetStart)
        renderer?.updateSize(mappedValue)
    }

    /**
     * Passed to StokeLayer as a function reference, so the layer reads the proxy's current
     * baseAlpha every time it calls it.
     */
    private fun sourceIndex(): Int = session.imageDrawProxy.baseAlpha

    private fun setExpanded(value: Boolean) {
        expandedState.value = value
    }

    /**
     * Order matters: the two buttons come first (defaultMaterialIndex depends on it), then one
     * ColorMaterial per preset entry. Entries that do not resolve to a color read as 0. The typed
     * array is recycled after reading.
     */
    private fun createToolItems(): List<BaseMaterial> {
        return buildList {
            add(BackgroundButton(R.drawable.ic_one_color_picker))
            add(BackgroundButton(R.drawable.ic_one_palette))
            val presetColors =
                context.resources.obtainTypedArray(R.array.one_click_color_array)
            for (index in 0 until presetColors.length()) {
                add(ColorMaterial(Color(presetColors.getColor(index, 0))))
            }
            presetColors.recycle()
        }
    }

    // Slides the panel in and out by its own height.
    private fun slideOffset(it: IntSize): IntOffset = IntOffset(0, it.height)

    /**
     * Callback from the border's pointer-down handling: it marks the session as touched and hides
     * the border during a rotate-handle gesture. awaitPointerInput clears both once that gesture
     * ends.
     */
    private fun markInteracted(it: PointerDragHandle) {
        session.setTouching(true)
        if (it is RotateHandle) {
            borderHidden.value = true
        }
    }

    private fun centerOffset(): IntOffset =
        session.transformProxy.getCurrentRect().center

    /**
     * Grows the stroke bounds by the stroke's reach. Example: bounds (100,100,300,300) that are
     * unchanged by mapRect, with texture width 8 and padding 2, give inset -10 and return
     * (90,90,310,310). Without a layer, a stroke, or any drawn stroke, the raw bounds are rounded
     * and returned.
     */
    override fun calculationBoundingRect(): IntRect {
        if (strokeBounds.isEmpty) {
            return super.calculationBoundingRect()
        }
        val currentLayer = layer ?: return strokeBounds.toComposeRect().roundToIntRect()
        val stroke = currentLayer.stroke() ?: return strokeBounds.toComposeRect().roundToIntRect()
        if (!currentLayer.hasStroke()) {
            return strokeBounds.toComposeRect().roundToIntRect()
        }

        val strokeWidth = stroke.texture().width.toFloat()
        val expandedRect = RectF(strokeBounds).apply {
            currentLayer.mapRect(this)
            val inset = -(strokeWidth + stroke.padding())
            inset(inset, inset)
        }
        return expandedRect.toComposeRect().roundToIntRect()
    }

    /**
     * Each prepare toggles the panel's expanded state, which renderContent uses for visibility.
     */
    override fun onPrepare() {
        super.onPrepare()
        setExpanded(!isExpanded())
    }

    /**
     * Applies a saved stroke record to the controller state, or restores the defaults when there is
     * none.
     */
    @MainThread
    fun applyState(state: MaskTransitionLayer?) {
        val cacheData: StokeState? = state?.shape
        if (cacheData != null) {
            selectedMaterial.value = ColorMaterial(cacheData.color)
            invertedState.value = cacheData.inverted
            // The size is stored as an absolute brush size and converted back to a slider
            // position.
            sizeSlider.setValueProgrammatically(toSliderValue(cacheData.size))
            strengthSlider.setValueProgrammatically(cacheData.strength)
            // 从缓存数据中获取效果编号，并找到对应的效果对象
            val sourceIndex = pathEffects
                .firstOrNull { it.pathEffect == cacheData.effectId }
            // An effect id with no matching entry yields null, which clears the effect selection.
            selectedColorSet(sourceIndex)
            // strokeBounds is restored only in this branch; the default branch leaves it as it is,
            // and runOnce clears it separately.
            strokeBounds = state.bounds.toAndroidRectF()
            cachedState = cacheData
        } else {
            // 如果没有保存的状态，使用默认设置
            selectedMaterial.value = findDefaultItem()
            invertedState.value = false
            sizeSlider.setValueProgrammatically(20f)
            strengthSlider.setValueProgrammatically(25f)
            selectedColorSet(null)
            cachedState = null
        }
    }

    fun selectedColorSet(selectedColor: StrokePathEffectItem?) {
        selectedEffectState.value = selectedColor
    }

    /**
     * Collects [flow] into [collector]; [onStateUpdated] runs once, after the first value or when
     * collection ends.
     */
    suspend fun <T> collectFlow(
        flow: Flow<T>,
        onStateUpdated: () -> Unit,
        collector: FlowCollector<T>,
    ) {
        // pending makes onStateUpdated run exactly once: before the first value is emitted, or in
        // finally when collection completes, fails or is cancelled without any value. A waiter on
        // it is therefore not left suspended.
        var pending: (() -> Unit)? = onStateUpdated
        try {
            flow.collect { value ->
                pending?.invoke()
                pending = null
                collector.emit(value)
            }
        } finally {
            pending?.invoke()
            pending = null
        }
    }

    /** Runs [block] and then shifts the viewport so that its offset stays where it was. */
    inline fun <T> runKeepingOffset(block: () -> T): T {
        val baseX = session.transformProxy.translationX
        val baseY = session.transformProxy.translationY
        val result = block()
        resetSession()
        // resetSession refits the frame to the bounds and may move it. Translating back by the difference keeps the content
        // where it was on screen.
        val deltaX = baseX - session.transformProxy.translationX
        // Example: baseX 50 and translationX 30 after the reset give deltaX 20, which goes to
        // translateBy; a zero delta on both axes skips the call.
        val deltaY = baseY - session.transformProxy.translationY

        if (deltaX != 0f || deltaY != 0f) {
            session.transformProxy.translateBy(deltaX, deltaY)
        }

        return result
    }

    /**
     * With an existing renderer only the bitmap is replaced. Otherwise a renderer running on
     * Dispatchers.Default and a layer are built. The layer reads the visible rect, center and
     * baseAlpha through function references each time it needs them. -1 sets "no effect" when none
     * is selected. Must run on the main thread, as detectOutline does.
     */
    suspend fun loadBitmap(bitmap: Bitmap): StokeRenderer {
        renderer?.let { existing ->
            existing.updateBitmap(bitmap)
            return existing
        }

        val wrapper = StokeRenderer(
            context = Dispatchers.Default,
            combine = ::combineFlows,
        )
        val stokeLayer = StokeLayer(
            ImageWrapper.fromBitmap(bitmap),
            session.imageDrawProxy::reversed,
            ::getVisibleRect,
            ::centerOffset,
            ::sourceIndex,
        )

        stokeLayer.setEffectId(selectedColor()?.pathEffect ?: -1)

        val firstFrameReady = CompletableDeferred<Unit>()
        // Collection is launched before the inputs below are pushed; each result updates the layer
        // and requests a redraw.
        renderJob = session.scope.launch {
            collectFlow(
                flow = wrapper.results(),
                onStateUpdated = {
                    if (firstFrameReady.isActive) {
                        // The isActive check keeps a second completion attempt from doing
                        // anything.
                        firstFrameReady.complete(Unit)
                    }
                },
            ) { state ->
                stokeLayer.applyResult(state)
                invalidate()
            }
        }

        // Stored before the inputs are pushed so applySize and setSessionColor, which go through
        // the field, reach this renderer.
        renderer = wrapper

        wrapper.updateBitmap(bitmap)
        applySize(sizeSlider.getValue())
        wrapper.updateStrength(strengthSlider.getValue())
        wrapper.updateInverted(invertedState.value)
        selectedMaterial.value?.let {
            setSessionColor(it.color)
        }
        // Suspends until the first result or the end of collection. The layer is published only if
        // release has not closed the renderer in the meantime.
        firstFrameReady.await()
        if (!wrapper.isClosed) {
            layer = stokeLayer
        }

        return wrapper
    }

    override suspend fun onNullSave() {
        super.onNullSave()
        // After the base save step the outline is detected again from the current history record.
        detectOutline()
    }

    /** Creates the border overlay drawn around the image. */
    fun createImageBorder() {
        // The same frame, density, redraw and transform listener the background tool's border takes.
        border = StokeImageBorder(
            context,
            session.transformProxy,
            session.density,
            Invalidatable(::invalidate),
            session.auxiliaryLines,
        )
    }

    /**
     * Fills the cached or a new [StokeState] from the current stroke renderer.
     *
     * Returns `null` if the current state is not valid and should not be cached.
     */
    fun currentState(): StokeState? {
        // Reuses the cached object or a new one; when saveState rejects it, the cache is dropped
        // and null is returned, and pushSession pushes that null as well.
        val sessionData = cachedState ?: StokeState()

        return if (saveState(sessionData)) {
            cachedState = sessionData
            sessionData
        } else {
            cachedState = null
            null
        }
    }

    /**
     * Only a matched push removes the latest history entry and the cached state; resetSession runs
     * in every case.
     */
    fun popSession() {
        if (sessionDepth > 0) {
            sessionDepth--
            stokeHistory()?.removeLatest()
            cachedState = null
        }
        resetSession()
    }

    override fun onRelease() {
        super.onRelease()
        // Bakes the current stroke into the session after the base release handling.
        applyCutout()
    }

    fun pushSession() {
        sessionDepth += 1
        // The bounding rect is captured before resetSession refits the session.
        strokeBounds = RectF(session.getBoundingRect().toAndroidRect())
        resetSession()
        stokeHistory()?.let { history ->
            scope.launch {
                // Runs later in scope, so currentState() reads the settings as they are when this
                // coroutine runs, not at this call.
                history.push(currentState())
            }
        }
        invalidate()
    }

    /**
     * Initializes the controller when it starts editing an image.
     *
     * Registers the history interceptor and slider listeners, creates the border and starts the
     * outline detection.
     */
    override fun onStart() {
        // Registering as runner routes history actions through runInvoke, runResume and runOnce;
        // the listeners are paired with the removals in onStop.
        sessionDepth = 0
        setExpanded(true)
        stokeHistory()?.setRunner(this)
        createImageBorder()
        sizeSlider.addOnValueChangedListener(sizeListener)
        strengthSlider.addOnValueChangedListener(strengthListener)
        logPreservingSettings {
            Logger.log("StokeController", "onStart", session.transformProxy.matrix)
        }

        detectJob = session.scope.launch(Dispatchers.Default) {
            detectOutline()
        }
    }

    /**
     * Draws the stroke layer, or the plain image while no layer exists, through the mask clip with
     * the current matrix. The border follows unless it is hidden, and touch lines are drawn last,
     * on top.
     */
    override fun draw(scope: DrawScope) {
        val canvas = scope.drawContext.canvas
        val cutoutEditor = session
        val target: ImageWrapper = layer ?: cutoutEditor.imageDrawProxy
        cutoutEditor.maskProxy.drawWithClip(
            canvas.nativeCanvas,
            cutoutEditor.contentBounds,
            target,
            cutoutEditor.transformProxy.matrix,
            cutoutEditor.paint,
        )
        if (!borderHidden.value) {
            border?.drawBorder(scope)
        }
        cutoutEditor.drawTouchLines(canvas.nativeCanvas)
    }

    /**
     * Runner and listeners are detached first so history actions and slider changes stop reaching
     * this tool. applyCutout runs while the layer still exists, before release clears it.
     */
    override fun onStop() {
        stokeHistory()?.setRunner(null)
        sizeSlider.removeOnValueChangedListener(sizeListener)
        strengthSlider.removeOnValueChangedListener(strengthListener)
        Logger.log("onStop")
        applyCutout()
        Logger.log(" apply end")
        detectJob?.cancel()
        detectJob = null
        release()
        invalidate()
    }

    fun findDefaultItem(): ColorMaterial? {
        return materials.getOrNull(defaultMaterialIndex) as? ColorMaterial
    }

    /**
     * Maps an absolute brush size back onto the size slider's range.
     */
    fun toSliderValue(size: Float): Float {
        val absoluteRange = absoluteSizeRange()
        val absoluteStart = absoluteRange.start
        val absoluteEnd = absoluteRange.endInclusive
        val valueRange = sizeSlider.valueRange
        val valueStart = valueRange.start
        val valueEnd = valueRange.endInclusive
        if (valueEnd == valueStart) {
            return 0f
        }

        return valueStart +
                (size - absoluteStart) / (absoluteEnd - absoluteStart) * (valueEnd - valueStart)
    }

    /** Returns the absolute brush size range derived from the image size. */
    fun absoluteSizeRange(): ClosedFloatingPointRange<Float> {
        val v =
            min(session.getImageWidth(), session.getImageHeight()) / 20f
        return v / 20f..v
    }

    /**
     * Configures drag callbacks for a size or strength [PainterSliderState], temporarily hiding and
     * restoring the selection border while the user interacts with the slider.
     */
    fun bindSlider(slider: PainterSliderState) {
        // A drag begins with the slider's reset (its drag-start notice).
        slider.addResetListener { sliderScope ->
            hideBorderOnDrag(sliderScope) // 拖动进度条时暂时关闭边框
        }
        // Re-enables the border only if the reset listener above hid it.
        slider.addDragEndListener { sliderScope ->
            restoreBorderAfterDrag(sliderScope) // 拖动结束后恢复边框显示和绘制状态。
        }
    }

    /**
     * The border gets the pointer down first. If it handles the gesture, touching ends, the border
     * is redrawn and shown again, and the session never sees the event. If the border is disabled,
     * one Initial-pass event is awaited before the session handles input.
     */
    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        val scope = this
        val current = border
        if (current != null) {
            val touchAction = with(current) { awaitPointerDown { markInteracted(it) } }
            if (touchAction) {
                session.setTouching(false)
                current.invalidate()
                borderHidden.value = false
                return
            }
            if (!current.enabled) {
                awaitPointerEvent(PointerEventPass.Initial)
            }
        }
        val startedAt = System.currentTimeMillis()
        with(session) { awaitPointerInput() }
        // A short tap toggles the border.
        if (System.currentTimeMillis() - startedAt < 100) {
            border?.let { item ->
                item.enabled = !item.enabled
                invalidate()
            }
        }
    }

    /**
     * Runs on Dispatchers.Default with session invalidation off until the try ends. When no bitmap
     * is found, the current renderer and settings stay as they are. Otherwise release, applyState
     * and loadBitmap run on the main thread, so detection finishes only after the first result. A
     * single invalidate on the main thread follows.
     */
    suspend fun detectOutline() { // 轮廓检测
        withContext(Dispatchers.Default) {
            val cutoutEditor = session
            cutoutEditor.invalidationEnabled = false
            try {
                val startMark = TimeSource.Monotonic.markNow()

                // Any history entry that is not a MaskTransitionLayer counts as no record, so
                // applyState falls back to the defaults.
                val record = stokeHistory()?.current() as? MaskTransitionLayer
                // Prefers the bitmap stored with the current history record. It falls back to
                // the source image when there is no record or it fails to load.
                val cached = record?.newBitmapHolder(cutoutEditor)
                val sourceBitmap = cached?.loadBitmap()
                    ?: cutoutEditor.getBitmapWithConfig()

                if (sourceBitmap != null) {
                    withContext(Dispatchers.Main) {
                        release()
                        applyState(record)
                        loadBitmap(sourceBitmap)
                    }
                }

                val elapsed = startMark.elapsedNow()
                logPreservingSettings {
                    Logger.log("轮廓检测耗时： $elapsed", cutoutEditor.transformProxy.matrix)
                }
            } finally {
                cutoutEditor.invalidationEnabled = true
            }
            withContext(Dispatchers.Main) {
                invalidate()
            }
        }
    }

    /**
     * Runs [block] with the logger's depth and offset pinned to their current values and restores
     * the previous ones afterwards.
     */
    private inline fun logPreservingSettings(block: () -> Unit) {
        val depth = Logger.settings().depth
        val offset = Logger.settings().offset
        if (Logger.settings().enabled) {
            val (previousDepth, previousOffset) = synchronized(Logger.settings()) {
                Logger.settings().depth to Logger.settings().offset
            }
            Logger.settings().depth = depth
            Logger.settings().offset = offset
            try {
                block()
            } finally {
                synchronized(Logger.settings()) {
                    if (Logger.settings().depth == depth && Logger.settings().offset == offset) {
                        Logger.settings().depth = previousDepth
                        Logger.settings().offset = previousOffset
                    }
                }
            }
        }
    }

    /**
     * Only color cells compare against the selection, by equality; the two buttons are never shown
     * as selected.
     */
    fun isSelected(item: BaseMaterial): Boolean =
        when (item) {
            is ColorMaterial -> selectedMaterial.value == item
            else -> false
        }

    /**
     * The picker button applies a color only when confirmed; the palette applies every color it
     * reports. Both wrap the color in CustomColorMaterial and do nothing while no pickers are
     * registered.
     */
    fun onItemClick(item: BaseMaterial) {
        when (item) {
            is ColorMaterial -> selectItem(item)
            is BackgroundButton -> {
                when (item.iconRes) {
                    R.drawable.ic_one_color_picker -> {
                        colorPickers?.pickColorWithFlag?.let {
                            it(
                                { pickedColor: Color, isConfirmed: Boolean ->
                                    if (isConfirmed) {
                                        selectItem(CustomColorMaterial(pickedColor))
                                    }
                                },
                            )
                        }
                    }

                    R.drawable.ic_one_palette -> {
                        colorPickers?.pickColor?.let {
                            it(
                                { pickedColor: Color ->
                                    selectItem(CustomColorMaterial(pickedColor))
                                },
                            )
                        }
                    }
                }
            }
            // Image and placeholder cells are not offered by this tool.
            else -> Unit
        }
    }

    /**
     * Selects a path effect for the stroke; switching the effect on or off pushes or pops a history
     * session.
     */
    fun selectColor(effect: StrokePathEffectItem?) {

        // -1 stands for "no effect" on both sides, so null and an item with id -1 compare equal
        // and return early.
        val pathEffect1 = selectedColor()
        val pathEffect2 = pathEffect1?.pathEffect ?: -1
        val pathEffect = effect?.pathEffect ?: -1

        if (pathEffect2 == pathEffect) {
            return
        }

        selectedColorSet(selectedColor = effect)
        layer?.setEffectId(pathEffect)
        // Example: none to effect 3 pushes a session, 3 to none pops one, and 3 to 5 only updates
        // the layer's effect id.
        when {
            pathEffect2 == -1 -> pushSession()
            pathEffect == -1 -> popSession()
        }

        invalidate()
    }

    /**
     * The new value goes to the renderer, then resetSession refits the session to the changed
     * result.
     */
    fun toggleInverted() {
        invertedState.value = !invertedState.value
        renderer?.updateInverted(invertedState.value)
        resetSession()
        invalidate()
    }

    /**
     * Saves the current state, closes the stroke renderer and cancels the job that collects its
     * results.
     */
    fun release() {
        saveState(cachedState)
        renderer?.close()
        renderer = null
        renderJob?.cancel()
        renderJob = null
        layer = null
        cachedState = null
    }

    /**
     * The current stroke is baked in on the main thread before the history action runs, and the
     * outline is detected again from the record that becomes current.
     */
    override suspend fun runInvoke(action: suspend () -> Any?) {
        withContext(Dispatchers.Main) {
            applyCutout()
        }
        super<MaskApplier.ContentRunner>.runInvoke(action)
        detectOutline()
    }

    override suspend fun runResume(action: suspend () -> Any?) {
        withContext(Dispatchers.Main) {
            applyCutout()
        }
        super<MaskApplier.ContentRunner>.runResume(action)
        detectOutline()
    }

    /**
     * After the base reset, everything returns to defaults on the main thread and detection
     * restarts; detectOutline switches to Dispatchers.Default itself.
     */
    override suspend fun runOnce(action: suspend () -> Any?) {
        Logger.log("onResetIntercept")
        super<MaskApplier.ContentRunner>.runOnce(action)
        Logger.log("onResetIntercept", "onReset")
        withContext(Dispatchers.Main) {
            release()
            applyState(null)
            layer = null
            strokeBounds.setEmpty()
            resetSession()
            detectOutline()
            invalidate()
        }
    }

    private fun setSessionColor(color: Color) {
        renderer?.updateColor(color)
        invalidate()
    }

    fun selectItem(item: ColorMaterial) {
        selectedMaterial.value = item
        setSessionColor(color = item.color)
    }

    /**
     * Writes the current renderer settings into [state]; returns false when there is nothing worth
     * keeping.
     */
    fun saveState(state: StokeState?): Boolean {
        val target: StokeState = state ?: return false
        val currentRenderer = renderer ?: return false
        val strokeColor = currentRenderer.color ?: return false
        val strokeWidth = currentRenderer.size
        val previousSelection = selectedColor()
        val colorIndex = previousSelection?.pathEffect ?: -1
        if (strokeWidth <= 0f || strokeColor == Color.Transparent || colorIndex == -1) {
            return false
        }

        val alpha = currentRenderer.strength
        val inverted = currentRenderer.inverted

        target.apply {
            color = strokeColor
            size = strokeWidth
            strength = alpha
            this.inverted = inverted
            effectId = colorIndex
        }
        return true
    }

    fun selectedColor(): StrokePathEffectItem? = selectedEffectState.value

    /**
     * The effect is keyed on both model and controller, so pickers are re-registered when either
     * changes. The panel shows when expanded or when rotateKey is 1 and slides by its own height.
     * The saveable holder keeps the panel's saved state across hide and show. inverted is passed
     * as a getter so the panel reads the current value.
     */
    @Composable
    override fun renderContent(
        model: OneClickCutoutViewModel,
        rotateKey: Int,
    ) {
        DisposableEffect(key1 = model, key2 = this) {
            registerDisposable(model = model, scope = this)
        }

        val saveableStateHolder = rememberSaveableStateHolder()
        val isVisible = isExpanded() || rotateKey == 1
        AnimatedVisibility(
            visible = isVisible,
            enter = slideIn { slideOffset(it) },
            exit = slideOut { slideOffset(it) },
        ) {
            saveableStateHolder.SaveableStateProvider(key = "StokeUI") {
                StokeToolPanel(
                    rotateKey = rotateKey,
                    effects = pathEffects,
                    selectedEffect = selectedColor(),
                    onEffectSelected = ::selectColor,
                    listState = listState,
                    materials = materials,
                    sizeSlider = sizeSlider,
                    strengthSlider = strengthSlider,
                    inverted = invertedState::value,
                    onToggleInverted = ::toggleInverted,
                    isSelected = ::isSelected,
                    onItemClick = ::onItemClick,
                )
            }
        }
    }

}
