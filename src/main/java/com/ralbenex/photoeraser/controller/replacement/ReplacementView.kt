/*
 * Implements a region-replacement tool over an image. While no region exists, a one-finger stroke
 * draws a path with a magnifier preview, and on release the editor turns it into a destination
 * region that can then be moved and scaled. Applying a replacement pushes an operation onto the
 * undo history, writes the result into an image-sized mask bitmap, and rebuilds an overlay bitmap
 * (image plus mask) that is fed back to the blend pipeline through bit-flag refreshes. Undo and
 * redo both go through swap, which restores a state and returns the state it replaced. attach must
 * be called to connect the panels, and release frees the bitmaps, the job and the history.
 */
package com.ralbenex.photoeraser.controller.replacement

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.util.ConcurrentModificationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BaseCanvasView
import unnamed.BaseGestureView
import unnamed.BaseSession
import unnamed.BitmapLayer
import unnamed.BitmapPool2
import unnamed.BlendPipeline
import unnamed.CacheBitmapResolver
import unnamed.CanvasBitmapPainter
import unnamed.CanvasPool
import unnamed.DataHolder
import unnamed.DrawState
import unnamed.GenerationCachedString
import unnamed.GestureGate
import unnamed.HitTester
import unnamed.ImageSource2
import unnamed.ImageWrapper
import unnamed.ItemHandler
import unnamed.LogUtils2
import unnamed.Magnifier
import unnamed.ObservableMatrix
import unnamed.OrgDrawProxyView
import unnamed.PaintSource
import unnamed.UndoRedoHistory
import unnamed.ProcessCoroutineScope
import unnamed.ReplacementLayer
import unnamed.CornerPath
import unnamed.ToggleStateSource
import unnamed.NoTransformableEvent
import unnamed.TransitionState

/**
 * Acts as both the gesture handler and the drawing session for the tool. The page routes touches
 * through onTouchConsumed and drawing through onInterceptDraw.
 */
class ReplacementView(
    private val context: Context,
    private val canvasView: OrgDrawProxyView,
    private val lifecycleOwner: LifecycleOwner,
    private val onFinished: () -> Unit
) : BaseGestureView(),
    ObservableMatrix.ChangeListener,
    ItemHandler,
    BaseCanvasView,
    PaintSource,
    BaseSession {

    /**
     * Reused through update by ensureDisplayState. Its layer transform is what refresh flag 16
     * hands to the pipeline.
     */
    private var currentSession: ReplacementBitmapProxy? = null

    /**
     * Reset on ACTION_DOWN, so the panel is hidden and the gate set touching only once per gesture
     * the editor consumes.
     */
    private var dragging = false

    /**
     * True from a stroke's touch down until touch up or finish; while set, onDraw draws through
     * the magnifier.
     */
    private var previewActive = false

    /**
     * Tool read from the host at touch down and passed to editor.applyPath. 0 strokes the path
     * with the paint as set; any other value fills the path and then outlines it.
     */
    private var strokeMode: Int = 0

    /**
     * Set by attach. Every use is null-safe: before attach, panel updates are skipped and the
     * selected index reads as -1.
     */
    private var host: ReplacementAdjustments? = null

    /**
     * Image-sized bitmap created on demand by ensureMask. Applied replacements are written into
     * it, and its cache key tags each ReplacementBitmapOperate in the history.
     */
    private var maskBitmap: GenerationCachedString? = null

    /**
     * The image with the mask drawn over it, rebuilt by refreshOverlay. When present, it takes the
     * place of the canvas drawable as pipeline background and editor source.
     */
    private var overlayBitmap: BitmapLayer? = null

    /**
     * Returned by getPath. It is drawn as the stroke preview and handed to editor.applyPath on
     * touch up.
     */
    private val strokePath by lazy { CornerPath() }

    private val maskRenderer: Magnifier = Magnifier(context)

    private val density = Density(context)

    /**
     * Both paths share one options object; only the second gets its own color. The editor is also
     * reached from init through setOnChanged, so it is built during construction.
     */
    private val editor by lazy {
        val options = BlurRenderer.ConstantState()
        val path = ReplacementPath(density, options)
        val outlinePath = ReplacementPath(density, options)
        outlinePath.color = Color.parseColor("#C5D5FF")
        ReplacementOverlay(path, outlinePath, getPaint(), canvasView)
    }

    /**
     * Forwards view-matrix changes to the editor, which keeps its paths aligned with pan and zoom.
     */
    private val selector by lazy { ObservableMatrix.DeltaChangeListener(editor) }

    /**
     * Holds the touching, adjusting and enabled flags. Its isActive result decides whether
     * drawContent shows the pipeline result.
     */
    private val gestureGate = GestureGate(this)

    /**
     * Pipeline bitmaps are taken from and returned to Glide's shared bitmap pool rather than
     * allocated fresh each time.
     */
    val pipeline: BlendPipeline = BlendPipeline().also {
        it.setBitmapPool(object : BitmapPool2 {
            private val pool: BitmapPool = Glide.get(context).bitmapPool

            override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
                return pool.get(width, height, config)
            }

            override fun put(bitmap: Bitmap) {
                pool.put(bitmap)
            }
        })
    }

    /**
     * Holds the latest pipeline result. It is updated by runDelayedRefresh and performReplacement.
     */
    private val painter: ReplacementLayer = ReplacementLayer()

    /**
     * Snapshot of the observable matrix, refreshed by currentSnapshot before each editor.getState
     * call.
     */
    private val selectionState: ObservableMatrix.MatrixSnapshot

    init {
        // Shared paint: an 80 px stroke in red at alpha 100 of 255. drawPathStroke temporarily
        // changes it and then restores these fields.
        getPaint().strokeWidth = 80f
        getPaint().maskFilter = null
        getPaint().color = Color.argb(100, 255, 0, 0)

        // Wraps the current draw matrix so pan and zoom call onChanging and onChanged on this
        // view. release puts back a plain copy of the matrix.
        val matrix = ObservableMatrix(canvasView.getDrawMatrix())
        matrix.setListener(this)
        selectionState = matrix.createSnapshot()
        canvasView.setDrawMatrix(matrix)

        // Any new edit invalidates the redo entries.
        editor.setOnChanged {
            if (strokeStore.redoItems.isNotEmpty()) {
                try {
                    strokeStore.redoItems.clear()
                    strokeStore.updateFlags()
                } catch (e: Exception) {
                    LogUtils2.logException(e)
                }
            }
        }
    }

    /**
     * Starts the refresh loop as soon as the view is built. It lives as long as the lifecycle
     * scope unless release cancels it.
     */
    private val saveJob: Job = lifecycleOwner.lifecycleScope.launch { runDelayedRefresh() }

    @ColorInt
    private val maskColor: Int = Color.parseColor("#CCDA3535")

    /**
     * 4 dp converted to pixels; for example, at density 2.0 it is 8 px.
     */
    private val outlineWidth = with(density) { 4.dp.toPx() }

    /**
     * History of DrawState entries. Pushes happen in IO coroutines while reads happen on the
     * calling thread.
     */
    private val strokeStore by lazy { UndoRedoHistory<DrawState>() }

    override fun getPath(): CornerPath {
        return strokePath
    }

    private fun currentSnapshot(): ObservableMatrix.MatrixSnapshot {
        return selectionState.update()
    }

    /**
     * True once a region exists. Otherwise it is true only if the history holds an ImageSource2
     * entry. If the history changes during the scan, it is scanned once more, and if that also
     * throws, the answer is true.
     */
    fun canConfirm(): Boolean {
        return try {
            if (editor.isDstEmpty) {
                val items = strokeStore.undoItems
                if (items.isNullOrEmpty()) {
                    false
                } else {
                    items.any { it is ImageSource2 }
                }
            } else {
                true
            }
        } catch (e: ConcurrentModificationException) {
            try {
                strokeStore.undoItems.any { it is ImageSource2 }
            } catch (_: Exception) {
                true
            }
        }
    }

    /**
     * The editor gets each event first. The first event it consumes in a gesture hides the panel
     * and marks the gate as touching. A consumed UP or CANCEL clears both flags.
     */
    override fun onTouch(event: MotionEvent): Boolean {
        val actionMasked = event.actionMasked
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            dragging = false
        }

        val pass = editor.onTouchEvent(event)
        if (!dragging && pass) {
            host?.setPanelVisible(false)
            dragging = true
            gestureGate.setTouching(true)
        }

        if (pass && (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL)) {
            gestureGate.setTouching(false)
            dragging = false
        }
        return pass
    }

    /**
     * Pushes every layer once (flags 30 = 2|4|8|16) and then collects pipeline output over 100 ms
     * windows. A non-null event shows the loading indicator; each result replaces the painter's
     * source, redraws the view and hides the indicator.
     */
    suspend fun runDelayedRefresh() {
        pipeline.disable()
        refreshAll()
        pipeline.collectEvents(
            100.milliseconds,
            { event ->
                if (event != null) {
                    MessageBus.INSTANCE.showLoad(null, false)
                }
            }
        ) { result ->
            painter.updateSource(result.getOrNull(), pipeline.getBitmapPool())
            canvasView.invalidate()
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * swap restores the popped state and returns the state it replaced, which the history keeps
     * for the opposite direction.
     */
    suspend fun undo() {
        strokeStore.undo { swap(it) }
    }

    /**
     * Draws the image, then the mask, then one of three things. With no region, it draws the
     * stroke preview clipped to the display rect. With a pipeline result and an active gate, it
     * draws that result plus the editor overlay. Otherwise the editor draws its paths from the
     * overlay bitmap, or from the image if there is none.
     */
    private fun drawContent(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        image?.draw(canvas, matrix)

        maskBitmap?.draw(canvas, matrix)

        if (editor.isDstEmpty) {
            val clipRect = canvasView.renderer.displayRect()
            // Restoring in finally keeps the clip from leaking into later drawing even if drawing
            // throws.
            val saved = canvas.save()
            canvas.clipRect(clipRect)
            try {
                drawPathStroke(canvas)
            } finally {
                canvas.restoreToCount(saved)
            }
            return
        }

        if (!painter.isEmpty() && gestureGate.isActive()) {
            painter.drawWithOverlay(canvas, matrix, getPaint())
            editor.drawOverlay(canvas, getPaint())
            return
        }

        editor.drawWithPath(canvas, overlayBitmap ?: image, matrix, canvasView.renderer.displayRect(), getPaint())
    }

    /**
     * Mode 0 draws once with the paint as set. Other modes fill the path, then stroke it at
     * outlineWidth in maskColor, and then restore style, color and width on the shared paint.
     */
    private fun drawPathStroke(canvas: Canvas) {
        if (strokeMode == 0) {
            canvas.drawPath(getPath(), getPaint())
        } else {
            val oldStyle = getPaint().style
            val oldColor = getPaint().color
            val oldWidth = getPaint().strokeWidth

            getPaint().style = Paint.Style.FILL
            canvas.drawPath(getPath(), getPaint())

            getPaint().style = Paint.Style.STROKE
            getPaint().strokeWidth = outlineWidth
            getPaint().color = maskColor
            canvas.drawPath(getPath(), getPaint())

            getPaint().style = oldStyle
            getPaint().color = oldColor
            getPaint().strokeWidth = oldWidth
        }
    }

    /**
     * For a ReplacementBitmapOperate, the current mask key, selected index and editor state are
     * captured first. The mask is then re-patched only when its key differs from the state's key.
     * The returned operation holds the captured values. For example, if the mask key is A and the
     * state key is B, B's layer is written into the mask and an operation keyed A is returned, so
     * the next swap reverts it.
     */
    override suspend fun swap(state: DrawState): DrawState {
        return when (state) {
            is ReplacementBitmapOperate -> {
                val mask = ensureMask()
                val maskKey = if (mask != null) {
                    // An empty key stands for "no mask or no cache key".
                    mask.getOrCompute { CacheBitmapResolver.getCacheKey(it) ?: "" } ?: ""
                } else {
                    ""
                }
                val mode = host?.getSelectedIndex() ?: -1
                val cache = editor.getState(currentSnapshot())
                if (maskKey != state.key) {
                    applyPatch(state)
                }
                // Editor and panel changes run on the main thread, because swap is called from
                // history coroutines.
                withContext(Dispatchers.Main) {
                    restoreState(state)
                }
                host?.setSelectedIndex(state.type)
                ReplacementBitmapOperate(maskKey, mode, state.drawProxy, cache)
            }

            is TransitionState -> {
                val cacheData = editor.getState(currentSnapshot())
                withContext(Dispatchers.Main) {
                    restoreState(state)
                }
                val channel = host?.getSelectedIndex() ?: -1
                host?.setSelectedIndex(state.getChannel())
                LogUtils2.log("transition", state, channel)
                TransitionState(cacheData, channel)
            }

            else -> state
        }
    }

    /**
     * Does nothing without a region. The editor state is captured on the main thread before reset
     * and pushed as a TransitionState, so undo can bring the region back. After that the editor is
     * cleared, the panels are closed and the selection is reset to -1.
     */
    fun commit(onDone: (() -> Unit)? = null) {
        if (editor.isDstEmpty) return

        MessageBus.INSTANCE.showLoad(null, false)

        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val cache = editor.getState(currentSnapshot())
            withContext(Dispatchers.IO) {
                val channel = host?.getSelectedIndex() ?: -1
                strokeStore.pushUndo(TransitionState(cache, channel))
            }

            editor.reset()
            canvasView.invalidate()

            host?.setAlphaPanelOpen(false)

            onFinished.invoke()
            host?.setHardnessPanelOpen(false)
            host?.setSelectedIndex(-1)
            setInteractive(false)
            onDone?.invoke()
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * The magnifier and stroke start only while no region exists. The editor is told of the touch
     * point in every case, and an open panel is hidden.
     */
    override fun onTouchDown(event: MotionEvent, x: Float, y: Float) {
        if (editor.isDstEmpty) {
            previewActive = true
            val mode = host?.getActiveTool() ?: 0
            strokeMode = mode
            val renderer = maskRenderer
            if (mode == 0) {
                // In mode 0 the magnifier shows the 80 px paint width; in other modes it shows the
                // outline width, with the extra flag set.
                renderer.updateStrokeWidth(getPaint().strokeWidth)
            } else {
                renderer.updateStrokeWidth(outlineWidth, true)
            }
            maskRenderer.updateTouchPosition(x, y, canvasView.width, canvasView.height)
            super<BaseGestureView>.onTouchDown(event, x, y)
        }
        editor.onSelectActivatePath(x, y)
        val listener = host
        if (listener != null && listener.getPanelVisible()) {
            listener.setPanelVisible(false)
        }
    }

    override fun onChanged(matrix: Matrix) {
        selector.onChanged(matrix)
    }

    /**
     * Returns null for a null image and the image unchanged when there is no mask. If the image
     * fits within the mask, the mask is merged directly. Otherwise the history's
     * ReplacementBitmapOperate entries are taken in reversed order. If any has a type other than
     * -1, the mask is merged. If there are none, the image is returned as is. Otherwise the chain
     * is replayed at the mask size. For example, a 2000x1500 image with a 1000x750 mask goes to
     * the replay.
     */
    suspend fun exportImage(image: ImageWrapper?): ImageWrapper? {
        if (image == null) return null
        val mask = maskBitmap ?: return image
        if (image.width <= mask.width && image.height <= mask.height) {
            return mergeMask(image, mask)
        }

        val operates = strokeStore.undoItems.mapNotNullTo(ArrayList()) { it as? ReplacementBitmapOperate }
        operates.reverse()
        if (operates.any { it.type != -1 }) {
            return mergeMask(image, mask)
        }
        if (operates.isEmpty()) {
            return image
        }

        // Logs with the caller's stack settings, restoring the previous ones afterwards.
        val methodOffset = LogUtils2.getConfig().getMethodOffset()
        val methodCount = LogUtils2.getConfig().getMethodCount()
        if (LogUtils2.getConfig().isEnabled()) {
            // The settings in place before the log call are read under the config lock so they can
            // be put back afterwards.
            val (savedOffset, savedCount) = synchronized(LogUtils2.getConfig()) {
                LogUtils2.getConfig().getMethodOffset() to LogUtils2.getConfig().getMethodCount()
            }
            LogUtils2.getConfig().setMethodOffset(methodOffset)
            LogUtils2.getConfig().setMethodCount(methodCount)
            try {
                LogUtils2.log(operates.size, operates.firstOrNull(), operates.lastOrNull())
            } finally {
                synchronized(LogUtils2.getConfig()) {
                    // Restores only if the values are still the ones set above, so a change made
                    // elsewhere during the log call is kept.
                    if (LogUtils2.getConfig().getMethodOffset() == methodOffset &&
                        LogUtils2.getConfig().getMethodCount() == methodCount
                    ) {
                        LogUtils2.getConfig().setMethodOffset(savedOffset)
                        LogUtils2.getConfig().setMethodCount(savedCount)
                    }
                }
            }
        }

        return try {
            ReplacementBitmapOperate.applyChain(context, mask.width, mask.height, image, pipeline, operates)
        } catch (e: OutOfMemoryError) {
            mergeMask(image, mask)
        }
    }

    /**
     * Creates a layer from the image through the canvas pool and draws the mask scaled into the
     * image's bounds. A copy of the shared paint is used, in white with no xfermode, so the shared
     * paint stays unchanged. The canvas is returned to the pool before the layer is returned.
     */
    fun mergeMask(image: ImageWrapper, mask: ImageWrapper): ImageWrapper {
        val paint = Paint(getPaint())
        paint.xfermode = null
        paint.color = Color.WHITE
        val canvas = CanvasPool.obtainCanvas()
        val rect = Rect()
        image.getBounds(rect)
        val layer = CanvasPool.createLayer(canvas, image, paint)
        mask.drawInRect(canvas, null, rect, paint)
        CanvasPool.recycleCanvas(canvas)
        return layer
    }

    /**
     * The alpha panel reopens only when the stroke produced a region.
     */
    fun onTouchFinished() {
        host?.setAlphaPanelOpen(!editor.isDstEmpty)
        host?.setPanelVisible(true)
        previewActive = false
        canvasView.invalidate()
    }

    /**
     * Stroke points and the magnifier advance only while no region exists, but the view is redrawn
     * on every move.
     */
    override fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        if (editor.isDstEmpty) {
            maskRenderer.updateTouchPosition(x, y, canvasView.width, canvasView.height)
            super<BaseGestureView>.onTouchMove(event, x, y)
        }
        canvasView.invalidate()
    }

    /**
     * Returns null with no region or no image. Bounds default to the editor's bean for the current
     * draw matrix. An existing proxy is updated instead of recreated.
     */
    fun ensureDisplayState(bounds: ReplacementOverlay.ReplacementBean? = null): ReplacementBitmapProxy? {
        if (editor.isDstEmpty) return null

        val image: ImageWrapper = overlayBitmap ?: canvasView.getCurrentDrawable() ?: return null
        val normalized = bounds ?: editor.buildBean(canvasView.getDrawMatrix())
        val snapshot = currentSession
        if (snapshot != null) {
            currentSession = snapshot.update(image, normalized)
        } else {
            currentSession = ReplacementBitmapProxy(image, normalized)
        }
        return currentSession
    }

    fun onTouchStarted() = Unit

    /**
     * A new stroke may start only while no region exists, and only at a point that hits the image.
     */
    fun isInTouchArea(x: Float, y: Float): Boolean {
        if (editor.isDstEmpty) {
            return HitTester.hitTest(canvasView, x, y)
        }
        return false
    }

    override fun onChanging(matrix: Matrix) {
        selector.onChanging(matrix)
    }

    /**
     * A null layer clears the mask to transparent. With no mask yet, one is created from the layer
     * under the source's key; otherwise the existing mask takes the layer's bitmap and key. The
     * overlay is then rebuilt on the main thread.
     */
    private suspend fun applyPatch(source: ImageSource2) {
        val layer = source.getLayer()
        withContext(Dispatchers.Main) {
            val mask = maskBitmap
            if (layer == null) {
                maskBitmap?.getBitmap()?.eraseColor(Color.TRANSPARENT)
            } else if (mask == null) {
                maskBitmap = GenerationCachedString(layer.getBitmap(), source.key)
            } else {
                mask.updateBitmap(layer.getBitmap(), source.key, true)
            }

            refreshOverlay()
        }
    }

    suspend fun redo() {
        strokeStore.redo { swap(it) }
    }

    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        if (previewActive) {
            // The magnifier draws the content, then again magnified inside its lens, then its
            // indicator.
            maskRenderer.draw(canvas) { c -> drawContent(c, matrix, image) }
        } else {
            drawContent(canvas, matrix, image)
        }
    }

    /**
     * Applies the stored editor data against the current draw matrix, then syncs the panels and
     * slider values with it. refresh(4, 16) then resends the display state and the transform
     * (flags 20).
     */
    private fun restoreState(holder: DataHolder) {
        editor.applyState(holder.getData(), canvasView.getDrawMatrix())
        host?.setAlphaPanelOpen(!editor.isDstEmpty)
        host?.setHardnessPanelOpen(editor.isVisible())
        holder.getData()?.alpha?.let { value ->
            host?.getAlphaState()?.setValueProgrammatically(value.toFloat())
        }
        holder.getData()?.hardness?.let { value ->
            host?.getHardnessState()?.setValueProgrammatically(value)
        }
        editor.markDirty()
        refresh(4, 16)
    }

    /** Whether the layer holds an edit (a drawn region or an applied replacement). */
    fun hasChanges(): Boolean = strokeStore.undoItems.isNotEmpty()

    /** Flips the source region's content. */
    fun setMirrored(mirrored: Boolean) {
        editor.setSrcMirrorImage(mirrored)
        refresh(4, 16)
        canvasView.invalidate()
    }

    /**
     * Shows or hides the editor's region handles and then resends the display state and transform.
     */
    fun setInteractive(z: Boolean) {
        editor.setVisible(z)
        refresh(4, 16)
        canvasView.invalidate()
    }

    /**
     * editor.applyPath returns true when the stroke became a region. The handles are then hidden,
     * the layers refreshed and a TransitionState carrying only the selected channel is pushed on
     * IO.
     */
    override fun onTouchUp(event: MotionEvent, x: Float, y: Float) {
        previewActive = false

        if (editor.isDstEmpty) {
            super<BaseGestureView>.onTouchUp(event, x, y)
        }

        if (editor.applyPath(getPath(), getPaint(), strokeMode)) {
            if (editor.isVisible()) {
                editor.setVisible(false)
                host?.setHardnessPanelOpen(false)
            }
            refresh(4, 16)
            onFinished.invoke()

            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val channel = host?.getSelectedIndex() ?: -1
                strokeStore.pushUndo(TransitionState(channel = channel))
                MessageBus.INSTANCE.hideLoad()
            }
        }
    }

    override fun getPainter(): ToggleStateSource {
        return strokeStore
    }

    /**
     * State 0 starts a slider drag and state 2 ends it; the gate is marked as adjusting in
     * between. Type 1 sets hardness; any other type sets alpha.
     */
    fun onSliderChanged(state: Int, type: Int, value: Float) {
        if (state == 0) gestureGate.setAdjusting(true)
        if (type == 1) {
            editor.setHardness(value)
        } else {
            editor.setAlpha(value)
        }
        if (state == 2) gestureGate.setAdjusting(false)
    }

    /**
     * Checks the region and the mask before showing the loading indicator, so nothing is launched
     * when there is nothing to apply.
     */
    fun applyReplacement() {
        if (editor.isDstEmpty || ensureMask() == null) return

        MessageBus.INSTANCE.showLoad(null, false)

        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            performReplacement()

            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * The operation is pushed with the mask's key from before any change, so a later swap sees a
     * different key and restores the old layer. Type -1 makes the editor render straight into the
     * mask. Other types draw the pipeline result into the mask, clear the paths and replace the
     * mask with a mutable ARGB_8888 copy. In both cases the overlay is rebuilt and the tool is
     * reset.
     */
    suspend fun performReplacement() {
        if (editor.isDstEmpty) return
        val mask = ensureMask() ?: return

        val bounds = editor.buildBean(canvasView.getDrawMatrix())

        withContext(Dispatchers.IO) {
            val key = mask.getOrCompute { CacheBitmapResolver.getCacheKey(it) ?: "" } ?: ""
            val type = host?.getSelectedIndex() ?: -1

            strokeStore.pushUndo(
                ReplacementBitmapOperate(key, type, bounds, editor.getState(currentSnapshot()))
            )

            if (type == -1) {
                withContext(Dispatchers.Main) {
                    editor.renderTo(
                        mask,
                        overlayBitmap ?: canvasView.getCurrentDrawable(),
                        canvasView.getDrawMatrix(),
                        canvasView.renderer.displayRect()
                    )
                    refreshOverlay()
                }
            } else {
                // A null result leaves the mask unchanged, but the tool is still reset below.
                val result = pipeline.computeResult(true).getOrNull()
                if (result != null) {
                    withContext(Dispatchers.Main) {
                        painter.updateSource(result, pipeline.getBitmapPool())

                        val canvas = CanvasPool.obtainCanvas()
                        canvas.setBitmap(mask.getBitmap())
                        painter.drawPlain(canvas, Matrix(), getPaint())
                        CanvasPool.recycleCanvas(canvas)

                        editor.clearPaths()

                        val merge = mask.getBitmap().copy(Bitmap.Config.ARGB_8888, true)
                        mask.setBitmap(merge)

                        refreshOverlay()
                    }
                }
            }

            withContext(Dispatchers.Main) {
                canvasView.invalidate()
                host?.setAlphaPanelOpen(false)
                host?.setHardnessPanelOpen(false)
                setInteractive(false)
                onFinished.invoke()
                host?.setSelectedIndex(-1)
            }
        }
    }

    override fun onTranslate(x: Float, y: Float) {
        // The paths follow the view matrix through onDelta (the matrix listener); only redraw.
        canvasView.invalidate()
    }

    // As the tool's session: the page hands it its touches and lets it draw the image.

    private var stroking = false

    /**
     * The overlay's gestures first (moving/scaling the two regions); otherwise a one-finger stroke
     * that draws the region, started only inside the image while no region is drawn.
     */
    override fun onTouchConsumed(event: MotionEvent): Boolean {
        if (onTouch(event)) return true
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A DOWN outside the image returns false, so the page keeps the gesture.
                if (!isInTouchArea(x, y)) return false
                stroking = true
                onTouchStarted()
                onTouchDown(event, x, y)
            }
            MotionEvent.ACTION_MOVE -> if (stroking) onTouchMove(event, x, y)
            MotionEvent.ACTION_UP -> if (stroking) {
                stroking = false
                onTouchUp(event, x, y)
                onTouchFinished()
                return true
            }
            MotionEvent.ACTION_CANCEL -> if (stroking) {
                stroking = false
                onTouchCancel()
                onTouchFinished()
                return true
            }
        }
        // Returns true while a stroke of this view is in progress, so its moves are consumed.
        return stroking
    }

    /**
     * Always draws the image itself and claims the draw.
     */
    override fun onInterceptDraw(canvas: Canvas, viewMatrix: Matrix, bitmap: ImageWrapper?): Boolean {
        onDraw(canvas, viewMatrix, bitmap)
        return true
    }

    override fun hitTest(x: Float, y: Float): Boolean = super<BaseGestureView>.hitTest(x, y)

    override fun reset() = super<BaseGestureView>.reset()

    override fun onDetach() = release()

    /**
     * Swapping in a plain copy of the matrix detaches the observable wrapper so no more callbacks
     * reach this view. The history is cleared on the process scope, so the clearing still runs
     * after the lifecycle scope is gone.
     */
    override fun release() {
        super.release()

        canvasView.setDrawMatrix(Matrix(canvasView.getDrawMatrix()))

        editor.clearPaths()

        maskBitmap?.recycle()
        overlayBitmap?.recycle()
        saveJob.cancel()

        ProcessCoroutineScope.launch(Dispatchers.IO) {
            try {
                strokeStore.clearAll()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 30 sets all four refresh bits.
     */
    private fun refreshAll() {
        refreshLayers(30)
    }

    /**
     * ORs all arguments into one mask; for example, refresh(4, 16) gives 20 and refresh(2, 4)
     * gives 6.
     */
    fun refresh(i1: Int, vararg flags: Int) {
        val mask = flags.fold(i1) { acc, i -> acc or i }
        refreshLayers(mask)
    }

    // Bits: 2 background, 8 event, 4 display state, 16 transform.
    private fun refreshLayers(flags: Int) {
        if (flags and 2 != 0) {
            // The overlay, when it exists, replaces the raw drawable as the pipeline background.
            val background: ImageWrapper? = overlayBitmap ?: canvasView.getCurrentDrawable()
            if (background != null) {
                pipeline.setBackgroundBitmap(CanvasBitmapPainter(background.width, background.height) { canvas, paint ->
                    background.drawAt(canvas, 0f, 0f, paint)
                    null
                })
            }
        }

        if (flags and 8 != 0) {
            pipeline.setBackgroundTransform(NoTransformableEvent.INSTANCE)
        }

        if (flags and 4 != 0) {
            pipeline.setForegroundBitmap(ensureDisplayState())
        }

        if (flags and 16 != 0) {
            // The transform is sent only once a display-state proxy exists.
            val transform = currentSession?.getLayerTransform()
            if (transform != null) {
                pipeline.setForegroundTransform(transform)
            }
        }
    }

    // Redraws the overlay as the source image with the mask on top.
    private fun refreshOverlay() {
        val image = canvasView.getCurrentDrawable() ?: return
        val mask = maskBitmap ?: return
        val overlay = ensureOverlay() ?: return
        val bitmap = overlay.getBitmap()
        val canvas = CanvasPool.obtainCanvas()
        if (bitmap != null) {
            canvas.setBitmap(bitmap)
        }
        // CLEAR mode wipes the bitmap to transparent; the color argument has no effect in this
        // mode.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        image.drawAt(canvas, 0f, 0f, null)
        mask.drawAt(canvas, 0f, 0f, null)
        CanvasPool.recycleCanvas(canvas)
        // prepareToDraw lets Android upload the bitmap ahead of its first draw.
        overlay.getBitmap().prepareToDraw()
        // Resends the background (2) and the display state (4) so the pipeline sees the new
        // composite.
        refresh(2, 4)
    }

    /**
     * Creates a transparent ARGB_8888 bitmap the size of the current drawable. Returns null while
     * there is no drawable.
     */
    private fun ensureMask(): GenerationCachedString? {
        maskBitmap?.let {
            return it
        }
        val image = canvasView.getCurrentDrawable() ?: return null
        return GenerationCachedString(Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)).also {
            maskBitmap = it
        }
    }

    /**
     * Built the same way as the mask and filled by refreshOverlay.
     */
    private fun ensureOverlay(): BitmapLayer? {
        overlayBitmap?.let {
            return it
        }
        val image = canvasView.getCurrentDrawable() ?: return null
        return BitmapLayer(Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)).also {
            overlayBitmap = it
        }
    }

    /**
     * Seeds the editor's hardness and alpha from the panels. Selecting -1 disables the gesture
     * gate; any other index enables it and sets the pipeline's mixed mode. Returns this for
     * chaining.
     */
    fun attach(listener: ReplacementAdjustments): ReplacementView {
        host = listener
        editor.setHardness(listener.getHardnessState().getValue())
        editor.setAlpha(listener.getAlphaState().getValue())
        listener.setOnSelect { index ->
            if (index == -1) {
                gestureGate.setEnabled(false)
            } else {
                gestureGate.setEnabled(true)
                pipeline.setMixedModeValue(index)
            }
        }
        return this
    }
}
