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
) : BaseSession, SourceChangeListener, GestureHandler, PaintSource, ObservableMatrix.ChangeListener {

    class OcrSnapshot(
        sourceKey: String,
        var shapes: List<RotatedBox>,
        var selectMode: Boolean
    ) : ImageSource2(sourceKey)

    private val originalBitmap: Bitmap? = view.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) }
    private var workingBitmap: Bitmap? = originalBitmap
    private var maskBitmap: Bitmap? = null
    var shapes: SelectableItemList? = null
    private var selectedItem: RotatedBox? = null
    private var pendingTouch = false
    private var dirty = false
    var redrawCount: Int = 0
    val busy = MutableLiveData(false)
    private var selectMode = false
    private var loadJob: Job? = null
    private var currentSource: CanvasSource? = null

    val busyState: MutableLiveData<Boolean>
        get() = busy
    val source: CanvasSource?
        get() = currentSource
    override val painterOrNull: SourceProcessor
        get() = pipeline

    private val sessionLazy = lazy {
        val key = BrushMaskRenderer::class.java.name
        val s: BrushMaskRenderer = if (view.cacheMap.containsKey(key)) {
            val found = view.cacheMap.get(key)
            // A cached object of the wrong type is reported, and a fresh renderer is used that is
            // not put in the cache.
            found as? BrushMaskRenderer ?: run {
                AppFeatures.reportException(RuntimeException("key{$key} 重复了！ 需要的的是 ${BrushMaskRenderer::class.java.canonicalName} ,发现的是 $found"))
                BrushMaskRenderer()
            }
        } else {
            BrushMaskRenderer().also { view.cacheMap.put(0, key, it) }
        }
        s.setNextListener(view.getDrawMatrix())
        s
    }
    private val rendererLazy = lazy { DefaultEffect(AppFeatures.isFeatureSix(), AppUtils.getApplication(), session) }
    private val pointsLazy = lazy { PathSegmentList() }
    private val pipelineLazy = lazy { RecycleProcessor() }
    private val paintLazy = lazy { Paint(3) }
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

    init {
        // Wrapping the draw matrix makes every change bump redrawCount, which is passed to
        // drawItems.
        val obs = ObservableMatrix(view.getDrawMatrix())
        obs.addChangeListener(this)
        view.setDrawMatrix(obs)
    }

    override fun beforeChange(matrix: Matrix) {}
    override fun afterChange(matrix: Matrix) { redrawCount++ }

    private fun mergeMask(src: Bitmap?) {
        if (src == null) return
        val mask = maskBitmap
        if (mask == null) {
            // The first mask takes the size of the first rendered result. Later results are drawn
            // at (0,0) onto it without scaling, so they must match that size.
            val newMask = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newMask)
            BitmapUtils.drawAtOrigin(src, canvas)
            maskBitmap = newMask
        } else {
            drawBitmapOnto(mask, src)
        }
    }

    private fun delete(items: List<RotatedBox>) {
        val bitmap = workingBitmap ?: return
        val sl = shapes ?: return
        MessageBus.showLoading(true)
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            points.clear()
            items.forEach { points.add(PointPath.fromPoints(it.getResultBounds())) }
            val mask = renderer.coroutineProcess(bitmap, points)
            mergeMask(mask)
            composeWorking()
            // The copy is taken before removeAll runs on Main, so the stored snapshot still lists
            // the boxes being deleted.
            val copy = sl.copyItems()
            persistSelection(copy)
            withContext(Dispatchers.Main) {
                // The list is changed only on Main, after the mask and working bitmap are already
                // updated.
                sl.removeAll(items)
                onEmptied()
                view.invalidate()
            }
        }.invokeOnCompletion {
            busy.postValue(false)
            MessageBus.hideLoading()
        }
    }

    private fun drawBitmapOnto(dest: Bitmap?, src: Bitmap) {
        val c = CanvasUtils2.obtainCanvas()
        dest?.let { c.setBitmap(it) }
        c.drawBitmap(src, 0f, 0f, paint)
        CanvasUtils2.recycleCanvas(c)
    }

    private fun sourceKeyOrEmpty(): String = (currentSource as? ImageSource2)?.key ?: ""

    private fun composeWorking() {
        var bitmap = workingBitmap ?: return
        // The original bitmap is never drawn into; work on a mutable copy instead
        if (bitmap === originalBitmap) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val canvas = Canvas(bitmap)
        // Clearing first keeps repeated calls from stacking layers, so the working bitmap is
        // always the original with the current mask drawn over it.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        originalBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        maskBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        workingBitmap = bitmap
    }

    fun setSource(source: CanvasSource?) { currentSource = source }
    override fun clearSelection() { selectedItem = null }

    override fun drawOverlay(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?): Boolean {
        drawable?.drawOn(canvas, matrix)
        shapes?.drawItems(canvas, matrix, redrawCount)
        return true
    }

    override fun hasPendingEdits(): Boolean = !pipeline.pendingItems().isEmpty()
    override fun onTouchPending() { pendingTouch = true }
    override fun selectAt(x: Float, y: Float) {
        selectedItem = shapes?.findItemAt(x, y)
    }

    override fun isInsideSelection(x: Float, y: Float): Boolean = false

    override fun onTouchSelect(event: MotionEvent, x: Float, y: Float) {
        // Only the first select after onTouchPending picks a box. The flag is consumed here.
        if (pendingTouch) {
            selectedItem = shapes?.findItemAt(x, y)
            pendingTouch = false
        } else {
            selectedItem = null
        }
    }

    override fun onTouchUp(event: MotionEvent) {
        super<TouchListener>.onTouchUp(event)
        pendingTouch = false
        selectedItem = null
    }

    override fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        // Moving off the selected box drops it, so the following tap does nothing.
        if (selectedItem?.hitTest(x, y) != true) selectedItem = null
    }

    override fun onTouchHover(event: MotionEvent, x: Float, y: Float) {}

    // Outside select mode a tap removes the tapped box; in select mode it toggles the box's selection
    override fun onTapConfirmed() {
        dirty = false
        val item = selectedItem ?: return
        if (!selectMode) {
            delete(listOf(item))
            return
        }
        item.toggleSelected()
        if (item.isSelected()) {
            // busy stays true while any box is selected. It drops only when the last selection is
            // cleared.
            busy.value = true
        } else if (shapes?.firstOrNull { it.isSelected() } == null) {
            dirty = true
            busy.value = false
        }
        view.invalidate()
    }

    override suspend fun resolveSource(): CanvasSource {
        val current = currentSource
        if (current != null) {
            // An existing snapshot is updated in place with the current mode and a copy of the
            // current shapes.
            return if (current is OcrSnapshot) current.apply {
                selectMode = this@OcrOverlayView.selectMode
                val list = shapes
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
        // With no source and no shapes, the state resolves to ClearTool instead of a snapshot.
        if (getShapeCount() <= 0) return ClearTool()
        return OcrSnapshot("", shapes?.copyItems() ?: emptyList(), selectMode)
    }

    override suspend fun loadSource(source: CanvasSource) {
        if (source is OcrSnapshot) {
            setSelectModeOn(source.selectMode)
            shapes?.replaceItems(source.shapes)
        }
        if (source is ImageSource2) {
            // The mask is replaced only when the key differs from the current source's key.
            // Sources that are not ImageSource2 clear it.
            if (source.key != sourceKeyOrEmpty()) {
                val layer = source.getLayer()
                withContext(Dispatchers.Main) {
                    // The old mask is recycled on Main so drawing never touches a recycled bitmap.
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

    override suspend fun importSession() {
        pipeline.importInto(this)
    }

    override suspend fun flushSession() {
        pipeline.flushInto(this)
    }

    fun isSelectModeOn(): Boolean = selectMode
    fun setSelectModeOn(enabled: Boolean) {
        if (enabled != selectMode) {
            selectMode = enabled
            shapes?.setEnabled(enabled)
            view.invalidate()
            if (!enabled) busy.postValue(false)
        }
    }

    override fun onDestroy() {
        ocrEngine.release()
        renderer.setup()
        session.clearAll()
        shapes = null
        // A plain copy replaces the observable wrapper, so this listener gets no more matrix
        // changes.
        view.setDrawMatrix(Matrix(view.getDrawMatrix()))
    }

    fun setDirty(dirty: Boolean) { this.dirty = dirty }

    // Reports -1 while a run is active, -2 if the engine is unavailable, -3 without an image, else the box count
    fun runOcr(callback: Consumer<Int>) {
        // A null or finished job lets a new run start. Only a job that is still running is turned
        // away.
        if (loadJob?.isCompleted == false) {
            callback.accept(-1)
            return
        }
        loadJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // The ready check runs again after loading because loading may leave the engine
            // unusable.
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
            // A null result yields an empty list, so the callback receives 0.
            result?.forEach { list.add(RotatedBox(it)) }
            withContext(Dispatchers.Main) {
                // The new list is built off the main thread and swapped in on Main. The old list
                // is cleared first.
                shapes?.clear()
                shapes = list
                view.invalidate()
                callback.accept(list.size)
            }
            // This is reached only on the success path. Early returns leave a completed job, which
            // still passes the check above.
            loadJob = null
        }
    }

    fun isPendingRedraw(): Boolean = dirty
    fun hasSelection(): Boolean = shapes?.any { it.isSelected() } == true

    fun removeSelectedShapes() {
        val selected = shapes?.filter { it.isSelected() } ?: return
        if (selected.isNotEmpty()) delete(selected)
    }

    fun getShapeCount(): Int = shapes?.size ?: 0

    fun releaseShapes() {
        shapes?.release()
    }

    override fun drawLayers(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?) {
        drawable?.drawOn(canvas, matrix)
        maskBitmap?.let { BitmapUtils.drawMatrix(it, canvas, matrix) }
        shapes?.drawItems(canvas, matrix, redrawCount)
    }

    fun cropLayer(image: ImageWrapper): ImageWrapper? {
        val mask = maskBitmap ?: return null
        if (image.isEmpty) return null
        val rect = Rect()
        image.getBounds(rect)
        val canvas: Canvas = CanvasUtils2.obtainCanvas()
        val cropPaint = Paint(3)
        val canvasObj: BitmapLayer?
        if (image is BitmapLayer) {
            val bitmap = image.bitmap
            canvasObj = image
            canvas.setBitmap(bitmap)
        } else {
            val newBmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(newBmp)
            image.drawTo(canvas, cropPaint)
            canvasObj = BitmapLayer(newBmp)
        }
        // The mask is stretched to the image bounds, whatever its own size.
        canvas.drawBitmap(mask, null, rect, cropPaint)
        return canvasObj
    }

    private suspend fun persistSelection(items: List<RotatedBox>) {
        val current = resolveSource()
        pipeline.recycleItem(current)
        withContext(Dispatchers.IO) {
            val key = maskBitmap?.let { ImageWrapper.fromBitmap(it) }?.let { CacheBitmapResolver.getCacheKey(it) }
            // With no mask there is no key, so the current source becomes null.
            currentSource = key?.let { OcrSnapshot(it, items, selectMode) }
        }
    }
}
