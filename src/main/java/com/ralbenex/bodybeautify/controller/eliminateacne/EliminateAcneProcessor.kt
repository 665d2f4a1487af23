/*
 * Runs an acne-removal edit on the host view in either a manual brush mode or an auto mode. In
 * manual mode, drag callbacks collect strokes in the brush renderer, and the end of a gesture
 * sends the composite through the effect to make a new base image. In auto mode, the auto handle
 * reads the source bitmap and the 0..1 intensity through lambdas, and it delivers output either
 * through a listener or through a launched coroutine. `imageState` holds the mode, source, manual
 * mask and tag, while `pipelineInstance` takes undo/redo snapshots and the cache model. Call
 * `bindController` before relying on the controller-driven slider and mode updates; `onDetach`
 * releases the editor, the effect and the auto handle if it was created.
 */
package com.ralbenex.bodybeautify.controller.eliminateacne

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.activity.BaseActivity
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.seconds
import unnamed.ActivityStack
import unnamed.AppFeatures
import unnamed.BaseCanvasView
import unnamed.BaseSession
import unnamed.BrushMaskRenderer
import unnamed.DefaultEffect
import unnamed.EliminateAcneEffect
import unnamed.EliminateAcneState
import unnamed.EliminateAcneStore
import unnamed.FaceBeautyFilter2
import unnamed.HitTester
import unnamed.ImageCacheModel
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.LayeredCache
import unnamed.PaintSource
import unnamed.StrokeRenderer
import unnamed.ToggleStateSource

/**
 * The host supplies the current drawable, the draw matrix, `cacheMap`, the view size and
 * `invalidate`; every asynchronous step is launched in `scope`.
 */
open class EliminateAcneProcessor(
    val host: OrgDrawProxyView,
    val scope: CoroutineScope,
) : BaseCanvasView, BaseSession, PaintSource, ImageCacheModel.ImageCacheModelOwner, ImageCacheModel.Listener {

    /**
     * Resolved through the host's `cacheMap`, so views sharing that map get the same renderer
     * instance under the class-name key.
     */
    val manualEditor by lazy { createManualEditor() }
    /**
     * Built on first manual processing and wired to `manualEditor`, so it reads the strokes that
     * the drag callbacks record there.
     */
    val effectProcessor by lazy { createEffectProcessor() }
    /**
     * Stays null until `bindController`, so the safe calls on it in the mode and intensity methods
     * do nothing before binding.
     */
    private var composeListener: EliminateAcneComposeController.EliminateAcneChain? = null
    val strokePaint by lazy { createStrokePaint() }
    /**
     * Initialised eagerly with `manualEditor`, which forces that lazy value during construction,
     * so `host.cacheMap` and `host.getDrawMatrix()` must already be usable then.
     */
    private val brushRenderer = StrokeRenderer(manualEditor)
    /**
     * Guards `processManual` against overlapping runs; it is set before the launch and cleared
     * when the job completes.
     */
    private var processing = false
    /**
     * Captures the host's drawable bitmap once at construction; it may be null when the host has
     * no drawable.
     */
    private val imageState = EliminateAcneState(host.getCurrentDrawable()?.let { it.bitmap })
    /**
     * Only `setAutoIntensityImpl` assigns this, and it coerces the value into 0..1.
     */
    var autoIntensity = 0.5f
        private set
    /**
     * NaN means no pending value; `restoreAutoIntensity` fills it in auto mode and
     * `commitAutoIntensity` consumes it and resets it.
     */
    private var pendingIntensity = Float.NaN
    /**
     * Kept as a `Lazy` object rather than a delegate so `onDetach` can test `isInitialized()` and
     * avoid creating the handle just to close it.
     */
    private val autoProcessorLazy = lazy { createAutoProcessor() }
    private val pipelineInstance by lazy { createPipeline() }

    init {
        // An alpha of 100 out of 255 makes the stroke preview translucent white.
        brushRenderer.setColor(Color.argb(100, 255, 255, 255))
        brushRenderer.setTransformEnabled(false)
    }

    private fun createStrokePaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
        }
    }

    private fun createPipeline(): EliminateAcneStore {
        return EliminateAcneStore()
    }

    /**
     * The same value becomes the brush radius and the cursor paint width; the cursor draws a
     * circle of radius width/2, so a width of 40 shows a 20-pixel-radius disc.
     */
    fun applyStrokeWidth(width: Float) {
        manualEditor.setBrushRadius(width)
        strokePaint.strokeWidth = width
    }

    private fun createEffectProcessor(): DefaultEffect {
        return DefaultEffect(
            AppFeatures.isFeatureSix(),
            AppUtils.getApplication(),
            manualEditor
        )
    }

    /**
     * Reuses a cached renderer when the key holds one. If the key holds another type, the mismatch
     * is reported and a fresh renderer is returned without replacing the cached entry. The host's
     * current draw matrix is applied on every creation.
     */
    private fun createManualEditor(): BrushMaskRenderer {
        val key = BrushMaskRenderer::class.java.name
        val handle = if (host.cacheMap.containsKey(key)) {
            when (val cached = host.cacheMap.get(key)) {
                is BrushMaskRenderer -> cached
                else -> {
                    AppFeatures.reportException(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 ${BrushMaskRenderer::class.java.canonicalName} ,发现的是 $cached"
                        )
                    )
                    BrushMaskRenderer()
                }
            }
        } else {
            BrushMaskRenderer().also {
                host.cacheMap.put(0, key, it)
            }
        }
        handle.setTransform(host.getDrawMatrix())
        return handle
    }

    /**
     * Same lookup pattern as `createManualEditor`, in slot 1. It is invoked through
     * `helperFactory` whenever the auto handle asks for a helper.
     */
    private fun createOffscreenHelper(): OffScreenGLSurfaceHelper {
        val key = OffScreenGLSurfaceHelper::class.java.name
        return if (host.cacheMap.containsKey(key)) {
            when (val cached = host.cacheMap.get(key)) {
                is OffScreenGLSurfaceHelper -> cached
                else -> {
                    AppFeatures.reportException(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 $cached"
                        )
                    )
                    OffScreenGLSurfaceHelper()
                }
            }
        } else {
            OffScreenGLSurfaceHelper().also {
                host.cacheMap.put(1, key, it)
            }
        }
    }

    private fun createDefaultOptions(): FaceBeautyFilter2 {
        return FaceBeautyFilter2()
    }

    /**
     * The providers are lambdas, so each auto run reads the current `imageState.source` and
     * `autoIntensity` rather than values fixed at creation.
     */
    private fun createAutoProcessor(): EliminateAcneAutoHandle {
        return EliminateAcneAutoHandle(
            scope = scope,
            helperFactory = { createOffscreenHelper() },
            processorFactory = { createDefaultOptions() },
            bitmapProvider = { imageState.source },
            intensityProvider = { autoIntensity },
        ).also { handle ->
            handle.setListener(object : EliminateAcneAutoHandle.ResultListener {
                override fun onResult(result: EliminateAcneAutoHandle.AutoModeResult) {
                    // Results pushed by the handle, such as those after `requestUpdate`, replace
                    // the base bitmap and trigger a redraw.
                    imageState.setBaseBitmap(result.output)
                    host.invalidate()
                }
            })
        }
    }

    fun isAutoMode() = imageState.autoMode

    /**
     * Cursor visibility is stored as `imageState.erasing`, which `onDragEnd` also clears.
     */
    fun isCursorVisible(): Boolean {
        return imageState.erasing
    }

    fun setCursorVisible(visible: Boolean) {
        imageState.erasing = visible
    }

    /**
     * Resets only the in-progress path; strokes already stored in `strokesValue` are kept.
     */
    override fun cancel() {
        manualEditor.pathValue.reset()
        host.invalidate()
    }

    /**
     * The cursor is drawn at the view centre, not at the touch point, and uses the stroke paint's
     * width as its diameter.
     */
    open fun drawBrushCursor(canvas: Canvas) {
        if (!isCursorVisible()) return
        canvas.drawCircle(
            host.width / 2f, host.height / 2f,
            strokePaint.strokeWidth / 2f, strokePaint
        )
    }

    /**
     * The matrix applies only between save and restore, and `finally` restores the canvas even if
     * the preview throws. The cursor is then drawn in view coordinates, and the clip keeps the
     * preview within the image bounds.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        if (image == null) return
        val saveCount = canvas.save()
        canvas.concat(matrix)
        try {
            canvas.clipRect(0f, 0f, image.width.toFloat(), image.height.toFloat())
            imageState.drawPreview(canvas, brushRenderer)
        } finally {
            canvas.restoreToCount(saveCount)
        }
        drawBrushCursor(canvas)
    }

    /**
     * The intensity is applied through a callback that runs only in auto mode. A non-null output
     * calls `onIntensityChanged` and stores 0 in the pipeline. A null output calls `onModeChanged`
     * and drops back to manual mode.
     */
    fun bindController(
        chain: EliminateAcneComposeController.EliminateAcneChain,
        radius: Float,
        autoIntensity: Float,
        onIntensityChanged: () -> Unit,
        onModeChanged: () -> Unit,
    ) {
        this.composeListener = chain
        applyStrokeWidth(radius)
        setAutoIntensityImpl(autoIntensity) { result ->
            if (result != null) {
                onIntensityChanged()
                pipelineInstance.setAutoIntensity(0f)
            } else {
                onModeChanged()
                imageState.setAutoMode(false, null)
            }
        }
    }

    override suspend fun redo() {
        pipelineInstance.redo(this)
    }

    override suspend fun undo() {
        pipelineInstance.undo(this)
    }

    /**
     * In auto mode this performs a full switch to manual mode with the mask; otherwise it only
     * replaces the mask and tag.
     */
    suspend fun setManualMask(bitmap: Bitmap?, tag: String?) {
        if (isAutoMode()) {
            switchToManualMode(bitmap, tag)
        } else {
            imageState.setManualMaskWithTag(bitmap, tag)
        }
        host.invalidate()
    }

    fun setAuto(
        enabled: Boolean,
        onLoadingChanged: (Boolean) -> Unit,
        onConfirm: (() -> Unit) -> Unit,
        onRestoreComplete: () -> Unit = {},
        onRestoreFailed: () -> Unit = {},
    ) {
        // Returns early when the requested mode is already the current one, so repeated toggles
        // start no work.
        if (enabled == isAutoMode()) return
        if (enabled) {
            enterAutoMode(
                onLoadingChanged = onLoadingChanged,
                onConfirm = onConfirm,
                onRestoreComplete = onRestoreComplete,
                onRestoreFailed = onRestoreFailed,
            )
        } else {
            enterManualMode(onLoadingChanged)
        }
    }

    fun setAutoIntensity(intensity: Float) {
        setAutoIntensityImpl(intensity)
    }

    /**
     * The auto handle is closed only if something already created it.
     */
    override fun onDetach() {
        manualEditor.clearAll()
        effectProcessor.reset()
        if (autoProcessorLazy.isInitialized()) {
            autoProcessorLazy.value.close()
        }
    }

    private fun enterAutoMode(
        onLoadingChanged: (Boolean) -> Unit,
        onConfirm: (() -> Unit) -> Unit,
        onRestoreComplete: () -> Unit,
        onRestoreFailed: () -> Unit,
    ) {
        // `imageState` invokes this block with its own result callback, and processing starts from
        // there rather than immediately.
        imageState.setAutoMode(true) { onResultReady ->
            processOrDefer(
                onConfirm = onConfirm,
                onLoadingChanged = onLoadingChanged,
                onRestoreComplete = onRestoreComplete,
                onRestoreFailed = onRestoreFailed,
                onResultReady = onResultReady,
            )
        }
    }

    private fun enterManualMode(
        onLoadingChanged: (Boolean) -> Unit,
    ) {
        // Loading is hidden before the mode flips so that no spinner outlives auto mode.
        onLoadingChanged(false)
        imageState.setAutoMode(false, null)
    }

    /**
     * For example, 1.4 becomes 1.0 and -0.2 becomes 0. Outside auto mode only the value is stored,
     * with no processing.
     */
    fun setAutoIntensityImpl(
        intensity: Float,
        onResultReady: ((Bitmap?) -> Unit)? = null,
    ) {
        autoIntensity = intensity.coerceIn(0f, 1f)
        if (isAutoMode()) {
            deliverBitmap(onResultReady)
        }
    }

    /**
     * Without a callback, the handle is only asked to update, and output arrives through the
     * listener set in `createAutoProcessor`. With a callback, `processImage` runs in a coroutine,
     * and a thrown exception is turned into a null output.
     */
    private fun deliverBitmap(onResultReady: ((Bitmap?) -> Unit)?) {
        if (onResultReady == null) {
            autoProcessorLazy.value.requestUpdate()
            return
        }
        scope.launch {
            val result = runCatching {
                autoProcessorLazy.value.processImage()
            }.getOrElse {
                EliminateAcneAutoHandle.AutoModeResult(null, 0f)
            }
            onResultReady(result.output)
        }
    }

    /**
     * Without a manual mask there is nothing to lose, so processing starts at once and takes no
     * history snapshot.
     */
    private fun processOrDefer(
        onConfirm: (() -> Unit) -> Unit,
        onLoadingChanged: (Boolean) -> Unit,
        onRestoreComplete: () -> Unit,
        onRestoreFailed: () -> Unit,
        onResultReady: (Bitmap) -> Unit,
    ) {
        // A manual mask exists: ask before switching and keep a history snapshot
        if (imageState.manualMask != null) {
            onConfirm {
                launchProcess(
                    captureSnapshot = true,
                    onLoadingChanged = onLoadingChanged,
                    onRestoreComplete = onRestoreComplete,
                    onRestoreFailed = onRestoreFailed,
                    onResultReady = onResultReady,
                )
            }
            return
        }
        launchProcess(
            captureSnapshot = false,
            onLoadingChanged = onLoadingChanged,
            onRestoreComplete = onRestoreComplete,
            onRestoreFailed = onRestoreFailed,
            onResultReady = onResultReady,
        )
    }

    /**
     * Loading is shown before the launch. `Main.immediate` lets the snapshot be taken on the main
     * thread before the auto output is requested. On success this method does not hide loading;
     * only the failure path clears it.
     */
    fun launchProcess(
        captureSnapshot: Boolean,
        onLoadingChanged: (Boolean) -> Unit,
        onRestoreComplete: () -> Unit,
        onRestoreFailed: () -> Unit,
        onResultReady: (Bitmap) -> Unit,
    ) {
        onLoadingChanged(true)
        scope.launch(Dispatchers.Main.immediate) {
            val snapshot = if (captureSnapshot) {
                pipelineInstance.runEliminateAcneUndo(this@EliminateAcneProcessor)
            } else {
                null
            }

            deliverResult(
                onFailure = {
                    onLoadingChanged(false)
                    onRestoreFailed()
                },
                onResultReady = onResultReady,
                onComplete = {
                    if (snapshot != null) {
                        // The snapshot is restored only after a non-null result has been handed
                        // over and the view invalidated.
                        pipelineInstance.restoreSnapshot(snapshot)
                    }
                    onRestoreComplete()
                },
            )
        }
    }

    private fun deliverResult(
        onFailure: () -> Unit,
        onResultReady: (Bitmap) -> Unit,
        onComplete: () -> Unit,
    ) {
        deliverBitmap { result ->
            notifyResult(
                onFailure = onFailure,
                onResultReady = onResultReady,
                onComplete = onComplete,
                result = result,
            )
        }
    }

    /**
     * On a non-null result the order is: hand over the bitmap, redraw, then complete; a null
     * result runs only `onFailure`.
     */
    private fun notifyResult(
        onFailure: () -> Unit,
        onResultReady: (Bitmap) -> Unit,
        onComplete: () -> Unit,
        result: Bitmap?,
    ) {
        when {
            result == null -> onFailure()
            else -> {
                onResultReady(result)
                host.invalidate()
                onComplete()
            }
        }
    }

    /**
     * Falls back to the host's current bitmap and calls `requestUpdate`, so the listener can later
     * replace the fallback with real output. If both are null, it only logs and never invokes
     * `onRestoreComplete`.
     */
    private fun recoverAutoResult(
        result: Bitmap?,
        onRestoreComplete: (Bitmap) -> Unit,
    ) {
        if (result != null) {
            onRestoreComplete(result)
            return
        }
        val original = host.getCurrentDrawable()?.let { it.bitmap }
        if (original != null) {
            LogUtils2.warn(
                TAG,
                "failed to get auto mode result, but original bitmap is available, recover to auto mode with original bitmap",
            )
            onRestoreComplete(original)
            deliverBitmap(null)
            return
        }
        LogUtils2.logError(TAG, "failed to recover to auto mode: both auto result and original bitmap are null")
    }

    open suspend fun getAutoResult(): ImageWrapper? {
        when {
            // The processed output is discarded; the call only brings the handle up to date before
            // the composite is built.
            isAutoMode() -> autoProcessorLazy.value.processImage()
        }

        return imageState.buildComposite()?.let { result ->
            ImageWrapper.fromBitmap(result)
        }
    }

    /** The page's history step of this edit: the picture as shown, kept in the disk cache. */
    suspend fun buildRenderResult(): LayeredCache<*, *>? {
        val overlay = imageState.manualMask
        // `autoIntensity` is checked whatever the mode, so manual mode with a positive intensity
        // still proceeds even when there is no mask.
        if (autoIntensity <= 0f && overlay == null) return null
        val result = getAutoResult()?.bitmap ?: return null
        val effect = EliminateAcneEffect()
        // A random key means every call stores a new disk-cache entry.
        val resultKey = java.util.UUID.randomUUID().toString()
        effect.diskCache.put(resultKey, result)
        return effect.saveValue(EliminateAcneEffect.AcneData(resultKey))
    }

    suspend fun updateAutoIntensity(intensity: Float) {
        // The intensity is stored first, so the `processImage` inside `switchToAutoMode` reads the
        // new value through `intensityProvider`.
        setAutoIntensityImpl(intensity)
        if (!isAutoMode()) {
            switchToAutoMode()
        }
        composeListener?.autoSliderState?.setValueProgrammatically(intensity)
    }

    suspend fun switchToAutoMode() {
        // These checks only fire in debug builds; in release builds `require` sees true and
        // passes.
        require(!(AppFeatures.isDebugBuildCached() && isAutoMode())) { "already in auto mode, no need to recover" }
        // Processing finishes before the mode flips, and the captured output (possibly null) is
        // handed to `recoverAutoResult` when `imageState` asks for it.
        val bitmap = autoProcessorLazy.value.processImage().output
        require(!AppFeatures.isDebugBuildCached() || bitmap != null) { "auto process result is null" }
        imageState.setAutoMode(true) { onRestoreComplete ->
            recoverAutoResult(bitmap, onRestoreComplete)
        }
        host.invalidate()
        composeListener?.autoModeState?.value = true
    }

    suspend fun switchToManualMode(bitmap: Bitmap?, tag: String?) {
        require(!(AppFeatures.isDebugBuildCached() && !isAutoMode())) { "already in manual mode, no need to recover" }
        // The output is discarded; the mode is switched and the mask is applied after the call
        // returns.
        autoProcessorLazy.value.processImage()
        imageState.setAutoMode(false, null)
        imageState.setManualMaskWithTag(bitmap, tag)
        host.invalidate()
        composeListener?.autoModeState?.value = false
    }

    override fun onDragStart(e: MotionEvent, x: Float, y: Float) {
        // Drag input is ignored until `imageState` reports it is ready to commit, and the same
        // gate applies to the move and transform handlers.
        if (!imageState.isReadyToCommit()) return
        manualEditor.startStroke(x, y)
        host.invalidate()
    }

    override fun onDragMove(e: MotionEvent, x: Float, y: Float) {
        if (!imageState.isReadyToCommit()) return
        manualEditor.extendStroke(x, y)
        host.invalidate()
    }

    override fun onDragTransform(e: MotionEvent, x: Float, y: Float) {
        if (!imageState.isReadyToCommit()) return
        // The stroke is completed here; `onDragEnd` only hides the cursor.
        manualEditor.finishStroke(x, y)
        host.invalidate()
    }

    override fun getStrokeWidth(): Float {
        return manualEditor.getBrushRadius()
    }

    override fun onDragEnd(e: MotionEvent, x: Float, y: Float) {
        imageState.erasing = false
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(host, x, y)
    }

    /**
     * In manual mode every gesture starts with an empty path and an empty stroke list; auto mode
     * leaves them untouched.
     */
    override fun onGestureStart() {
        when {
            imageState.autoMode -> return
            else -> {
                manualEditor.pathValue.reset()
                manualEditor.strokesValue.clear()
                host.invalidate()
            }
        }
    }

    override fun onGestureEnd() {
        when {
            // Processing runs only in manual mode with at least one recorded stroke.
            !imageState.autoMode && manualEditor.strokesValue.isNotEmpty() -> processManual()
        }
    }

    /**
     * The default source is computed at each call from the current composite. A null source
     * returns before `processing` is set. A `BaseActivity` on top supplies a loading dialog that
     * times the run at 30 seconds.
     */
    open fun processManual(source: Bitmap? = imageState.buildComposite()) {
        when {
            processing -> {
                LogUtils2.logError(TAG, "process is already running")
                return
            }
        }

        val input = source ?: return
        val processor = effectProcessor
        val activity = ActivityStack.getTopActivity()
        val loadingDialog = (activity as? BaseActivity<*>)?.getLoadDialog()
        // Set before the launch, so a second call that arrives before the coroutine starts is
        // rejected.
        processing = true

        scope.launch(Dispatchers.Main) {
            LogUtils2.d(
                TAG,
                "process input: $input, effect: $processor, context: ${manualEditor.strokesValue.size}",
                input,
            )
            val result = if (loadingDialog != null) {
                loadingDialog.runTimedLoadingResult(isCancel = 30.seconds) {
                    processBitmap(input, processor)
                }
            } else {
                runCatching { processBitmap(input, processor) }
            }
            val error = result.exceptionOrNull()
            // Cancellation is not logged as an error; other failures are logged.
            if (error != null && error !is CancellationException) {
                LogUtils2.logError(TAG, "process failed", error)
            }
        }.invokeOnCompletion { err ->
            clearProcessingFlag(err)
        }
    }

    private fun clearProcessingFlag(err: Throwable?) {
        processing = false
    }

    /**
     * In auto mode any intensity above 0 counts as a change; in manual mode `imageState` decides.
     */
    override fun hasPendingChanges(): Boolean {
        LogUtils2.d(
            TAG,
            "check hasChange, isAuto: ${isAutoMode()}, autoIntensity: $autoIntensity, manualOverlay: ${getManualOverlay()}, manualOverlayKey: ${getManualOverlayKey()}",
        )

        if (isAutoMode()) {
            return autoIntensity > 0f
        } else {
            return imageState.hasChanges()
        }
    }

    /**
     * In auto mode this records the current intensity for `commitAutoIntensity`; in manual mode it
     * shows the cursor instead.
     */
    fun restoreAutoIntensity() {
        when {
            isAutoMode() -> pendingIntensity = autoIntensity
            else -> {
                setCursorVisible(true)
                host.invalidate()
            }
        }
    }

    fun commitAutoIntensity() {
        val commitChanges = isAutoMode()

        when {
            commitChanges -> {
                // With pending 0.5 and current 0.8, the pipeline receives 0.5; with equal values
                // or a NaN pending value, nothing is recorded.
                if (autoIntensity != pendingIntensity && !pendingIntensity.isNaN()) {
                    pipelineInstance.setAutoIntensity(pendingIntensity)
                }
                pendingIntensity = Float.NaN
            }

            else -> {
                setCursorVisible(false)
                host.invalidate()
            }
        }
    }

    override val cacheModel: ImageCacheModel<*>
        get() = pipelineInstance.getStateFlowModel()

    /**
     * Strokes are cleared in `finally`, so a failed run is not reprocessed by the next gesture. On
     * the main thread, the value from `runEliminateAcne` is captured before `imageState` takes the
     * result and is then passed to `setState`.
     */
    suspend fun processBitmap(bitmap: Bitmap, effect: DefaultEffect): Bitmap? {
        val result = try {
            effect.coroutineProcess(bitmap)
        } finally {
            manualEditor.strokesValue.clear()
        }
        LogUtils2.d(
            TAG,
            "process result: $result, context: ${manualEditor.strokesValue.size}",
            result?.isRecycled,
            result,
        )
        if (result != null) {
            withContext(Dispatchers.Main) {
                val snapshot = pipelineInstance.runEliminateAcne(this@EliminateAcneProcessor)
                imageState.onEffectResult(result)
                pipelineInstance.setState(this@EliminateAcneProcessor, snapshot)
                host.invalidate()
            }
        }
        return result
    }

    /**
     * Both the painter and `cacheModel` come from the same `pipelineInstance`.
     */
    override fun getPainter(): ToggleStateSource {
        return pipelineInstance.mutableStateFlow()
    }

    fun getManualOverlay(): Bitmap? {
        return imageState.manualMask
    }

    fun getManualOverlayKey(): String? {
        return imageState.tag
    }

    companion object {
        private const val TAG = "test_"
    }
}
