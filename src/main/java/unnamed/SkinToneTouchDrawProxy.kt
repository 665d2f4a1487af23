/*
 * Runs a skin-tone brush mode on a host canvas view. It draws the latest render output, or the
 * source image when there is none, and lays a half-transparent alpha mask over it that the user
 * paints with touch strokes. Drag callbacks build a Path in image coordinates through the inverted
 * draw matrix, and each finished stroke becomes a PathEntry. onGestureEnd draws the strokes into
 * the mask bitmap and pushes a keyed history entry. setBackgroundFill must run first, because it
 * creates the brush and mask and snapshots history, and renderBitmap ends the edit by keeping or
 * rolling back that snapshot.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import androidx.annotation.ColorInt
import com.ralbenex.bodybeautify.controller.skintone.SkinToneRenderTask
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask.TaskDead
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask.TaskFailureResult
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask.TaskSuccessResult
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 肤色画笔模式代理。
 */
class SkinToneTouchDrawProxy(
    private val host: OrgDrawProxyView,
    private val scope: CoroutineScope,
) : BaseSession, CanvasView, BaseCanvasView {

    companion object {
        private const val TAG = "SkinToneTouchDrawProxy"
    }

    /**
     * Shared by every drawing and touch method: the inverse matrix, the live path, committed
     * entries, paints and the mask bitmap.
     */
    private val drawState: DrawingState by lazy { DrawingState() }
    /**
     * Kept as a Lazy so recycle can check isInitialized and avoid creating the view model just to
     * reload it.
     */
    private val historyLazy = lazy { SkinToneViewModel() }
    val history by historyLazy

    /**
     * Set only by attachRenderTask and cleared by recycle, so enqueueRender does nothing until a
     * task is attached.
     */
    private var controller: SkinToneRenderTask? = null
    private var brushConfig: BackgroundSource? = null
    /**
     * Latest successful render output. drawBitmap prefers it over the host image, and
     * hasMaskBitmap reports only whether it exists.
     */
    private var cachedBitmap: Bitmap? = null
    /**
     * While true, onDraw draws only the plain image and skips the render output, mask overlay and
     * cursor.
     */
    private var originalVisible = false
    /**
     * History snapshot taken by setBackgroundFill. renderBitmap drops it on apply and restores it
     * on cancel.
     */
    private var pendingStackState: SkinToneStackSnapshot? = null

    // 跟踪当前编辑使用的 mask key
    private var currentMaskKey: String? = null
    // 进入编辑时保存的原始 mask key（用于退出时恢复）
    private var savedMaskKey: String? = null

    override fun invalidate() {
        host.invalidate()
    }

    /**
     * Writes the inverse of the host draw matrix into drawState.matrix so view touch points map to
     * image pixels. If the matrix is not invertible it returns false and leaves the previous
     * inverse in place.
     */
    fun invert(): Boolean {
        val state = drawState
        return host.getDrawMatrix().invert(state.matrix)
    }

    /**
     * The field is cleared before stop(), so a later attachRenderTask builds a new task. History
     * is reloaded only if it was already created.
     */
    override fun recycle() {
        val t = controller
        controller = null
        t?.stop()
        cachedBitmap = null
        originalVisible = false
        drawState.release()
        brushConfig = null
        pendingStackState = null
        currentMaskKey = null
        savedMaskKey = null
        if (historyLazy.isInitialized()) {
            history.reload()
        }
    }

    /**
     * History writes its state into this proxy off the main thread, then the redraw and undo/redo
     * sync run on Main.
     */
    override suspend fun reloadHistory() {
        history.emit(this)
        withContext(Dispatchers.Main) {
            invalidate()
            syncStackState()
        }
    }

    override suspend fun updateHistory() {
        history.update(this)
        withContext(Dispatchers.Main) {
            invalidate()
            syncStackState()
        }
    }

    override fun enqueueRender() {
        controller?.start(scope)
    }

    /**
     * Creates the task only once, so later calls keep the first task and ignore the new params and
     * engine. Failures are only logged and the previous cachedBitmap stays on screen.
     */
    fun attachRenderTask(params: ControllerHost, engine: SkinToneDetector): CanvasView {
        if (controller == null) {
            val task = SkinToneRenderTask(params, engine)
            task.setListener(object : CoroutineConflateCycleTask.TaskListener<SkinToneTaskParam, RenderOutput> {
                override fun onResult(result: CoroutineConflateCycleTask.TaskResult<SkinToneTaskParam, RenderOutput>) {
                    when (result) {
                        is TaskSuccessResult -> {
                            cachedBitmap = result.result.bitmap
                            host.invalidate()
                        }

                        is TaskFailureResult ->
                            LogUtils2.e(TAG, "render failed: ${result.exception.message}", result.exception)

                        is TaskDead ->
                            LogUtils2.e(TAG, "render task stopped: ${result.throwable.message}", result.throwable)
                    }
                }
            })
            controller = task
        }
        return this
    }

    /**
     * Awaits one render run directly. A failed or dead run falls back to the last cached bitmap,
     * and without a task the result is just the cached bitmap, possibly null.
     */
    suspend fun currentResult(): Bitmap? {
        val t = controller
        if (t == null) return cachedBitmap
        val taskResult = t.runOne()
        when (taskResult) {
            is TaskSuccessResult -> {
                val result = taskResult.result
                cachedBitmap = result.bitmap
                return result.bitmap
            }

            is TaskFailureResult ->
                LogUtils2.e(TAG, "getResultBitmap failed: ${taskResult.exception.message}", taskResult.exception)

            is TaskDead ->
                LogUtils2.e(TAG, "getResultBitmap task stopped: ${taskResult.throwable.message}", taskResult.throwable)
        }
        return cachedBitmap
    }

    /**
     * With apply, pending strokes are drawn into the mask before it is read, and history keeps the
     * pushed entries. Without apply, history and the mask key roll back to the setBackgroundFill
     * snapshot and null is returned. In both cases brushConfig is cleared, which turns off the
     * overlay, cursor and touch handling.
     */
    override fun renderBitmap(apply: Boolean): Bitmap? {
        val result = if (apply) {
            commitStrokesToMask(drawState)
            drawState.currentMaskBitmap
        } else {
            null
        }
        drawState.release()
        if (apply) {
            pendingStackState = null
            savedMaskKey = null
        } else {
            restoreStackState()
        }
        brushConfig = null
        host.invalidate()
        return result
    }

    override fun showOriginal() {
        originalVisible = true
        host.invalidate()
    }

    override fun hideOriginal() {
        originalVisible = false
        host.invalidate()
    }

    /**
     * Drops the drawing state without touching history or the mask key.
     */
    override fun cancelEdit() {
        drawState.resetForEdit()
        host.invalidate()
    }

    override fun hasMaskBitmap() = cachedBitmap != null

    /**
     * Returns 0 when no brush is configured.
     */
    override fun getStrokeWidth() = brushConfig?.getSliderValue() ?: 0f

    /**
     * brushConfig must be set before createBrush, because createBrush reads its background bitmap
     * to build the mask.
     */
    override fun setBackgroundFill(cfg: BackgroundSource, @ColorInt tole: Int) {
        brushConfig = cfg
        createBrush(tole)
        // History is snapshotted when editing starts, so renderBitmap(false) can roll back to this
        // point.
        saveStackState()
        syncStackState()
        host.invalidate()
    }

    /**
     * Draw order: base image, then the mask overlay with its strokes, then the cursor. The overlay
     * and cursor appear only while the config reports busy.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        if (originalVisible) {
            image?.draw(canvas, matrix)
            return
        }
        drawBitmap(canvas, matrix, image)
        val cfg = brushConfig
        val active = cfg?.isBusy() ?: false
        if (cfg == null || !active) return
        drawState.currentMaskBitmap?.let {
            drawMaskLayer(drawState, canvas, matrix, it, cfg)
        }
        drawBrushCursor(drawState, canvas, cfg)
    }

    /**
     * Claims the gesture only while the brush is busy, so other handlers get touches when no brush
     * is set.
     */
    override fun onDown(e: MotionEvent): Boolean {
        val cfg = brushConfig ?: return false
        return cfg.isBusy()
    }

    override fun hitTest(px: Float, py: Float): Boolean = HitTester.hitTest(host, px, py)

    /**
     * Starting a stroke also needs a mask bitmap (canDraw). Setting isDirty is what lets the move
     * and transform callbacks add points.
     */
    override fun onDragStart(e: MotionEvent, px: Float, py: Float) {
        val cfg = brushConfig ?: return
        if (!canDraw(cfg)) return
        val state = drawState
        addPoint(state, px, py, move = false)
        state.point.set(px, py)
        state.isDirty = true
        host.invalidate()
    }

    override fun onDragMove(e: MotionEvent, px: Float, py: Float) {
        val state = drawState
        if (!state.isDirty) return
        addPoint(state, px, py, move = true)
        state.point.set(px, py)
        host.invalidate()
    }

    /**
     * Ends the stroke: it adds the last point, turns the live path into a PathEntry and clears
     * isDirty so later moves are ignored.
     */
    override fun onDragTransform(e: MotionEvent, px: Float, py: Float) {
        val state = drawState
        if (!state.isDirty) return
        addPoint(state, px, py, move = true)
        state.point.set(px, py)
        commitStroke(state)
        state.isDirty = false
        host.invalidate()
    }

    override fun cancel() {
        val cfg = brushConfig ?: return
        if (!canDraw(cfg)) return
        drawState.resetForEdit()
    }

    /**
     * A push happens only if committed entries exist; a live path alone does not trigger one. The
     * strokes are drawn into the mask and the key cleared in the completion handler, after the key
     * has been resolved and pushed.
     */
    override fun onGestureEnd() {
        val cfg = brushConfig ?: return
        if (!cfg.isBusy() || drawState.pathEntries.isEmpty()) return
        pushStack {
            commitStrokesToMask(drawState)
            clearMaskKey()
        }
    }

    fun clearMaskKey() {
        currentMaskKey = null
    }

    /**
     * True only between onDragStart and onDragTransform while the brush is busy.
     */
    fun isInEditMode(): Boolean {
        val cfg = brushConfig ?: return false
        return cfg.isBusy() && drawState.isDirty
    }

    override fun onInterceptTouch(e: MotionEvent): Boolean = false

    /**
     * extractAlpha gives a new alpha-only bitmap, so painting never alters the config's own
     * bitmap. A missing or recycled source leaves the mask null, and canDraw then refuses strokes.
     */
    private fun createBrush(@ColorInt color: Int) {
        val state = drawState
        state.resetForEdit()
        val source = brushConfig?.getBackgroundBitmap()
        state.currentMaskBitmap = if (source != null && !source.isRecycled) source.extractAlpha() else null

        // 创建画笔
        state.firstPaint.color = color
        state.firstPaint.alpha = 255
    }

    /**
     * tempPoints is a reused two-float buffer. The inverse is recomputed only when a stroke
     * starts, so a zoom during a stroke takes effect on the next one. A move on an empty path
     * starts with moveTo rather than drawing from the origin.
     */
    private fun addPoint(state: DrawingState, px: Float, py: Float, move: Boolean) {
        state.tempPoints[0] = px
        state.tempPoints[1] = py
        if (!move) {
            invert()
        }
        val path = state.matrix
        path.mapPoints(state.tempPoints)
        val x = state.tempPoints[0]
        val y = state.tempPoints[1]
        if (move && !state.path.isEmpty) {
            state.path.lineTo(x, y)
        } else {
            state.path.moveTo(x, y)
        }
    }

    /**
     * Uses the width and blur stored in the entry, so finished strokes keep their size if the
     * slider changes later.
     */
    private fun getPaint(state: DrawingState, paint: Paint, entry: PathEntry) {
        val size = entry.strokeWidth
        val style = entry.strokeBlur
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = size
        paint.maskFilter = if (style > 0f) state.firstBuffer.obtain(style) else null
    }

    /**
     * Sizes are converted to image units with the inverse matrix scale. Example: view zoomed 2x
     * gives mapRadius(1f) = 0.5, so a 40 px width becomes 20 image px.
     */
    private fun getBrushPaint(state: DrawingState, paint: Paint, cfg: BackgroundSource) {
        val scale = state.matrix.mapRadius(1f)
        val width = calcRadius(cfg) * scale
        val feather = calcFeather(cfg) * scale
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = width
        paint.maskFilter = if (feather > 0f) state.firstBuffer.obtain(feather) else null
    }

    private fun canDraw(cfg: BackgroundSource): Boolean {
        val active = cfg.isBusy()
        return active && drawState.currentMaskBitmap != null
    }

    /**
     * Example: preset 80 gives factor 20, so radius = (1 - 20*0.5/100) * slider = 0.9 * slider,
     * which is 45 for slider 50. Preset 100 gives the full slider, and preset 0 or below gives
     * half.
     */
    private fun calcRadius(cfg: BackgroundSource): Float {
        val end = calcOpacityFactor(cfg)
        return (1f - end * 0.5f / 100f) * cfg.getSliderValue()
    }

    /**
     * The outer save and concat put drawing in image coordinates. saveLayerAlpha at 128 blends the
     * whole overlay at about half opacity. The mask is drawn before the xfermode is set, so only
     * the strokes use xModeMode.
     */
    private fun drawMaskLayer(state: DrawingState, canvas: Canvas, matrix: Matrix, maskBitmap: Bitmap, cfg: BackgroundSource) {
        val resetToCount = canvas.save()
        canvas.concat(matrix)
        try {
            val counts = canvas.saveLayerAlpha(0f, 0f, maskBitmap.width.toFloat(), maskBitmap.height.toFloat(), 128)
            canvas.drawBitmap(maskBitmap, 0f, 0f, state.firstPaint)
            if (cfg.isShowMask()) state.firstPaint.xfermode = state.xModeMode else state.firstPaint.xfermode = null

            // 绘制已完成的画笔
            state.pathEntries.forEach { brush ->
                getPaint(state, state.firstPaint, brush)
                canvas.drawPath(brush.path, state.firstPaint)
            }

            // 绘制当前正在编辑的画笔
            if (!state.path.isEmpty) {
                getBrushPaint(state, state.firstPaint, cfg)
                canvas.drawPath(state.path, state.firstPaint)
            }

            // Reset so the plain mask draw in the next frame, and other users of firstPaint, start
            // without leftover blend or blur.
            state.firstPaint.xfermode = null
            state.firstPaint.maskFilter = null
            canvas.restoreToCount(counts)
        } finally {
            canvas.restoreToCount(resetToCount)
        }
    }

    /**
     * Drawn in view coordinates with no concat. It follows the last touch point while stroking and
     * sits at the host centre otherwise, shown only if preview is enabled or a stroke is active.
     */
    private fun drawBrushCursor(state: DrawingState, canvas: Canvas, brush: BackgroundSource) {
        val visible = brush.isPreviewEnabled()
        if (!visible && !state.isDirty) return

        val point = if (state.isDirty) {
            state.point.x to state.point.y
        } else {
            host.width / 2f to host.height / 2f
        }
        val x = point.component1()
        val y = point.component2()
        val stroke = brush.getSliderValue()
        val radius = calcRadius(brush)
        val feather = calcFeather(brush).takeIf { it > 0f }

        state.ignoreBrush.style = Paint.Style.FILL
        state.ignoreBrush.color = Color.WHITE
        state.ignoreBrush.maskFilter = feather?.let { state.secondBuffer.obtain(it) }
        // Filled disc whose diameter equals the hard radius value, feathered by the same feather
        // amount, and never smaller than 1 px.
        canvas.drawCircle(x, y, (radius / 2f).coerceAtLeast(1f), state.ignoreBrush)
        state.ignoreBrush.maskFilter = null

        state.reEnabledPaint.style = Paint.Style.STROKE
        state.reEnabledPaint.color = DrawingState.ringColor
        state.reEnabledPaint.strokeWidth = state.density
        // Outer ring at the full slider diameter, inset by half the ring width so the ring stays
        // inside it. Example: slider 50 and density 3 give radius 23.5.
        val strokeRadius = (stroke / 2f - state.density / 2f).coerceAtLeast(1f)
        canvas.drawCircle(x, y, strokeRadius, state.reEnabledPaint)
    }

    /**
     * The feather is the part of the slider not used by the hard radius. Example: slider 50 and
     * radius 45 give 5, and preset 100 gives 0, which means no blur filter.
     */
    private fun calcFeather(cfg: BackgroundSource): Float {
        val diameter = cfg.getSliderValue()
        val radius = calcRadius(cfg)
        return diameter - radius
    }

    /**
     * Each save uses a fresh random key. ALPHA_8 masks are copied to ARGB_8888 before storing, and
     * only that copy is recycled, even if saving throws; the caller's bitmap is left untouched.
     */
    private suspend fun saveMaskBitmap(maskBitmap: Bitmap): String {
        return withContext(Dispatchers.IO) {
            val key = UUID.randomUUID().toString()
            val source = if (maskBitmap.config == Bitmap.Config.ALPHA_8) {
                maskBitmap.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                maskBitmap
            }
            try {
                history.getStore().saveBitmap(key, source)
                key
            } finally {
                if (source !== maskBitmap) source.recycle()
            }
        }
    }

    /**
     * Skips work when the key is unchanged. Loading runs on IO, and non-alpha bitmaps are reduced
     * with extractAlpha to match the mask format createBrush produces. A null or blank key clears
     * the mask, which disables drawing.
     */
    suspend fun updateMaskKey(maskKey: String?) {
        if (currentMaskKey == maskKey) return
        currentMaskKey = maskKey
        val newMask = withContext(Dispatchers.IO) {
            if (maskKey.isNullOrBlank()) {
                null
            } else {
                val bitmap = history.getStore().getBitmap(maskKey, true)
                // 打印日志期间保存并恢复日志器的 depth/offset
                val depth = LogUtils2.state.depth
                val offset = LogUtils2.state.offset
                if (LogUtils2.state.isEnabled) {
                    var savedDepth = depth
                    var savedOffset = offset
                    synchronized(LogUtils2.state) {
                        savedDepth = LogUtils2.state.depth
                        savedOffset = LogUtils2.state.offset
                    }
                    LogUtils2.state.depth = depth
                    LogUtils2.state.offset = offset
                    try {
                        LogUtils2.d(TAG, "setCurrentMaskKey: key=$maskKey, newMask=${bitmap?.width}x${bitmap?.height}", bitmap)
                    } finally {
                        synchronized(LogUtils2.state) {
                            // The earlier depth/offset are put back only if nothing else changed
                            // the logger while this message was printed.
                            if (LogUtils2.state.depth == depth && LogUtils2.state.offset == offset) {
                                LogUtils2.state.depth = savedDepth
                                LogUtils2.state.offset = savedOffset
                            }
                        }
                    }
                }
                // Blank keys and alpha-only bitmaps are used as they are, without a copy.
                if (bitmap != null && bitmap.config != Bitmap.Config.ALPHA_8) {
                    bitmap.extractAlpha()
                } else {
                    bitmap
                }
            }
        }
        withContext(Dispatchers.Main) {
            drawState.currentMaskBitmap = newMask
        }
    }

    /**
     * Returns an existing non-blank key unchanged. Otherwise it saves drawState.resultMaskBitmap,
     * not the live mask, and records the key on Main; it returns null when neither exists.
     */
    suspend fun ensureMaskKey(): String? {
        val mask = currentMaskKey
        if (!mask.isNullOrBlank()) return currentMaskKey

        val bitmap = drawState.resultMaskBitmap ?: return null

        val key = saveMaskBitmap(bitmap)
        withContext(Dispatchers.Main) {
            currentMaskKey = key
        }
        return currentMaskKey
    }

    /**
     * When there is a current mask but no key, it always saves that mask under a new key. When a
     * key exists, or there is no mask, it defers to ensureMaskKey.
     */
    private suspend fun resolveMaskKey(): String? {
        val bitmap = drawState.currentMaskBitmap
        val key = currentMaskKey
        if (!key.isNullOrBlank() || bitmap == null) {
            return ensureMaskKey()
        }
        return saveMaskBitmap(bitmap)
    }

    /**
     * The completion handler runs on success, failure or cancellation, so the loading indicator is
     * always hidden and `after` always runs. The pushed transition may carry a null key.
     */
    private fun pushStack(after: (() -> Unit)? = null) {
        MessageBus.INSTANCE.showLoad(null, false)
        scope.launch {
            val key = resolveMaskKey()
            // 打印日志期间保存并恢复日志器的 depth/offset
            val depth = LogUtils2.state.depth
            val offset = LogUtils2.state.offset
            if (LogUtils2.state.isEnabled) {
                var savedDepth = depth
                var savedOffset = offset
                synchronized(LogUtils2.state) {
                    savedDepth = LogUtils2.state.depth
                    savedOffset = LogUtils2.state.offset
                }
                LogUtils2.state.depth = depth
                LogUtils2.state.offset = offset
                try {
                    LogUtils2.d(TAG, "pushStack: key=$key")
                } finally {
                    synchronized(LogUtils2.state) {
                        if (LogUtils2.state.depth == depth && LogUtils2.state.offset == offset) {
                            LogUtils2.state.depth = savedDepth
                            LogUtils2.state.offset = savedOffset
                        }
                    }
                }
            }
            history.push(KeyedTransition(key)) { true }
        }.invokeOnCompletion { throwable ->
            after?.invoke()
            syncStackState()
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * Paired with restoreStackState, which renderBitmap(false) uses to undo everything pushed
     * since editing began.
     */
    private fun saveStackState() {
        pendingStackState = history.snapshot()
        savedMaskKey = currentMaskKey
    }

    /**
     * Passes undo and redo availability to the brush config, and does nothing when no brush is
     * set.
     */
    private fun syncStackState() {
        val len = brushConfig ?: return
        len.setLoadingState(
            !history.undoItems.isEmpty(),
            !history.redoItems.isEmpty()
        )
        // 打印日志期间保存并恢复日志器的 depth/offset
        val depth = LogUtils2.state.depth
        val offset = LogUtils2.state.offset
        if (LogUtils2.state.isEnabled) {
            var savedDepth = depth
            var savedOffset = offset
            synchronized(LogUtils2.state) {
                savedDepth = LogUtils2.state.depth
                savedOffset = LogUtils2.state.offset
            }
            LogUtils2.state.depth = depth
            LogUtils2.state.offset = offset
            try {
                LogUtils2.d(TAG, "syncStackState: undo=${history.undoItems.size}, redo=${history.redoItems.size}")
            } finally {
                synchronized(LogUtils2.state) {
                    if (LogUtils2.state.depth == depth && LogUtils2.state.offset == offset) {
                        LogUtils2.state.depth = savedDepth
                        LogUtils2.state.offset = savedOffset
                    }
                }
            }
            return
        }
    }

    /**
     * Paths are already in image coordinates, so they are drawn straight into the mask bitmap,
     * changing it in place. An empty stroke set or a recycled mask discards the strokes instead.
     */
    private fun commitStrokesToMask(state: DrawingState) {
        val cfg = brushConfig ?: return
        val maskBitmap = state.currentMaskBitmap ?: return
        if ((state.path.isEmpty && state.pathEntries.isEmpty()) || maskBitmap.isRecycled) {
            state.path.reset()
            state.pathEntries.clear()
            return
        }

        // Refreshes the inverse so the live path width uses the current zoom.
        invert()
        val paint = state.firstPaint
        paint.xfermode = if (cfg.isShowMask()) state.xModeMode else null
        val canvas = Canvas(maskBitmap)
        state.pathEntries.forEach { brush ->
            getPaint(state, paint, brush)
            canvas.drawPath(brush.path, paint)
        }

        if (!state.path.isEmpty) {
            getBrushPaint(state, paint, cfg)
            canvas.drawPath(state.path, paint)
        }

        paint.xfermode = null
        paint.maskFilter = null

        state.pathEntries.clear()
        state.path.reset()
        invalidate()
    }

    /**
     * Copies the path together with its width and feather at the current scale, so later zoom or
     * slider changes do not affect it.
     */
    private fun commitStroke(state: DrawingState) {
        val cfg = brushConfig ?: return
        val maskBitmap = state.currentMaskBitmap ?: return
        if (state.path.isEmpty || maskBitmap.isRecycled) {
            state.path.reset()
            return
        }
        invert()
        val scale = state.matrix.mapRadius(1f)
        val radius = calcRadius(cfg) * scale
        val feather = calcFeather(cfg) * scale
        state.pathEntries.add(PathEntry(Path(state.path), radius, feather))
        state.path.reset()
    }

    /**
     * Clamps 100 - preset into [0, 100]. Example: preset 130 gives 0, and preset -20 gives 100.
     */
    private fun calcOpacityFactor(cfg: BackgroundSource): Float {
        return (100f - cfg.getPresetValue()).coerceIn(0f, 100f)
    }

    /**
     * Without a snapshot, history is left as it is, but the saved mask key is still restored.
     */
    private fun restoreStackState() {
        pendingStackState?.let { history.applySelection(it) }
        pendingStackState = null
        currentMaskKey = savedMaskKey
        savedMaskKey = null
    }

    /**
     * The render output already includes the image, so the host image is drawn only when nothing
     * has been rendered yet.
     */
    private fun drawBitmap(
        canvas: Canvas,
        matrix: Matrix,
        image: ImageWrapper?,
    ) {
        val img = cachedBitmap
        if (img != null) {
            canvas.drawBitmap(img, matrix, null)
        } else {
            image?.draw(canvas, matrix)
        }
    }
}
