/*
 * Runs OCR on the view's current picture, shows the detected text boxes over it, and erases chosen
 * boxes by painting a mask over a copy of the original bitmap. runOcr fills the shapes list in a
 * background coroutine. Touches pick a box, and a confirmed tap either deletes it or toggles its
 * selection. delete() turns box bounds into paths, has the renderer produce a mask, merges it into
 * maskBitmap and recomposes workingBitmap. Before the boxes are removed, the prior state from
 * fetchState goes to the pipeline, and onStateUpdate applies such a state back. The view's draw
 * matrix is wrapped at construction and replaced by a plain copy in onDestroy.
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
import android.view.MotionEvent
import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.baidu.paddle.lite.PaddleLiteOCR
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.liveeventbus.MessageBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OcrOverlayView(
    private val context: Context,
    private val view: OrgDrawProxyView,
    private val lifecycleOwner: LifecycleOwner,
    private val onEmptied: () -> Unit
) : BaseSession, SourceChangeListener, PaintSource {

    /**
     * Stored state: the boxes and select mode, plus the source key that onStateUpdate compares to
     * decide whether the mask must be reloaded.
     */
    class OcrSnapshot(
        sourceKey: String,
        var shapes: List<RotatedBox>,
        var selectMode: Boolean
    ) : ImageSource2(sourceKey)

    /**
     * Read once at construction. If the view has no drawable it is null, and delete,
     * composeWorking and runOcr (which reports -3) return early.
     */
    private val originalBitmap: Bitmap? = view.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) }
    /**
     * Starts as the very same object as originalBitmap; composeWorking swaps in a mutable copy the
     * first time it runs.
     */
    private var workingBitmap: Bitmap? = originalBitmap
    /**
     * Accumulated erased areas, drawn at the origin over the original. Replaced by a layer bitmap
     * in onStateUpdate and dropped for states that are not ImageSource2.
     */
    private var maskBitmap: Bitmap? = null
    var shapes: SelectableItemList? = null
    private var selectedItem: RotatedBox? = null
    /**
     * Set on ACTION_DOWN and consumed by onTouchSelect, so hit-testing happens only for a fresh
     * press.
     */
    private var pendingTouch = false
    /**
     * Cleared at the start of every confirmed tap and set only when select mode is left with no
     * selected box; isPendingRedraw reports it.
     */
    private var dirty = false
    /** The draw matrix's change count: the boxes' view geometry is recomputed when it moves. */
    val redrawCount: Int
        get() = observedMatrix.getVersion().toInt()
    /**
     * True once a box gets selected in select mode; false when the last one is deselected, when
     * select mode is turned off, or when a deletion finishes.
     */
    val busy = MutableLiveData(false)
    private var selectMode = false
    private var loadJob: Job? = null
    private var currentSource: DrawState? = null

    val busyState: MutableLiveData<Boolean>
        get() = busy
    val source: DrawState?
        get() = currentSource

    override fun getPainter(): ToggleStateSource = pipeline

    /**
     * One renderer is shared through view.cacheMap under the class name. If that key holds another
     * type, the mismatch is reported and a fresh renderer is used without replacing the cached
     * entry.
     */
    private val sessionLazy = lazy {
        val key = BrushMaskRenderer::class.java.name
        val s: BrushMaskRenderer = if (view.cacheMap.containsKey(key)) {
            val found = view.cacheMap.get(key)
            found as? BrushMaskRenderer ?: run {
                AppFeatures.reportException(RuntimeException("key{$key} 重复了！ 需要的的是 ${BrushMaskRenderer::class.java.canonicalName} ,发现的是 $found"))
                BrushMaskRenderer()
            }
        } else {
            BrushMaskRenderer().also { view.cacheMap.put(0, key, it) }
        }
        s.setTransform(view.getDrawMatrix())
        s
    }
    /**
     * Built with session, so the first access here also creates the shared renderer.
     */
    private val rendererLazy = lazy { DefaultEffect(AppFeatures.isFeatureSix(), AppUtils.getApplication(), session) }
    private val pointsLazy = lazy { PathSegmentList() }
    private val pipelineLazy = lazy { RecycleProcessor() }
    private val paintLazy = lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) }
    private val ocrEngineLazy = lazy { PaddleLiteOCR() }

    val session: BrushMaskRenderer
        get() = sessionLazy.value
    val renderer: DefaultEffect
        get() = rendererLazy.value
    val points: PathSegmentList
        get() = pointsLazy.value
    val pipeline: RecycleProcessor
        get() = pipelineLazy.value
    val paint: Paint
        get() = paintLazy.value
    val ocrEngine: PaddleLiteOCR
        get() = ocrEngineLazy.value

    // Wrapping the draw matrix makes every change bump its version (redrawCount), which is passed
    // to drawItems.
    private val observedMatrix = ObservableMatrix(view.getDrawMatrix())

    init {
        // Runs after the property initializers, so the wrapper already holds the view's matrix
        // when the view is handed it.
        view.setDrawMatrix(observedMatrix)
    }

    /**
     * The first mask is copied into a new ARGB bitmap that this class owns. Later masks are drawn
     * over it at the origin, so earlier erased areas are kept. A null mask is ignored.
     */
    private fun mergeMask(src: Bitmap?) {
        if (src == null) return
        val mask = maskBitmap
        if (mask == null) {
            val newMask = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newMask)
            canvas.drawBitmap(src, 0f, 0f, null)
            maskBitmap = newMask
        } else {
            drawBitmapOnto(mask, src)
        }
    }

    /**
     * Bounds become paths on Default, the mask is merged and composed on Main, and the state is
     * saved before the boxes leave the list. The completion handler clears busy and hides the
     * loading indicator even if the coroutine fails or is cancelled.
     */
    private fun delete(items: List<RotatedBox>) {
        val bitmap = workingBitmap ?: return
        val sl = shapes ?: return
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            points.clear()
            items.forEach { points.add(PointPath.fromPoints(it.getResultBounds())) }
            val mask = renderer.coroutineProcess(bitmap, points)
            withContext(Dispatchers.Main) {
                mergeMask(mask)
                composeWorking()
            }
            // Copied before removeAll, so the saved snapshot still holds the boxes being deleted.
            val copy = sl.copyItems()
            persistSelection(copy)
            withContext(Dispatchers.Main) {
                sl.removeAll(items)
                onEmptied()
                view.invalidate()
            }
        }.invokeOnCompletion {
            busy.postValue(false)
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * Borrows a pooled canvas, draws src at the origin with the shared paint, and returns the
     * canvas to the pool.
     */
    private fun drawBitmapOnto(dest: Bitmap?, src: Bitmap) {
        val c = CanvasUtils2.obtainCanvas()
        dest?.let { c.setBitmap(it) }
        c.drawBitmap(src, 0f, 0f, paint)
        CanvasUtils2.recycleCanvas(c)
    }

    private fun sourceKeyOrEmpty(): String = (currentSource as? ImageSource2)?.key ?: ""

    /**
     * Clears the canvas and redraws original, then mask, so repeated calls give the same image
     * instead of stacking masks.
     */
    private fun composeWorking() {
        var bitmap = workingBitmap ?: return
        // The original bitmap is never drawn into; work on a mutable copy instead
        if (bitmap === originalBitmap) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        originalBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        maskBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        workingBitmap = bitmap
    }

    fun setSource(source: DrawState?) { currentSource = source }
    override fun clearSelection() { selectedItem = null }

    override fun drawOverlay(canvas: Canvas, viewMatrix: Matrix, bitmap: ImageWrapper?) {
        // Draws only the boxes; redrawCount lets the list notice matrix changes and recompute
        // their view geometry.
        shapes?.drawItems(canvas, viewMatrix, redrawCount)
    }

    /** The canvas shows the image with the erased areas and the detected boxes. */
    override fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        drawLayers(canvas, matrix, wrapper)
        return true
    }

    /**
     * One finger on a box picks it (the canvas then leaves the gesture to this overlay); lifting
     * on it confirms the tap (delete, or toggle in select mode).
     */
    override fun onTouchConsumed(event: MotionEvent): Boolean {
        // Example: press on a box and the item is picked, so the method returns true. Drag off it
        // and onTouchMove drops the item, so the release returns false and nothing is deleted.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onTouchPending()
                onTouchSelect(event, event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> onTouchMove(event, event.x, event.y)
            MotionEvent.ACTION_UP -> {
                // Captured before onTouchUp clears selectedItem.
                val tapped = selectedItem != null
                if (tapped) onTapConfirmed()
                onTouchUp(event)
                return tapped
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> {
                pendingTouch = false
                selectedItem = null
            }
        }
        return selectedItem != null
    }

    /**
     * True while the pipeline holds any undo items.
     */
    fun hasPendingEdits(): Boolean = !pipeline.undoItems.isEmpty()
    fun onTouchPending() { pendingTouch = true }
    fun selectAt(x: Float, y: Float) {
        selectedItem = shapes?.findItemAt(x, y)
    }

    fun isInsideSelection(x: Float, y: Float): Boolean = false

    fun onTouchSelect(event: MotionEvent, x: Float, y: Float) {
        if (pendingTouch) {
            selectedItem = shapes?.findItemAt(x, y)
            pendingTouch = false
        } else {
            selectedItem = null
        }
    }

    override fun onTouchUp(event: MotionEvent) {
        super<BaseSession>.onTouchUp(event)
        pendingTouch = false
        selectedItem = null
    }

    fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        // A drag keeps the pick only while the pointer stays inside the same box; it never
        // switches to another box.
        if (selectedItem?.hitTest(x, y) != true) selectedItem = null
    }

    fun onTouchHover(event: MotionEvent, x: Float, y: Float) {}

    // Outside select mode a tap removes the tapped box; in select mode it toggles the box's selection
    fun onTapConfirmed() {
        dirty = false
        val item = selectedItem ?: return
        if (!selectMode) {
            delete(listOf(item))
            return
        }
        item.toggleSelected()
        // Example in select mode: selecting a box sets busy. Deselecting it when no other is
        // selected sets dirty and clears busy. Deselecting while another stays selected changes
        // neither flag.
        if (item.selected) {
            busy.value = true
        } else if (shapes?.firstOrNull { it.selected } == null) {
            dirty = true
            busy.value = false
        }
        view.invalidate()
    }

    /**
     * An OcrSnapshot source is updated in place with the live mode and a copy of the boxes, and
     * that same object is returned. Other sources are returned unchanged. With no source, an empty
     * list yields ClearTool, otherwise a new snapshot.
     */
    override suspend fun fetchState(): DrawState {
        val current = currentSource
        if (current != null) {
            return if (current is OcrSnapshot) current.apply {
                selectMode = this@OcrOverlayView.selectMode
                val list = this@OcrOverlayView.shapes
                if (list != null) {
                    try {
                        shapes = list.copyItems()
                    } catch (e: Exception) {
                        // keep the previously stored shapes when copying fails
                    }
                }
            }
            else current
        }
        if (getShapeCount() <= 0) return ClearTool()
        return OcrSnapshot("", shapes?.copyItems() ?: emptyList(), selectMode)
    }

    /**
     * The mask is swapped only when the incoming key differs from the current one, recycling the
     * old mask on Main. The working bitmap is then recomposed to match.
     */
    override suspend fun onStateUpdate(source: DrawState) {
        if (source is OcrSnapshot) {
            setSelectModeOn(source.selectMode)
            shapes?.replaceItems(source.shapes)
        }
        if (source is ImageSource2) {
            if (source.key != sourceKeyOrEmpty()) {
                val layer = source.getLayer()
                withContext(Dispatchers.Main) {
                    maskBitmap?.recycle()
                    maskBitmap = layer?.bitmap
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                maskBitmap?.recycle()
                maskBitmap = null
            }
        }
        currentSource = source
        composeWorking()
    }

    /** Steps the overlay back to its previous state. */
    suspend fun importSession() {
        pipeline.emitRecycled(this)
    }

    /** Steps the overlay forward again. */
    suspend fun flushSession() {
        pipeline.storeRecycled(this)
    }

    fun isSelectModeOn(): Boolean = selectMode
    fun setSelectModeOn(enabled: Boolean) {
        // No-op when the mode is unchanged. busy uses postValue, which is allowed off the main
        // thread.
        if (enabled != selectMode) {
            selectMode = enabled
            shapes?.enabled = enabled
            view.invalidate()
            if (!enabled) busy.postValue(false)
        }
    }

    override fun onDestroy() {
        // Reading these lazy properties creates any engine, renderer or session not yet used. The
        // view then gets a plain Matrix copy, so observedMatrix stops being bumped.
        ocrEngine.release()
        renderer.setup()
        session.clearAll()
        shapes = null
        view.setDrawMatrix(Matrix(view.getDrawMatrix()))
    }

    fun setDirty(dirty: Boolean) { this.dirty = dirty }

    // Reports -1 while a run is active, -2 if the engine is unavailable, -3 without an image, else the box count
    fun runOcr(callback: Consumer<Int>) {
        // Only one run at a time. The engine is initialized on IO on first use. OCR reads
        // workingBitmap, so areas already erased are part of its input. The new list is built off
        // the main thread and swapped in on Main.
        if (loadJob?.isCompleted == false) {
            callback.accept(-1)
            return
        }
        loadJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            if (!ocrEngine.isInitialized()) withContext(Dispatchers.IO) {
                ocrEngine.initialize(context)
            }
            if (!ocrEngine.isInitialized()) {
                withContext(Dispatchers.Main) { callback.accept(-2) }
                return@launch
            }
            val bitmap = workingBitmap
            if (bitmap == null) {
                withContext(Dispatchers.Main) { callback.accept(-3) }
                return@launch
            }
            val result = ocrEngine.recognize(bitmap)
            val list = SelectableItemList(selectMode)
            result?.forEach { list.add(RotatedBox(it)) }
            withContext(Dispatchers.Main) {
                shapes?.clear()
                shapes = list
                view.invalidate()
                callback.accept(list.size)
            }
            // Also reset implicitly: a job that ends early or fails reports isCompleted, so a
            // later run is allowed.
            loadJob = null
        }
    }

    fun isPendingRedraw(): Boolean = dirty
    fun hasSelection(): Boolean = shapes?.any { it.selected } == true

    fun removeSelectedShapes() {
        // The selection is filtered into a separate list before delete, and an empty selection
        // does nothing.
        val selected = shapes?.filter { it.selected } ?: return
        if (selected.isNotEmpty()) delete(selected)
    }

    fun getShapeCount(): Int = shapes?.size ?: 0

    fun releaseShapes() {
        // Deselects every box without touching busy or dirty.
        shapes?.deselectAll()
    }

    /**
     * Image, then mask, then boxes, so erased text is covered and the boxes stay on top.
     */
    fun drawLayers(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?) {
        drawable?.draw(canvas, matrix)
        maskBitmap?.let { BitmapDrawer.drawMatrix(it, canvas, matrix, null) }
        shapes?.drawItems(canvas, matrix, redrawCount)
    }

    /**
     * Returns null without a mask or for an empty image. A BitmapLayer is drawn into in place and
     * returned as the same object, so its bitmap must be mutable. Other wrappers are first
     * rendered into a new bitmap. The mask is scaled to the image bounds.
     */
    fun cropLayer(image: ImageWrapper): ImageWrapper? {
        val mask = maskBitmap ?: return null
        if (image.isEmpty) return null
        val rect = Rect()
        image.getBounds(rect)
        val canvas: Canvas = CanvasUtils2.obtainCanvas()
        val cropPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val canvasObj: BitmapLayer?
        if (image is BitmapLayer) {
            val bitmap = image.bitmap
            canvasObj = image
            canvas.setBitmap(bitmap)
        } else {
            val newBmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(newBmp)
            image.draw(canvas, cropPaint)
            canvasObj = BitmapLayer(newBmp)
        }
        canvas.drawBitmap(mask, null, rect, cropPaint)
        CanvasUtils2.recycleCanvas(canvas)
        return canvasObj
    }

    /**
     * Hands the state from before the removal to the pipeline. On IO it caches the mask to get its
     * key and makes a new snapshot current; without a mask, currentSource becomes null.
     */
    private suspend fun persistSelection(items: List<RotatedBox>) {
        val current = fetchState()
        pipeline.recycleItem(current)
        withContext(Dispatchers.IO) {
            val key = maskBitmap?.let { ImageWrapper.fromBitmap(it) }?.let { CacheBitmapResolver.getCacheKey(it) }
            currentSource = key?.let { OcrSnapshot(it, items, selectMode) }
        }
    }
}
