/*
 * Runs an erase-editing session on top of a host drawing view. Drag gestures add strokes to a
 * brush mask renderer that is shared through the host's registry. An effect then processes the
 * displayed bitmap inside those strokes, and its output waits in tempBitmap while isDirty is set.
 * A later saveHistory, revert or launchFinish merges that output into mainBitmap and history
 * before the history moves, so callers must commit before any undo or redo. Drawing stacks the
 * image, mainBitmap, tempBitmap, the stroke overlay, the current tool and an optional brush
 * cursor, in that order.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.annotation.MainThread
import androidx.core.graphics.withSave
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.sydetro.touchretouch.effect.LocalEffectException
import com.ralbenex.codeutils.EnvironmentCheck
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.deleteobject.IgnoreErrorException
import com.ralbenex.photoeraser.controller.deleteobject.ai.AiDeleteUnlockDialog
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.SuperResolutionState
import com.google.android.renderscript.Range2d
import com.google.android.renderscript.Toolkit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

/**
 * The fragment is optional and only supplies the activity and context; without it, getContext
 * returns null and the unlock dialog is never shown. isSmearEnabled turns on the small-area check
 * in performSmear.
 */
open class EraseCanvasView(
    private val fragment: Fragment?,
    val canvasView: OrgDrawProxyView,
    private val lifecycleOwner: LifecycleOwner,
    private val isSmearEnabled: Boolean
) : BaseSession, ImageCacheModel.Listener, SourceChangeListener, BaseCanvasView, PaintSource {

    /**
     * Set by onStateUpdate, buildSession (through recordState and saveAndRelease) and
     * commitPendingResult. taskName is read from it before it is replaced, so a new state's key is
     * compared against the previous one.
     */
    var currentTask: DrawState? = null

    private var onProgressCallback: ((Int) -> Unit)? = null

    /**
     * Set only after performSmear stores a result and cleared only by commitPendingResult. While
     * it is set, applyOperate saves history instead of clearing redo, and switchMode to a tool
     * other than 1 or 2 skips the commit.
     */
    private var isDirty = false

    /**
     * Key into toolsByMode for the active tool. switchMode does nothing when asked for this same
     * index.
     */
    private var toolIndex = 0

    /**
     * Only mode 2 sets this to true, and only when no strokes exist; hitTest then accepts every
     * point.
     */
    private var hadNoStrokes = false

    private var showCursor = false

    /**
     * Stroke count captured in onGestureStart; onGestureEnd compares against it to tell whether
     * the gesture added a stroke.
     */
    private var lastStrokeCount = 0

    var stateConsumer: Consumer<Boolean>? = null

    var maskProvider: ModeSwitcher? = null

    /**
     * Committed erase layer, drawn over the image at the origin. Each replacement recycles the
     * previous bitmap only after the field has moved off it.
     */
    private var mainBitmap: Bitmap? = null

    /**
     * Written by performSmear and read later by checkSmearUnlock, so the unlock check sees the
     * most recent smear's measurement.
     */
    private var areaTooSmall = false

    /**
     * Pending effect output, drawn above mainBitmap. mergeTempBitmap folds it into mainBitmap and
     * then resets it to null, so the same result is never merged twice.
     */
    private var tempBitmap: Bitmap? = null

    /**
     * Stored by performSmear and run once, then cleared, by commitPendingResult.
     */
    private var onFinished: (() -> Unit)? = null

    /**
     * The key exists only while the current task is an ImageSource2.
     */
    private val taskName: String
        get() = (currentTask as? ImageSource2)?.key ?: ""

    // Shared through the host view's registry, so every consumer sees the same renderer
    val editorState: BrushMaskRenderer by lazy {
        // Looks up the renderer under the class name. A foreign object stored under that key is
        // reported, and a private renderer is used in its place without being registered.
        val registry = canvasView.cacheMap
        val key = BrushMaskRenderer::class.java.name
        val renderer: BrushMaskRenderer
        if (registry.contains(key)) {
            val existing = registry.get(key)
            if (existing !is BrushMaskRenderer) {
                // Only reported, not thrown, so the session keeps working with an unshared
                // renderer.
                ErrorReporter.report(
                    RuntimeException(
                        "key{" + key + "} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                                BrushMaskRenderer::class.java.canonicalName + "" + existing
                    )
                )
                renderer = BrushMaskRenderer()
            } else {
                renderer = existing
            }
        } else {
            renderer = BrushMaskRenderer()
            // Registered so that later sessions on the same host view reuse this instance.
            registry.put(0, key, renderer)
        }
        // The draw matrix is read once, on first access; later changes to the view's matrix are
        // not pushed here.
        renderer.setTransform(canvasView.getDrawMatrix())
        renderer
    }

    /**
     * Draws the stroke overlay from the data held by editorState.
     */
    val brushRenderer: StrokeRenderer by lazy {
        StrokeRenderer(editorState)
    }

    /**
     * Holds the current mode. Only 0, 1 and 2 are valid; getMode reports -1 until a value arrives,
     * and isInvalidMode then blocks drag input.
     */
    private val modeLiveData = MutableLiveData<Int>()

    /**
     * Insertion order is kept, so onDetach releases tools in the order they were first created.
     */
    private val toolsByMode: MutableMap<Int, BaseEffect3> = LinkedHashMap()

    /**
     * Initialised after toolsByMode, in declaration order, which creates the tool for index 0 at
     * construction.
     */
    var currentTool: BaseEffect3 = toolsByMode.getOrCreateTool(toolIndex)
        private set

    /**
     * Forces the lazy renderers into existence. It also clears any strokes left in a renderer
     * reused from the registry, so a new session starts empty; the overlay colour is
     * semi-transparent red, argb(100, 255, 0, 0).
     */
    init {
        brushRenderer.setTransformEnabled(false)
        brushRenderer.setColor(Color.argb(100, 255, 0, 0))
        editorState.clearAll()
    }

    /**
     * Captured once at construction and null when the host has no drawable. It is only drawn from:
     * composeLayers copies it before painting, so it is never overwritten.
     */
    private val originalBitmap: Bitmap? = canvasView.getCurrentDrawable()?.let {
        CacheBitmapResolver.toBitmap(it)
    }

    /**
     * Starts as the very same object as originalBitmap; the first composeLayers swaps it for a
     * mutable copy.
     */
    var displayBitmap: Bitmap? = originalBitmap

    val previewHelper: FilterRegistry by lazy {
        FilterRegistry(editorState, false, fragment?.activity)
    }

    val smearRange: PathSegmentList by lazy {
        PathSegmentList()
    }

    private val overlayPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }

    /**
     * A value of -1 means not measured. performSmear resets it, and initSmearRange stores the
     * analyser's value.
     */
    private var currentSmearValue: Float = -1f

    val dialogConfig: VipCommodityRepository by lazy {
        VipCommodityRepository()
    }

    val historyManager: RecycleProcessor by lazy {
        RecycleProcessor()
    }

    /**
     * True only when the current tool implements Touchable and reports itself active.
     */
    val isSmearing: Boolean get() = (currentTool as? BaseEffect3.Touchable)?.isActive() == true

    /**
     * Also true for -1, the value before any mode is set.
     */
    val isInvalidMode: Boolean get() = getMode() != 0 && getMode() != 1 && getMode() != 2

    /**
     * Each index gets one tool instance, created on first request and reused afterwards.
     */
    fun MutableMap<Int, BaseEffect3>.getOrCreateTool(index: Int): BaseEffect3 {
        return getOrPut(index) { BaseEffect3.create(index) }
    }

    /**
     * First, on the main thread, tool 0 is refreshed and the renderer's strokes are mirrored from
     * an EraseState or cleared, and the stroke count is reported (0 for other states). The
     * mainBitmap layer is reloaded only when the ImageSource2 key differs from the current task's
     * key. currentTask is assigned after that comparison, and composeLayers runs last so the new
     * layer is included.
     */
    override suspend fun onStateUpdate(state: DrawState) {
        withContext(Dispatchers.Main) {
            refreshBaseTool()
            if (state is EraseState) {
                editorState.strokesValue.copyFrom(state.strokes)
                onProgressCallback?.invoke(state.strokeCount)
            } else {
                editorState.strokesValue.clear()
                onProgressCallback?.invoke(0)
            }
            hadNoStrokes = if (getMode() == 2) editorState.strokesValue.isEmpty() else false
        }
        if (state is ImageSource2) {
            if (state.key != taskName) {
                // Loaded on the caller's dispatcher; only the field swap and the recycle run on
                // the main thread.
                val image = state.getLayer()
                withContext(Dispatchers.Main) {
                    val old = mainBitmap
                    mainBitmap = image?.getBitmap()
                    old?.recycle()
                }
            }
        } else {
            // Any state that is not an ImageSource2 carries no layer, so the committed layer is
            // dropped.
            withContext(Dispatchers.Main) {
                val old = mainBitmap
                mainBitmap = null
                old?.recycle()
            }
        }
        currentTask = state
        composeLayers()
        currentTool.onStateApplied(this)
    }

    /**
     * Commits the pending result first so that history flags reflect it.
     */
    suspend fun saveHistory() {
        commitPendingResult()
        historyManager.updateFlags()
    }

    suspend fun revert() {
        // The last erase step's result is still pending (tempBitmap): it becomes the state the undo steps back from,
        // so that the undo takes it off and a redo brings it back.
        commitPendingResult()
        historyManager.emitRecycled(this)
    }

    // The page's undo and redo (as quick delete's session PhotoEraserView).
    override suspend fun undo() = revert()

    /**
     * Unlike revert, this does not commit a pending result before stepping forward.
     */
    override suspend fun redo() {
        historyManager.storeRecycled(this)
    }

    /**
     * Reports whether history is non-empty, regardless of isDirty.
     */
    override fun hasPendingChanges(): Boolean = hasHistory()

    /**
     * Falls back to a ClearTool when no state has been set yet.
     */
    override suspend fun fetchState(): DrawState {
        return currentTask ?: ClearTool()
    }

    // Draws the erase layers onto the given image, or onto a bitmap copy of it
    open suspend fun renderResult(image: ImageWrapper): ImageWrapper? {
        // Returns null when neither layer exists or when the target is already recycled.
        val main = mainBitmap
        if (main == null && tempBitmap == null) {
            return null
        }
        if (image.isRecycled()) {
            return null
        }
        val rect = Rect()
        image.getBounds(rect)
        val canvas = CanvasPool.obtainCanvas()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val result: BitmapLayer
        // A BitmapLayer is painted in place, so its own bitmap is changed. Any other image is
        // first drawn into a new ARGB_8888 bitmap of its size, and that copy is returned.
        if (image is BitmapLayer) {
            result = image
            canvas.setBitmap(image.getBitmap())
        } else {
            val bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            image.draw(canvas, paint)
            result = BitmapLayer(bitmap)
        }
        if (main != null) {
            // A null source rect scales the whole layer into the image bounds; for example, a
            // 1000x800 layer over 2000x1600 bounds is drawn at 2x.
            canvas.drawBitmap(main, null, rect, paint)
        }
        tempBitmap?.let {
            with(BitmapUtils) { it.drawRectIfAlive(canvas, null, rect, paint) }
        }
        // The pooled canvas goes back only after both layers are drawn.
        CanvasPool.recycleCanvas(canvas)
        return result
    }

    /**
     * Returns the coverage value that initSmearRange stored, or -1 if nothing has been measured
     * since performSmear reset it.
     */
    fun getCurrentSmearRange(
        workBitmap: Bitmap,
        params: PathSegmentList = smearRange
    ): Float {
        return currentSmearValue
    }

    /**
     * Mode -1 hides the brush overlay, and every other mode shows it.
     */
    fun setMode(mode: Int) {
        LogUtils2.log(mode, editorState.strokesValue.size, hadNoStrokes)
        if (mode == -1) brushRenderer.hide() else brushRenderer.show()
        // Modes 0 and 1 clear hadNoStrokes, mode 2 recomputes it from the current strokes, and -1
        // leaves it unchanged.
        if (mode != 2 && mode != -1) {
            hadNoStrokes = false
        } else if (mode == 2) {
            hadNoStrokes = editorState.strokesValue.isEmpty()
        }
        when (mode) {
            0 -> editorState.setBrushSize(0)
            1 -> editorState.setBrushSize(1)
            2 -> editorState.setBrushSize(2)
        }

        // LiveData.setValue may only be called on the main thread, so other threads post the value
        // instead.
        if (EnvironmentCheck.isMainThread()) {
            modeLiveData.setValue(mode)
        } else {
            modeLiveData.postValue(mode)
        }
        canvasView.invalidate()
    }

    fun setOnProgressCallback(callback: (Int) -> Unit) {
        onProgressCallback = callback
    }

    override fun cancel() {
        editorState.pathValue.reset()
        canvasView.invalidate()
    }

    /**
     * Tools 1 and 2 reset the host's touch handler first. Switching to any other tool while a
     * result is pending activates that tool directly and leaves the result uncommitted. In every
     * other case, applyOperate commits the result or clears redo before activation, and the
     * callback receives the count returned by the new tool's onSelected.
     */
    fun switchMode(index: Int, refresh: Boolean, function: (Int) -> Unit) {
        if (toolIndex == index) return

        if (index == 1 || index == 2) {
            canvasView.resetTouchHandler()
        }
        if (index != 1 && index != 2 && isDirty) {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                function(activateTool(index))
            }
            return
        }
        applyOperate(true) {
            val count = activateTool(index)
            if (refresh) {
                canvasView.invalidate()
            }
            function(count)
        }
    }

    fun setBrushSize(size: Float) {
        editorState.setBrushRadius(size)
        canvasView.invalidate()
    }

    fun getEffect(type: Int): EffectProcessor {
        return previewHelper.getFilter(type)
    }

    fun hideBrushPreview() {
        showCursor = false
        canvasView.invalidate()
    }

    fun showBrushPreview() {
        showCursor = true
        canvasView.invalidate()
    }

    /**
     * Returns -1 until a mode has been set.
     */
    fun getMode(): Int {
        return modeLiveData.value ?: -1
    }

    private suspend fun showUnlockDialogUi(controller: EffectStateManager): Boolean {
        // Without a BaseActivity host the dialog cannot be shown, and the unlock counts as
        // refused.
        val activity = fragment?.activity as? BaseActivity<*> ?: return false

        InAppPurchaseTracker.setDetail("")

        val dialog: ComposeResultDialog<Int, CommodityRepository> = AiDeleteUnlockDialog(activity)
        // Result.onSuccess is inline, so the return inside it leaves this function. Only a
        // positive code unlocks; -1 also shows a load-failure toast, and a failed dialog result
        // falls through to false.
        dialog.showForResult(dialogConfig).onSuccess { code ->
            controller.resumeAiEffects()
            if (code == -1) {
                val message = StringResolver2.getString(com.ralbenex.commont.R.string.load_fail) + ",\n" +
                        StringResolver2.getString(com.ralbenex.commont.R.string.try_again_later)
                MessageBus.INSTANCE.postToastText(message, 2000, PhotoEraserActivity::class.java)
            }
            if (code == 0) {
                controller.resumeAiEffects()
            }
            return code > 0
        }
        return false
    }

    private suspend fun checkEffectUnlock(type: Int): Boolean {
        // Type 16, and VIP users, skip the unlock prompt only while this flag is false. In every
        // other case UnlockHelper decides on the main thread, and a false answer from
        // checkUnlockSuspend means unlocked.
        val enabled = SuperResolutionState.consumeGuideShown()
        if (!enabled && type == 16) {
            return true
        }
        InAppPurchaseTracker.setDetail("")
        if (!enabled && VipManager.getInstance().isVip()) {
            return true
        }
        return withContext(Dispatchers.Main) {
            !UnlockHelper.checkUnlockSuspend(type)
        }
    }

    private suspend fun checkSmearUnlock(effectName: String): Boolean {
        // VIP users pass without a check. Otherwise unlock 12 is checked, with a detail tag set
        // when the last smear's area was measured as too small.
        if (VipManager.getInstance().isVip()) {
            return true
        }
        if (areaTooSmall) {
            InAppPurchaseTracker.setDetail("\u6d82\u62b9\u533a\u57df\u8fc7\u5c0f")
            return withContext(Dispatchers.Main) {
                !UnlockHelper.checkUnlockSuspend(12)
            }
        }
        InAppPurchaseTracker.setDetail("")
        return !UnlockHelper.checkUnlockSuspend(12)
    }

    fun hasHistory(): Boolean {
        return !historyManager.isHistoryEmpty
    }

    /**
     * Drag input is ignored until a valid mode is set.
     */
    override fun onDragStart(event: MotionEvent, x: Float, y: Float) {
        if (isInvalidMode) return
        editorState.startStroke(x, y)
        canvasView.invalidate()
    }

    /**
     * isDirty is captured before the coroutine starts, so the save-or-clear choice matches the
     * state at call time. A dirty session turns off cancelability, commits and saves. A clean one
     * only drops redo items. uiUpdate then receives isAdd.
     */
    fun applyOperate(
        isAdd: Boolean,
        uiUpdate: (suspend (Boolean) -> Unit)? = null
    ) {
        val wasDirty = isDirty
        if (wasDirty) {
            MessageBus.INSTANCE.setCancelable2(false)
        }
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (wasDirty) {
                saveHistory()
            } else {
                clearPendingHistory()
            }
            uiUpdate?.invoke(isAdd)
        }
    }

    open fun composeLayers() {
        // The first call copies originalBitmap into a mutable ARGB_8888 bitmap. Later calls
        // repaint that copy in place: clear, then the original image, then mainBitmap, both
        // unscaled at the origin.
        var base = displayBitmap ?: return
        if (base === originalBitmap) base = base.copy(Bitmap.Config.ARGB_8888, true)

        Canvas(base).apply {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            originalBitmap?.let { drawBitmap(it, 0f, 0f, null) }
            mainBitmap?.let { drawBitmap(it, 0f, 0f, null) }
        }
        displayBitmap = base
    }

    /**
     * The tool hooks wrap the smear; afterApply receives performSmear's result.
     */
    @MainThread
    suspend fun startSmear(
        job: CancellationState,
        controller: EffectStateManager,
        holder: SmearState,
        onFinish: () -> Unit
    ): Boolean {
        currentTool.beforeApply(this)
        val result = performSmear(job, controller, holder, onFinish)
        currentTool.afterApply(this, result)
        return result
    }

    /**
     * Starts a smear only when the gesture added strokes; for example, 3 strokes at gesture start
     * and 4 at the end trigger it.
     */
    override fun onGestureEnd() {
        if (lastStrokeCount < editorState.strokesValue.size) {
            trySmearIfPending()
        }
    }

    override fun onDragMove(event: MotionEvent, startX: Float, startY: Float) {
        if (isInvalidMode) return
        editorState.extendStroke(startX, startY)
        canvasView.invalidate()
    }

    @MainThread
    private suspend fun performSmear(
        job: CancellationState,
        controller: EffectStateManager,
        holder: SmearState,
        onFinish: () -> Unit
    ): Boolean {
        var finished = false
        try {
            // If the job is cancelled before the smear completes, onFinish still runs on the main
            // thread. The finished flag keeps it from running after a completed pass.
            job.invokeOnCancellation {
                lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    if (!finished) {
                        onFinish()
                    }
                }
            }
            previewHelper.stopAll()
            currentSmearValue = -1f
            var type = controller.getCurrentEffectId()
            var effect = getEffect(type)
            val source = displayBitmap
            if (source == null) {
                job.cancel()
                return false
            }
            // Kept for commitPendingResult, which runs it once the result is committed.
            onFinished = onFinish
            // The strokes are copied before the mask is analysed, so clearing the live strokes
            // later does not touch the range being processed.
            smearRange.copyFrom(editorState.strokesValue)
            initSmearRange(holder, source, smearRange)

            // The area is measured only for non-VIP users with smear enabled; a coverage of 0.03,
            // for example, is under 0.05 and marks the area as too small, which locks item 1.
            if (!isSmearEnabled || VipManager.getInstance().isVip()) {
                areaTooSmall = false
            } else {
                withContext(Dispatchers.Default) {
                    areaTooSmall = getCurrentSmearRange(source) < 0.05
                }
            }
            if (isSmearEnabled && areaTooSmall) {
                controller.setItemLocked(1, true)
            }

            val start = System.currentTimeMillis()
            var result = effect.coroutineProcess(source, smearRange)
            val end = System.currentTimeMillis()
            LogUtils2.log("test_", "" + (end - start), result)
            // When the first effect yields nothing, type 2 gets one extra retry after swapping
            // effects. Then, if there is still no result, one more swap-and-retry follows, and a
            // failure toast names the last type tried.
            if (result != null) {
                tempBitmap = result
            } else {
                if (type == 2 && controller.swapEffects()) {
                    type = controller.getCurrentEffectId()
                    effect = getEffect(type)
                    result = effect.coroutineProcess(source, smearRange)
                    if (result != null) {
                        tempBitmap = result
                    }
                }
                if (result == null) {
                    if (controller.swapEffects()) {
                        type = controller.getCurrentEffectId()
                        effect = getEffect(type)
                        result = effect.coroutineProcess(source, smearRange)
                    }
                    if (result != null) {
                        tempBitmap = result
                    } else {
                        failToast(controller, type)
                    }
                }
            }

            // Strokes are cleared and the state is recorded whether or not a result was produced,
            // so the pass always adds a history step.
            editorState.strokesValue.clear()
            canvasView.invalidate()
            recordState()

            finished = true
            // Set even when the result is null; commitPendingResult then skips the merge but still
            // runs onFinished.
            isDirty = true
            controller.scrollToEffect(type)
            if (result == null) {
                controller.onEffectChanged(type)
                EffectStats.record("" + effect)
            } else {
                controller.onItemDeselected(type, false)
                EffectStats.record("" + effect)
            }
            // Returns true whenever processing completes. Any exception, cancellation included, is
            // caught and yields false.
            return true
        } catch (e: Exception) {
            return false
        }
    }

    fun getContext(): Context? {
        return fragment?.context
    }

    override fun getStrokeWidth(): Float {
        // Mode 1 reports a zero stroke width.
        return if (getMode() == 1) {
            0f
        } else {
            editorState.getBrushRadius()
        }
    }

    override fun onGestureStart() {
        // The baseline that onGestureEnd compares against.
        lastStrokeCount = editorState.strokesValue.size
    }

    open fun mergeTempBitmap() {
        val source = tempBitmap ?: return
        val dest = mainBitmap

        // With no committed layer yet, the pending result is copied into a new ARGB_8888 bitmap of
        // the same size. Otherwise it is drawn over the existing layer through overlayPaint.
        if (dest == null) {
            val fresh = Bitmap.createBitmap(
                source.width,
                source.height,
                Bitmap.Config.ARGB_8888
            )
            with(BitmapUtils) { source.drawAtOrigin(Canvas(fresh)) }
            mainBitmap = fresh
        } else {
            drawBitmapOnto(dest, source)
        }
        tempBitmap = null
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        // Mode 1 never claims a hit. Mode 2 with no strokes claims every point, and other cases
        // defer to the host view's bounds test.
        if (getMode() == 1) return false
        if (getMode() == 2 && hadNoStrokes) return true

        return HitTestUtil.contains(canvasView, x, y)
    }

    /**
     * True while any strokes exist or a path is in progress.
     */
    fun hasDrawing(): Boolean = !editorState.strokesValue.isEmpty() || !editorState.pathValue.isEmpty

    private suspend fun activateTool(index: Int): Int {
        // The outgoing tool is deselected before toolIndex changes. setMode(getMode()) then
        // re-applies brush visibility and size for the new tool.
        toolsByMode.getOrCreateTool(toolIndex).onDeselected(this)
        toolIndex = index
        val count = toolsByMode.getOrCreateTool(index).onSelected(this)
        currentTool = toolsByMode.getOrCreateTool(index)
        setMode(getMode())
        canvasView.invalidate()
        return count
    }

    private suspend fun initSmearRange(
        holder: SmearState,
        bitmap: Bitmap,
        params: PathSegmentList = smearRange
    ) {
        // The mask is rendered and analysed off the main thread. The renderer's cached mask is
        // dropped afterwards so the next render starts fresh.
        withContext(Dispatchers.Default) {
            val renderer = editorState
            val mask = renderer.renderMask(bitmap, false, params)
            holder.analyzeBitmap(mask)
            renderer.clearCachedMask()
        }
        withContext(Dispatchers.Main) {
            canvasView.invalidate()
        }
        // Stored only after analysis, so getCurrentSmearRange reads -1 while this is running.
        currentSmearValue = holder.getSmearRange()
    }

    // Returns true when the smeared region leaves no visible trace inside the erased area
    private fun checkSmearArea(
        targetBitmap: Bitmap,
        params: PathSegmentList
    ): Boolean {
        try {
            StepLog.begin("\u5f00\u59cb\u68c0\u6d4b\u6d82\u62b9\u533a\u57df\u662f\u5426\u5b58\u5728")

            val smearRectF = RectF()
            val eraseRectF = RectF()
            params.unionBounds(smearRectF, eraseRectF)
            StepLog.log("\u68c0\u6d4b\u8f6e\u5ed3\u5b8c\u6210", smearRectF, eraseRectF)

            val imageRectF = BitmapRects.opaqueBounds(targetBitmap)

            smearRectF.intersect(imageRectF)
            eraseRectF.intersect(imageRectF)
            StepLog.log("", smearRectF, eraseRectF, imageRectF)

            if (imageRectF.isEmpty) {
                return true
            }

            if (eraseRectF.isEmpty) {
                return false
            }
            if (!(smearRectF.left < eraseRectF.left) && !(smearRectF.top < eraseRectF.top) &&
                !(smearRectF.right > eraseRectF.right) && !(smearRectF.bottom > eraseRectF.bottom)
            ) {
                StepLog.log("\u6d82\u62b9\u533a\u57df\u5c0f\u4e8e\u7b49\u4e8e\u64e6\u9664\u533a\u57df \u53ef\u80fd\u6709\u6d82\u62b9\u75d5\u8ff9")
                editorState.clearCachedMask()

                val alphaTransparentMask = editorState.renderMask(targetBitmap, false, params)
                editorState.clearCachedMask()
                StepLog.log("\u751f\u6210\u906e\u7f69\u5b8c\u6210", alphaTransparentMask)

                val zero = Toolkit.zero(
                    alphaTransparentMask,
                    Range2d(
                        eraseRectF.left.toInt(),
                        eraseRectF.right.toInt(),
                        eraseRectF.top.toInt(),
                        eraseRectF.bottom.toInt()
                    )
                )
                StepLog.log("\u68c0\u6d4b\u900f\u660e\u5b8c\u6210\uff0c\u662f\u5426\u5168\u90e8\u900f\u660e", zero)
                return zero
            }
            StepLog.log("\u6d82\u62b9\u533a\u57df\u5927\u4e8e\u64e6\u9664\u533a\u57df \u4e00\u5b9a\u6709\u6d82\u62b9\u75d5\u8ff9")
            return false
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            StepLog.log("\u68c0\u6d4b\u51fa\u73b0\u95ee\u9898", e)
            return false
        }
    }

    override fun onDraw(
        canvas: Canvas,
        matrix: Matrix,
        image: ImageWrapper?
    ) {
        // Nothing is drawn without a base image.
        if (image == null) {
            return
        }
        if (hasDrawing()) {
            // While strokes or a path exist, everything is drawn in image coordinates under the
            // concatenated matrix, so the stroke overlay lines up with image pixels. Otherwise,
            // each layer is drawn through the matrix on its own.
            canvas.withSave {
                canvas.concat(matrix)
                image.drawAt(canvas, 0f, 0f, null)

                with(BitmapUtils) {
                    mainBitmap?.drawAtOrigin(canvas)
                    tempBitmap?.drawAtOrigin(canvas)
                }

                brushRenderer.draw(
                    canvas,
                    image.getWidth(),
                    image.getHeight()
                )
            }
        } else {
            image.draw(canvas, matrix)

            with(BitmapUtils) {
                mainBitmap?.drawMatrix(canvas, matrix)
                tempBitmap?.drawMatrix(canvas, matrix)
            }
        }

        currentTool.draw(this, canvas)

        if (showCursor) {
            // This reuses the overlay renderer's own paint and leaves it set to a white stroke.
            // The cursor is a circle centred in the view, with radius half the brush radius and
            // stroke width twice the renderer's.
            val cursorPaint = brushRenderer.paint
            cursorPaint.style = Paint.Style.STROKE
            cursorPaint.color = Color.WHITE
            cursorPaint.strokeWidth = brushRenderer.getStrokeWidth() * 2
            canvas.drawCircle(
                canvasView.width / 2f,
                canvasView.height / 2f,
                editorState.getBrushRadius() / 2f,
                cursorPaint
            )
        }
    }

    /**
     * Only tool 0 is refreshed, and only if it is Refreshable; it is created here if missing, and
     * any exception is swallowed.
     */
    private fun refreshBaseTool() {
        try {
            (toolsByMode.getOrCreateTool(0) as? BaseEffect3.Refreshable)?.refresh()
        } catch (_: Exception) {
        }
    }

    private fun clearPendingHistory() {
        // Dropping redo items keeps a new edit from being followed by stale redo steps.
        historyManager.redoItems.clear()
        historyManager.updateFlags()
    }

    override fun onDragTransform(event: MotionEvent, startX: Float, startY: Float) {
        // Also ignored while the mode is -1.
        if (isInvalidMode || getMode() == -1) return

        val oldSize = editorState.strokesValue.size
        editorState.finishStroke(startX, startY)

        // A stroke that does not touch the image is dropped right away
        if (getMode() == 1 && oldSize + 1 == editorState.strokesValue.size) {
            val latestStroke = editorState.strokesValue.last()
            LogUtils2.log("test_", latestStroke)

            val strokeRectF = RectF()
            latestStroke.computeBounds(strokeRectF)

            val imageViewRectF = RectF()
            canvasView.getCurrentDrawable()?.let { imageViewRectF.set(0f, 0f, it.getWidth().toFloat(), it.getHeight().toFloat()) }

            if (strokeRectF.isEmpty || imageViewRectF.isEmpty || !strokeRectF.intersect(imageViewRectF)) {
                editorState.strokesValue.remove(latestStroke)
            }
        }

        canvasView.invalidate()
    }

    override fun getPainter(): ToggleStateSource {
        // The history manager serves as the toggle-state source.
        return historyManager
    }

    fun shouldCancel(): Boolean {
        // True while an uncommitted result is pending.
        return isDirty
    }

    fun observeMode(observer: Observer<Int>) {
        modeLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * The strokes are copied into a new list, so later edits to the live strokes do not change the
     * snapshot.
     */
    fun buildSession(): EraseState {
        val name = taskName
        return EraseState(
            toolIndex,
            editorState.strokesValue.size,
            PathSegmentList().copyFrom(editorState.strokesValue),
            name
        )
    }

    fun trySmearIfPending() {
        // A missing provider does not block the smear; only an inactive one does.
        val provider = maskProvider
        if (provider != null && !provider.isActive()) {
            return
        }
        applyOperate(false)
    }

    private suspend fun commitPendingResult() {
        // A clean session does nothing here, not even onFinished.
        if (!isDirty) {
            return
        }
        // After the merge, mainBitmap is wrapped and its cache key becomes the new ImageSource2 on
        // the IO dispatcher. If any step yields null, currentTask becomes null.
        if (tempBitmap != null) {
            mergeTempBitmap()
            composeLayers()
            withContext(Dispatchers.IO) {
                var state: ImageSource2? = null
                val bitmap = mainBitmap
                if (bitmap != null) {
                    val image = ImageWrapper.fromBitmap(bitmap)
                    if (image != null) {
                        val key = CacheBitmapResolver.getCacheKey(image)
                        if (key != null) {
                            state = ImageSource2(key)
                        }
                    }
                }
                currentTask = state
            }
        }
        // Runs even when there was no result to merge, then clears itself so it fires once.
        onFinished?.invoke()
        onFinished = null
        isDirty = false
    }

    fun saveAndRelease() {
        val currentEntity = currentTask ?: ClearTool()

        // The method count is raised only for this log call and then set back to 1.
        LogUtils2.settings().setMethodCount(10)
        LogUtils2.log(
            historyManager.undoItems,
            currentEntity
        )
        LogUtils2.settings().setMethodCount(1)
        // Clears all history and then snapshots the current strokes as the session state.
        historyManager.clearAll()

        currentTask = buildSession()
        refreshBaseTool()
    }

    fun failToast(
        controller: EffectStateManager,
        type: Int,
        error: Throwable? = null
    ) {
        // IgnoreErrorException produces no toast. The error type is checked before the effect
        // type, so an OutOfMemoryError on type 0 still gets the memory message. With no error,
        // types 0, 7 and 11 get a two-line unable-to-load message and any other type gets a single
        // line.
        if (error is IgnoreErrorException) {
            return
        }

        val message = when {
            error is OutOfMemoryError -> StringResolver2.getString(R.string.erase_effect_out_of_memory_error)
            error is LocalEffectException -> StringResolver2.getString(R.string.erase_effect_local_fail)
            type != 0 && type != 7 && type != 11 ->
                StringResolver2.formatString(R.string.erase_effect_fail, controller.getItemName(type))

            else ->
                String.format(
                    "%s\n%s",
                    StringResolver2.formatString(R.string.erase_effect_unable_to_load, controller.getItemName(type)),
                    StringResolver2.getString(R.string.erase_effect_load_fail)
                )
        }

        MessageBus.INSTANCE.postToastText(message, 2000, PhotoEraserActivity::class.java)
    }

    override fun onSingleTap(e: MotionEvent) {
        (currentTool as? BaseEffect3.Touchable)?.onTap(this, e.x, e.y)
    }

    override fun onDetach() {
        // Observers are removed, the brush is reset to size 0 and cleared, and filters are
        // released. Each tool is released on its own, so one failing release does not stop the
        // rest.
        modeLiveData.removeObservers(lifecycleOwner)

        editorState.setBrushSize(0)
        editorState.clearAll()
        previewHelper.releaseAll()
        try {
            for (tool in toolsByMode.values) {
                try {
                    tool.release()
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
    }

    fun launchFinish(finish: (Int) -> Unit) {
        // The loader is shown before the coroutine starts and hidden on completion of any kind,
        // including cancellation. finish receives the tool index after the commit.
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch {
            saveHistory()
            finish(toolIndex)
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    @MainThread
    suspend fun applyEffect(job: CancellationState, controller: EffectStateManager, type: Int) {
        var currentType = type
        var effect = getEffect(currentType)
        val source = displayBitmap
        if (source == null) {
            job.cancel()
            return
        }
        // A cached result is shown at once, and the job is cancelled just as in the early-exit
        // paths below.
        val cached = effect.getCacheResult(source, smearRange)
        if (cached != null) {
            tempBitmap = cached
            controller.scrollToEffect(currentType)
            canvasView.invalidate()
            controller.onItemDeselected(currentType, true)
            job.cancel()
            return
        }
        if (effect is MaskedEffect) {
            val percent = getCurrentSmearRange(source)
            LogUtils2.log("test_", "percent = " + percent)
            // Coverage must lie in [0.0002, 0.9]. For example, 0.95 fails, and so does -1, the
            // value left when nothing has been measured.
            if (percent < 0.0002f || percent > 0.9f) {
                failToast(controller, currentType)
                job.cancel()
                return
            }
        }
        LogUtils2.log("test_", "", effect, effect.javaClass.simpleName, effect.isCacheable())
        // Cacheable effects need a network connection; offline, the item is locked and the job
        // ends.
        if (effect.isCacheable() && !NetworkUtils.isConnected()) {
            val message = StringResolver2.formatString(R.string.erase_effect_fail, controller.getItemName(currentType))
            MessageBus.INSTANCE.postToastText(message, 2000, PhotoEraserActivity::class.java)
            controller.setItemLocked(currentType, true)
            job.cancel()
            return
        }

        var unlocked = false
        // Types 6 and 8 use the unlock dialog, disallowed items use the smear unlock, and the rest
        // use the effect unlock. A refusal returns without running the effect, and unlocked
        // records that a reward has to be consumed on success.
        if (controller.isEffectEnabled(currentType)) {
            job.onStateChanged(false)
            if (currentType == 6 || currentType == 8) {
                if (!showUnlockDialogUi(controller)) {
                    return
                }
            } else if (!controller.isAllowed(currentType)) {
                val isVip = VipManager.getInstance().isVip()
                if (!checkSmearUnlock(controller.getItemName(currentType))) {
                    return
                }
                if (!isVip) {
                    controller.resumeAiEffects()
                }
            } else {
                if (!checkEffectUnlock(currentType)) {
                    return
                }
                controller.resumeAiEffects()
            }
            unlocked = true
        }
        job.onStateChanged(true)

        if (effect.isCacheable() && controller.isItemLocked(currentType)) {
            val message = StringResolver2.formatString(R.string.erase_effect_retry, controller.getItemName(currentType))
            MessageBus.INSTANCE.postToastText(message, 2000, PhotoEraserActivity::class.java)
        }

        var success: Boolean
        try {
            controller.setItemChecked(currentType, true)
            // Locks the item if the job is cancelled while the effect runs. The finally block
            // removes the handler, so it applies only during this call.
            val cancelHandler: (Throwable?) -> Unit = {
                controller.setItemLocked(currentType, true)
            }
            job.invokeOnCancellation(cancelHandler)

            var bitmap = try {
                effect.coroutineProcess(source, smearRange)
            } finally {
                job.removeCancellationHandler(cancelHandler)
            }

            val grantedByUnlock = unlocked
            val onSuccess: (Bitmap) -> Unit = { resultBitmap ->
                tempBitmap = resultBitmap
                controller.scrollToEffect(currentType)
                controller.onItemDeselected(currentType, false)
                if (grantedByUnlock) {
                    UnlockHelper.recordUnlock(12)
                    UnlockHelper.getInstance().unlockData.consumeRewardAndSave()
                    UnlockHelper.refresh()
                }
            }
            val onFailure: () -> Unit = {
                failToast(controller, currentType, effect.error)
                controller.onEffectChanged(currentType)
            }

            if (bitmap != null) {
                onSuccess(bitmap)
                EffectStats.record("" + effect)
                success = true
            } else {
                // Only one retry is made: it requires the type still to be the controller's
                // current one and a successful swap.
                if (currentType == controller.getCurrentEffectId() && controller.swapEffects()) {
                    currentType = controller.getCurrentEffectId()
                    effect = getEffect(currentType)
                    bitmap = effect.coroutineProcess(source, smearRange)
                }
                if (bitmap == null) {
                    onFailure()
                    EffectStats.record("" + effect)
                    success = false
                } else {
                    onSuccess(bitmap)
                    EffectStats.record("" + effect)
                    success = true
                }
            }
        } catch (e: Exception) {
            controller.setItemLocked(currentType, true)
            success = false
        }
        canvasView.invalidate()
        if (!success) {
            job.cancel()
        }
    }

    private suspend fun recordState() {
        // The previous state goes to history before the new snapshot replaces it; performSmear has
        // already cleared the strokes by then.
        val state = fetchState()
        historyManager.recycleItem(state)
        currentTask = buildSession()
        refreshBaseTool()
    }

    private fun drawBitmapOnto(target: Bitmap?, source: Bitmap) {
        // Draws the source at the origin through the anti-aliased overlayPaint on a pooled canvas,
        // which is returned after use.
        val drawCanvas = CanvasPool.obtainCanvas()
        target?.let { drawCanvas.setBitmap(target) }
        drawCanvas.drawBitmap(source, 0f, 0f, overlayPaint)
        CanvasPool.recycleCanvas(drawCanvas)
    }
}
