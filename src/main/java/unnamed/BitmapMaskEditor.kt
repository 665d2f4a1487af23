/*
 * Lets the user brush a mask over an image so that a GPU-filtered copy of it shows only where
 * painted. loadMask runs the filter from createFilter once on the original bitmap and keeps the
 * result as overlay. Touch strokes build a path in view coordinates. When the finger lifts, the
 * path is recorded in history, drawn into an off-screen layer bitmap through the inverse draw
 * matrix, and cleared. onDraw and mergeLayers both lay overlay over that layer with SRC_IN, and
 * undo or redo swaps the layer's bitmap with cached ones by key.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 涂抹蒙版的范畴 是 ：修改位图并提供唤醒 GPU 重绘屏幕的可能性
 */
abstract class BitmapMaskEditor(
    val view: OrgDrawProxyView,
    private val lifecycleOwner: LifecycleOwner
) : BaseGestureView() , BaseCanvasView, BaseSession, PaintSource ,
    ImageCacheModel.ImageCacheModelOwner{
    /**
     * The painted mask, the same size as originalBitmap. It stays null until the first applied
     * stroke or setLayerBitmap, and onDraw and mergeLayers skip the layer while it is null.
     */
    private var bitmapLayer: GenerationCachedString? = null
    // 由 GPU filter 生成的蒙版图
    var overlay: ImageWrapper? = null
    /**
     * The filter-loading job started by initMask; onRecycle cancels it.
     */
    var maskJob: Job? = null
    /**
     * When true, drawPreview also draws a filled circle at the view's centre whose diameter equals
     * the brush width.
     */
    var preview: Boolean = false
    /**
     * Read once at construction; if it is null, getOrCreateLayer returns null and no stroke is
     * ever applied.
     */
    val originalBitmap = view.getCurrentDrawable()?.let { it.bitmap }
    /**
     * The current drawable's bounds, refreshed on each move. onDraw uses them as the saveLayer and
     * clip rectangle.
     */
    private val bounds = Rect()
    private val srcInMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    fun getSrcInMode() = srcInMode
    /**
     * White at alpha 64 of 255 (about 25%), used only to tint the stroke still being drawn.
     */
    var maskColor = Color.argb(64, 255, 255, 255)
    /**
     * Holds the inverse of the view's draw matrix, set in onTouchMove, so it maps view points to
     * bitmap pixels.
     */
    val matrix by lazy { Matrix() }

    override fun getStrokeWidth(): Float {
        return getPaint().strokeWidth
    }

    fun getLayer(): BitmapLayer? = bitmapLayer

    fun getLayerBitmap(): Bitmap? = bitmapLayer?.bitmap

    fun getOrCreateBitmap(): Bitmap? = getOrCreateLayer()?.bitmap

    /**
     * Creates a transparent bitmap with the original's size and config on first use and keeps it.
     * The config falls back to ARGB_8888 when the original reports none.
     */
    fun getOrCreateLayer(): BitmapLayer? {
        var layer = bitmapLayer
        if (layer != null) return layer
        val srcBitmap = originalBitmap ?: return null
        layer = GenerationCachedString(
            srcBitmap.run {
                       Bitmap.createBitmap(
                           width, height,
                           config ?: Bitmap.Config.ARGB_8888
                       )
            }
        )
        bitmapLayer = layer
        return layer
    }

    open fun refresh() {
        view.invalidate()
    }

    /**
     * The field is cleared before recycling so that later draws do not touch a recycled layer. The
     * history is cleared in the process-wide scope so the work outlives this editor's lifecycle.
     */
    open fun onRecycle() {
        val layer = bitmapLayer
        bitmapLayer = null
        layer?.recycle()
        maskJob?.cancel()
        overlay?.recycle()
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO){
            history.clear()
        }
    }

    open suspend fun applyMask() {
        applyMaskPath()
    }

    /**
     * The canvas is concatenated with the inverse draw matrix, so the view-space path lands in
     * bitmap pixels. For example, if the image is scaled by 2 and shifted by (100,50), the view
     * point (300,250) is painted at pixel (100,100).
     */
    private suspend fun applyMaskPath() {
        val layer = getOrCreateLayer() ?: return
        val bitmap = layer.bitmap
        val canvas = CanvasUtils2.obtainCanvas()
        bitmap?.let(canvas::setBitmap)
        // The restore sits in a finally block, so the pooled canvas is handed back without the
        // matrix even if drawPath throws.
        val save = canvas.save()
        canvas.concat(matrix)
        try {
            canvas.drawPath(getPath(),getPaint())
        }finally {
            canvas.restoreToCount(save)
        }
        CanvasUtils2.recycleCanvas(canvas)
    }

    open fun drawPathOnCanvas(canvas: Canvas, path: Path, paint: Paint) {
        canvas.drawPath(path, paint)
    }

    /**
     * Tints the pending path with maskColor and then sets the colour back to white, the brush
     * colour that initMask sets. The circle temporarily switches the shared paint to FILL and then
     * back to STROKE.
     */
    open fun drawPreview(canvas: Canvas) {
        if (!getPath().isEmpty) {
            // 渲染涂抹预览
            getPaint().color = maskColor
            drawPathOnCanvas(canvas, getPath(), getPaint())
            getPaint().color = Color.WHITE
        }
        if (preview) {
            getPaint().style = Paint.Style.FILL
            canvas.drawCircle(
                view.width / 2f, view.height / 2f,
                getPaint().strokeWidth / 2F, getPaint()
            )
            getPaint().style = Paint.Style.STROKE
        }
    }

    open suspend fun resetMask() {
        resetPath()
    }

    private suspend fun resetPath() {
        getPath().reset()
        view.invalidate()
    }

    /**
     * Runs on the IO dispatcher and records the layer's current state before applyMask changes it,
     * so undo returns to the pre-stroke mask.
     */
    open suspend fun applyMaskAsync() {
        withContext(Dispatchers.IO) {
            val logger = LogUtils2
            val depth = logger.getConfig().getDepth()
            val index = logger.getConfig().getIndex()
            if (logger.getConfig().isEnabled()) {
                // 暂存日志调用位置配置，输出后若未被改动则恢复
                var savedDepth = 0
                var savedIndex = 0
                synchronized(logger.getConfig()) {
                    savedDepth = logger.getConfig().getDepth()
                    savedIndex = logger.getConfig().getIndex()
                }
                logger.getConfig().setDepth(depth)
                logger.getConfig().setIndex(index)
                try {
                    LogUtils2.log("test_","onApplyStart",
                        "maskKey",getLayerKey(),
                        "_mask",bitmapLayer
                    )
                } finally {
                    synchronized(logger.getConfig()) {
                        if (logger.getConfig().getDepth() == depth && logger.getConfig().getIndex() == index) {
                            logger.getConfig().setDepth(savedDepth)
                            logger.getConfig().setIndex(savedIndex)
                        }
                    }
                }
            }
            history.recordAction(createEntry())
        }
    }

    /**
     * Defaults the mask to the GPU overlay produced by loadMask.
     */
    open fun getResult(drawable: ImageWrapper, mask: ImageWrapper? = overlay): ImageWrapper? =
        mergeLayers(drawable, mask)

    /** The picture [drawable] with [mask] laid over it through the painted layer; null without a mask or layer. */
    open fun mergeLayers(drawable: ImageWrapper, mask: ImageWrapper?): ImageWrapper? {
        // Returns null if there is no mask, no painted layer, or a recycled drawable.
        if (mask == null) return null
        val layer = bitmapLayer ?: return null
        if (drawable.isRecycled()) return null
        val rect = Rect()
        drawable.getBounds(rect)
        val canvas = CanvasUtils2.obtainCanvas()
        // The paint is copied so that the xfermode changes below do not leak into the shared brush
        // paint.
        val paint = Paint(getPaint())
        paint.xfermode = null
        val result: BitmapLayer
        // A BitmapLayer input is drawn into in place and returned as the result. Any other
        // drawable is first rendered into a new ARGB_8888 bitmap.
        if (drawable is BitmapLayer) {
            result = drawable
            canvas.setBitmap(drawable.bitmap)
        } else {
            val bitmap = Bitmap.createBitmap(drawable.width, drawable.height, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            drawable.draw(canvas, paint)
            result = BitmapLayer(bitmap)
        }
        // 以图层为底，按 SRC_IN 叠加蒙版
        val saveLayer = canvas.saveLayer(0f, 0f, drawable.width.toFloat(), drawable.height.toFloat(), paint)
        layer.drawInRect(canvas, null, rect, paint)
        paint.xfermode = srcInMode
        mask.drawInRect(canvas, null, rect, paint)
        paint.xfermode = null
        // Restoring the saved layer composites the masked overlay onto the base picture.
        canvas.restoreToCount(saveLayer)
        CanvasUtils2.recycleCanvas(canvas)
        return result
    }

    /**
     * The drawable is drawn with the view matrix, and the mask work is done in image coordinates.
     * Inside a saved layer clipped to bounds, it draws the stored layer and then the pending path.
     * The pending path is mapped back to view space by concatenating the inverse matrix. It then
     * draws overlay with SRC_IN, so filtered pixels appear only where either has paint.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?) {
        if (drawable != null) {
            drawable.draw(canvas, matrix)
        }
        (overlay)?.let { overlay ->
            if (bitmapLayer != null || !getPath().isEmpty) {
                canvas.save()
                canvas.concat(matrix)
                val layer = canvas.saveLayer(
                    bounds.left.toFloat(),
                    bounds.top.toFloat(),
                    bounds.right.toFloat(),
                    bounds.bottom.toFloat(),
                    getPaint()
                )
                canvas.clipRect(bounds)
                bitmapLayer?.draw(canvas, getPaint())
                canvas.save()
                canvas.concat(this@BitmapMaskEditor.matrix)
                drawPathOnCanvas(canvas, getPath(), getPaint())
                canvas.restore()
                getPaint().xfermode = srcInMode
                overlay.draw(canvas, getPaint())
                getPaint().xfermode = null
                canvas.restoreToCount(layer)
                canvas.restore()
            }
        }
        // The preview is drawn after the composite, so the tinted stroke and circle sit on top.
        drawPreview(canvas)
    }

    /**
     * With a null bitmap, an existing layer is erased to transparent and takes the new key, and
     * nothing happens when no layer exists yet. Otherwise a layer is created, or the existing one
     * is given the bitmap and key.
     */
    fun setLayerBitmap(position: Bitmap?,key: String?) {
        val layer = bitmapLayer
        if (position == null) {
            layer?.bitmap?.eraseColor(Color.TRANSPARENT)
            layer?.setCachedValue(key)
        } else {
            if (layer == null){
                bitmapLayer = GenerationCachedString(position,key)
            }else{
                layer.updateBitmap(position,key,false)
            }
        }
    }
    private fun getLayerKey(): String? = bitmapLayer?.getCachedValue()

    /**
     * Created lazily. It is also exposed as cacheModel and as getPainter.
     */
    val history: ImageCacheModel<HistoryEntry> by lazy { ImageCacheModel<HistoryEntry>() }

    /**
     * Captures the layer's current bitmap under a key resolved by the history model.
     */
    open fun createEntry() : HistoryEntry{
        return HistoryEntry(history.resolveKey(bitmapLayer,getLayerKey()))
    }

    open class HistoryEntry(
        private var key: String?
    ) : ImageCacheModel.Entry<BitmapMaskEditor>() {

        override fun getKey(): String? = key

        override fun remove(position: String?) {
          key = position
        }

        // 与当前图层互换：保存当前图层，载入本条记录的图层
        override suspend fun load(editor: BitmapMaskEditor) {
            val old = editor.history.resolveKey(editor.bitmapLayer, editor.getLayerKey())
            editor.setLayerBitmap(editor.history.loadBitmap(key), key)
            remove(old)
        }

        override suspend fun put(editor: BitmapMaskEditor) {
            load(editor)
        }
    }

    /**
     * Reads the history's flag, which refreshState updates after stack moves.
     */
    open fun canUndo(): Boolean {
        return history.canUndo.get()
    }

    open suspend fun undo() {
        undoStep()
    }

    open suspend fun redo() {
        redoStep()
    }

    override val cacheModel: ImageCacheModel<*>
        get() = history

    override fun getPainter(): ToggleStateSource = history


    /**
     * Moves the last undo entry onto the redo stack before swapping it in. An exception from
     * removeLast or the cast is swallowed, and then nothing is loaded.
     */
    private suspend fun undoStep() {
        val model = history
        val isEmpty = model.getUndoStack().isEmpty()
        var item: HistoryEntry? = null
        if (!isEmpty) {
            try {
                val last = model.getUndoStack().removeLast() as HistoryEntry
                model.getRedoStack().add(last)
                model.refreshState()
                item = last
            } catch (e: Exception) {
            }
        }
        (item as HistoryEntry?)?.load(this)
    }

    /**
     * Mirrors undoStep: the entry moves from the redo stack to the undo stack, and put performs
     * the same swap.
     */
    private suspend fun redoStep() {
        val model = history
        val isEmpty = model.getRedoStack().isEmpty()
        var item: HistoryEntry? = null
        if (!isEmpty) {
            try {
                val last = model.getRedoStack().removeLast() as HistoryEntry
                model.getUndoStack().add(last)
                model.refreshState()
                item = last
            } catch (e: Exception) {
            }
        }
        (item as HistoryEntry?)?.put(this)
    }

    /**
     * The three steps run in order on the main dispatcher: record history, paint the path into the
     * layer, then clear the path. The loading indicator shown here is hidden by onMaskError when
     * the job completes, whether it succeeds, fails or is cancelled.
     */
    open fun startMaskLoop() {
        MessageBus.INSTANCE.showLoad(null, false)
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            applyMaskAsync()
            applyMask()
            resetMask()
        }.invokeOnCompletion(::onMaskError)
    }

    /**
     * Starts loading the filtered overlay and sets the brush to white, the colour drawPreview
     * restores after tinting.
     */
    fun initMask() {
        maskJob = startMaskJob()
        getPaint().color = Color.WHITE
    }

    open fun startMaskJob(): Job {
        return lifecycleOwner.lifecycleScope.launch {
            loadMask()
        }
    }

    private fun onMaskError(e: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    open suspend fun loadMask() {
        loadSafetyBitmap()
    }

    /**
     * The GL helper is shared through view.cacheMap under its class name. If that key holds some
     * other object, an error is reported and a fresh helper is used without being cached.
     */
    private suspend fun loadSafetyBitmap() {
        val name = OffScreenGLSurfaceHelper::class.java.name
        val helper: OffScreenGLSurfaceHelper
        if (view.cacheMap.contains(name)) {
            val cached = view.cacheMap.get(name)
            if (cached is OffScreenGLSurfaceHelper) {
                helper = cached
            } else {
                ErrorReporter.report(
                    RuntimeException(
                        "key{" + name + "} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                            OffScreenGLSurfaceHelper::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached
                    )
                )
                helper = OffScreenGLSurfaceHelper()
            }
        } else {
            helper = OffScreenGLSurfaceHelper()
            view.cacheMap.put(1, name, helper)
        }
        val filter = createFilter()
        val bitmap = helper.getSafetyResultBitmap(originalBitmap, filter)
        // overlay stays null if the filter gives no bitmap, and onDraw then draws no mask.
        overlay = if (bitmap != null) ImageWrapper.fromBitmap(bitmap) else null
        view.invalidate()
    }

    abstract fun createFilter() : GPUImageFilter

    /**
     * The qualified super call picks BaseGestureView's implementation among the inherited
     * supertypes.
     */
    override fun hitTest(x: Float, y: Float): Boolean = super<BaseGestureView>.hitTest(x, y)

    override fun reset() = super<BaseGestureView>.reset()

    // As a session the editor takes the canvas's drags as its stroke (the lift is onDragTransform, as BaseStateController hands it).
    override fun onDragStart(event: MotionEvent, startX: Float, startY: Float) = onTouchDown(event, startX, startY)

    override fun onDragMove(event: MotionEvent, moveX: Float, moveY: Float) = onTouchMove(event, moveX, moveY)

    override fun onDragTransform(event: MotionEvent, positionX: Float, positionY: Float) = onTouchUp(event, positionX, positionY)

    /**
     * The canvas's touch, as the brush controllers hand it on: one finger paints the stroke
     * (BaseGestureView.onTouch), a second finger (the canvas's pinch) drops the stroke.
     */
    fun handleTouch(event: MotionEvent): Boolean {
        // A second finger cancels the stroke and returns false, leaving the gesture to the
        // canvas's pinch.
        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            onTouchCancel()
            view.invalidate()
            return false
        }
        // Any other event with more than one pointer is also declined.
        if (event.pointerCount > 1) return false
        return onTouch(event)
    }

    fun setStrokeWidth(width: Float){
        getPaint().strokeWidth = width
    }
    /**
     * Invalidates so that the stroke started by the gesture base class appears at once.
     */
    override fun onTouchDown(event: MotionEvent, motionOffsetX: Float, motionOffsetY: Float) {
        super<BaseGestureView>.onTouchDown(event, motionOffsetX, motionOffsetY)
        view.invalidate()
    }

    /**
     * bounds and matrix are refreshed only here, so applyMaskPath and onDraw use the values from
     * the latest move.
     */
    override fun onTouchMove(event: MotionEvent, motionOffsetX: Float, motionOffsetY: Float) {
        view.getCurrentDrawable()?.let { drawable ->
            drawable.getBounds(bounds)
        }
        view.getDrawMatrix().invert(matrix)
        super<BaseGestureView>.onTouchMove(event, motionOffsetX, motionOffsetY)
        view.invalidate()
    }

    /**
     * A lift with an empty path only redraws. Otherwise the stroke is applied through
     * startMaskLoop.
     */
    override fun onTouchUp(event: MotionEvent, motionOffsetX: Float, motionOffsetY: Float) {
        super<BaseGestureView>.onTouchUp(event, motionOffsetX, motionOffsetY)
        if (getPath().isEmpty) {
            view.invalidate()
            return
        }
        startMaskLoop()
    }

    override fun onDetach(){

    }
    open fun onAttach(){

    }
}
