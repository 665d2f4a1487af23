/*
 * Lets the user paint strokes that reveal a second image, the mask taken from the view's pending
 * drawable, through the current image, and exports that blend. Touch callbacks build a path;
 * onTouchUp draws it into a BitmapLayer sized like the source bitmap, and drawContent composites
 * drawable, layer, live path and mask with DST_OUT and SRC_IN. Each finished gesture hands the
 * previous state to the RecycleProcessor helper and records an ImageSource2 for the current layer,
 * while onStateUpdate swaps in the layer a restored state carries. attachToView installs the mask
 * and the shared transform before drawing, and onRelease recycles everything and gives the view a
 * plain copy of the matrix.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DrawFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class MaskLayerView(
    private val view: OrgDrawProxyView,
    private val lifecycleOwner: LifecycleOwner,
) : BaseGestureView(), SourceChangeListener, BaseCanvasView, StateHistoryOwner {

    override fun getStrokeWidth(): Float = paint.strokeWidth

    /**
     * Passes this view to the helper's storeRecycled step; the helper decides what is stored.
     */
    override suspend fun processAsync() {
        helper.storeRecycled(this)
    }

    /**
     * Passes this view to the helper's emitRecycled step, the counterpart of processAsync.
     */
    override suspend fun runProcessorStep() {
        helper.emitRecycled(this)
    }

    override suspend fun onStateUpdate(state: DrawState) {
        // Resolved off the main thread; any state that is not an ImageSource2, for example a
        // ClearTool, yields null and takes the clearing branch below.
        val newLayer = (state as? ImageSource2)?.getLayer()
        withContext(Dispatchers.Main) {
            val oldLayer = this@MaskLayerView.layer
            if (newLayer == null) {
                // The state carries no layer: clear the current one instead of replacing it
                val current = this@MaskLayerView.layer
                if (current != null) {
                    current.bitmap?.eraseColor(Color.TRANSPARENT)
                }
                return@withContext
            }
            // The new layer is assigned before the old one is recycled, so drawContent on the main
            // thread never reads a recycled layer.
            this@MaskLayerView.layer = newLayer
            oldLayer?.recycle()
        }
        // Set in both branches, so a clearing state also becomes what fetchState reports.
        lastState = state
    }

    override suspend fun fetchState(): DrawState {
        // Before any state has been recorded, a fresh ClearTool stands for the empty layer.
        return lastState ?: ClearTool()
    }


    /**
     * Holds committed strokes in source bitmap pixels; created lazily by getOrCreateLayer or
     * replaced by onStateUpdate.
     */
    var layer: BitmapLayer? = null
    /**
     * The image revealed where strokes are painted; set by updateMask.
     */
    var mask: ImageWrapper? = null
    var lastState: DrawState? = null

    val srcInMode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    val dstOutMode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    /**
     * Captured once at construction; when the view has no drawable it stays null and no layer can
     * be created.
     */
    val sourceBitmap: Bitmap? = view.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) }
    /**
     * Refreshed from the current drawable on each touch down; drawContent uses it as the offscreen
     * layer and clip rectangle.
     */
    val bounds: Rect = Rect()

    private var drawJob: Job? = null
    /**
     * Starts from the view's draw matrix; attachToView installs this same object on the view, so
     * view transforms and stroke mapping share it.
     */
    val transform = ObservableMatrix(view.getDrawMatrix())

    val helper: RecycleProcessor by lazy { RecycleProcessor() }

    fun attachToView() {
        // updateMask here returns null, so drawJob stays null unless a subclass returns a job.
        drawJob = updateMask()
        view.setDrawMatrix(transform)
    }


    override fun onRefresh() {
        super.onRefresh()
        view.invalidate()
    }

    override fun onTouchDown(event: MotionEvent, x: Float, y: Float) {
        // Drawable bounds are taken before the stroke begins so the composite in drawContent
        // covers the whole image.
        view.getCurrentDrawable()?.getBounds(bounds)
        super<BaseGestureView>.onTouchDown(event, x, y)
        view.invalidate()
    }

    override fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        super<BaseGestureView>.onTouchMove(event, x, y)
        view.invalidate()
    }

    override fun onTouchUp(event: MotionEvent, x: Float, y: Float) {
        super<BaseGestureView>.onTouchUp(event, x, y)
        if (path.isEmpty) {
            view.invalidate()
            return
        }
        // Without a source bitmap there is no layer to draw into, and the stroke is not committed.
        val target = getOrCreateLayer() ?: return
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(target.bitmap)
        canvas.save()
        // Anti-aliasing is off while burning the stroke so its edges stay hard in the stored
        // layer; it is switched back on afterwards.
        paint.isAntiAlias = false
        // Same matrix drawPathAndMask applies to the live path, so a committed stroke lands
        // exactly where it was previewed.
        canvas.concat(transformMatrix)

        canvas.drawPath(path, paint)
        canvas.restore()

        CanvasUtils2.recycleCanvas(canvas)
        paint.isAntiAlias = true
        path.reset()
        // Tells onGestureEnd that this gesture produced a stroke worth recording.
        pendingRedraw = true
        view.invalidate()
    }

    // The page draws a painting session through BaseCanvasView.onDraw (BaseBindingFragment.drawPreview).
    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) = drawContent(canvas, matrix, image)

    // The page hands a painting session its one-finger gestures as drags (BaseBindingFragment.dispatchDrag):
    // they are this layer's strokes.
    override fun onDragStart(event: MotionEvent, startX: Float, startY: Float) = onTouchDown(event, startX, startY)

    override fun onDragMove(event: MotionEvent, moveX: Float, moveY: Float) = onTouchMove(event, moveX, moveY)

    override fun onDragTransform(event: MotionEvent, positionX: Float, positionY: Float) =
        onTouchUp(event, positionX, positionY)

    override fun cancelDrag() = onTouchCancel()

    /** The gesture has ended: a stroke committed by [onTouchUp] becomes an undo step. */
    override fun onGestureEnd() {
        // pendingRedraw is cleared only by reset, not here.
        if (pendingRedraw) {
            val current = layer
            if (current != null) {
                MessageBus.INSTANCE.showLoad(null, false)
                lifecycleOwner.lifecycleScope.launch {
                    // fetchState is read before lastState is overwritten, so the helper receives
                    // the state from before this stroke.
                    helper.recycleItem(fetchState())
                    // The new state refers to the current layer by its cache key.
                    lastState = ImageSource2(CacheBitmapResolver.getCacheKey(current) ?: "")
                    MessageBus.INSTANCE.hideLoad()
                }
            }
        }
    }

    override fun reset() {
        super<BaseGestureView>.reset()
        // Clears the flag so a later onGestureEnd does not record a stroke that was discarded.
        pendingRedraw = false
    }

    /** True while the history holds a restore stroke that can be undone. */
    fun hasChanges(): Boolean {
        return helper.undoItems.isNotEmpty()
    }

    override val painter: ToggleStateSource
        get() = helper

    /**
     * A null busy value counts as not busy.
     */
    override fun isBusy(): Boolean = helper.busyState.value == true

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(view, x, y)
    }

    /**
     * Set by onTouchUp after a stroke is drawn into the layer, read by onGestureEnd, cleared by
     * reset.
     */
    private var pendingRedraw: Boolean = false

    override fun drawContent(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?) {

        // Without a mask, or with nothing painted yet, the drawable is drawn plainly.
        if (mask == null || (layer == null && path.isEmpty)) {
            drawable?.draw(canvas, matrix, paint)
            drawTouchPoint(canvas)
            return
        }
        canvas.save()
        canvas.concat(matrix)
        // Offscreen layer over the drawable bounds, so the DST_OUT step below only removes pixels
        // of the drawable, not of what is already on the canvas.
        val outerSave = canvas.saveLayer(
            bounds.left.toFloat(),
            bounds.top.toFloat(),
            bounds.right.toFloat(),
            bounds.bottom.toFloat(),
            paint
        )
        drawable?.draw(canvas, paint)
        canvas.clipRect(bounds)
        // DST_OUT removes the drawable wherever the layer or the live path has paint.
        paint.xfermode = dstOutMode
        drawPathAndMask(canvas, paint)
        paint.xfermode = null
        // A second offscreen layer holds the strokes alone, so the mask can be clipped to them
        // with SRC_IN.
        val maskSave = canvas.saveLayer(
            bounds.left.toFloat(),
            bounds.top.toFloat(),
            bounds.right.toFloat(),
            bounds.bottom.toFloat(),
            paint
        )

        drawPathAndMask(canvas, paint)
        // SRC_IN keeps the mask only where strokes were drawn in this inner layer; restoring both
        // layers then fills the hole punched above.
        paint.xfermode = srcInMode
        mask?.draw(canvas, paint)
        paint.xfermode = null
        canvas.restoreToCount(maskSave)
        canvas.restoreToCount(outerSave)
        canvas.restore()
        drawTouchPoint(canvas)

    }

    override fun onDestroy() = onRelease()

    override fun onRelease() {
        layer?.recycle()
        drawJob?.cancel()
        // Runs on the process-wide scope so cleanup still finishes after this view's lifecycle
        // owner is gone.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            helper.recycleAll()
            lastState?.recycle()
        }
        // The view gets a plain Matrix copy of the transform's current values in place of the
        // shared observable object.
        view.setDrawMatrix(Matrix(transform))
    }

    private fun getOrCreateLayer(): BitmapLayer? {
        val current = layer
        if (current == null) {
            val source = sourceBitmap
            if (source != null) {
                // Transparent bitmap with the source's size and config, falling back to ARGB_8888
                // when the source reports no config.
                layer = BitmapLayer(Bitmap.createBitmap(source.width, source.height, source.config ?: Bitmap.Config.ARGB_8888))
                return layer
            }
            return null
        }
        return current
    }


    /**
     * Runs unit with no draw filter and zero paint flags, then restores the exact previous filter
     * and flags.
     */
    fun runWithoutFilter(canvas: Canvas, paint: Paint, unit: () -> Unit) {
        val drawFilter = canvas.drawFilter
        val flags = paint.flags
        canvas.drawFilter = null
        paint.flags = 0
        unit()
        canvas.drawFilter = drawFilter
        paint.flags = flags
    }

    fun setBrushWidth(f: Float) {
        paint.strokeWidth = f
    }

    fun drawTouchPoint(canvas: Canvas) {
        if (showTouchPoint) {
            val color = paint.color
            val style = paint.style
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            // Brush preview: a white dot at the view centre whose diameter equals the stroke
            // width.
            canvas.drawCircle(view.width / 2f, view.height / 2f, paint.strokeWidth / 2, paint)
            paint.color = color
            paint.style = style
        }
    }

    /**
     * Draws the committed layer unchanged and the live path through the transform; with
     * clearFilter both are drawn without anti-aliasing or filtering.
     */
    fun drawPathAndMask(canvas: Canvas, paint: Paint, clearFilter: Boolean = true) {
        var filter: DrawFilter? = null
        if (clearFilter) {
            filter = canvas.drawFilter

            canvas.drawFilter = null
            paint.flags = 0
        }
        layer?.draw(canvas, paint)
        val matrix = transformMatrix
        val saveCount = canvas.save()
        canvas.concat(matrix)
        try {
            canvas.drawPath(path, paint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
        if (clearFilter) {
            canvas.drawFilter = filter
            // anti-alias and bitmap filtering
            paint.flags = 3
        }
    }

    var showTouchPoint: Boolean = false

    /**
     * Produces the exported image: source, with stroked areas replaced by maskSource, or null when
     * there is no mask, no layer or an empty source.
     */
    open fun getResult(source: ImageWrapper, maskSource: ImageWrapper? = mask): ImageWrapper? {
        if (maskSource == null) {
            return null
        }
        val currentLayer = layer ?: return null

        if (source.isEmpty()) {
            return null
        }
        val src = Rect().let {
            source.getBounds(it)
            it
        }
        val canvas = CanvasUtils2.obtainCanvas()
        // A copy, so xfermode and flag changes here never touch the view's own paint.
        val drawPaint = Paint(paint)
        // The layer and mask draws below go to this same canvas and are composited onto what
        // drawIntoBitmap put there.
        val result = with(CanvasUtils2) { canvas.drawIntoBitmap(source, drawPaint) }
        drawPaint.xfermode = dstOutMode

        val drawFilter = canvas.drawFilter
        val flags = drawPaint.flags
        canvas.drawFilter = null
        drawPaint.flags = 0
        // The layer is stretched into the source bounds, so strokes stored at layer size cover the
        // full source.
        currentLayer.drawInRect(canvas, null, src, drawPaint)
        canvas.drawFilter = drawFilter
        drawPaint.flags = flags
        drawPaint.xfermode = null
        val saveCount = canvas.saveLayer(
            0f,
            0f,
            source.width.toFloat(),
            source.height.toFloat(),
            drawPaint
        )

        val drawFilter2 = canvas.drawFilter
        val flags2 = drawPaint.flags
        canvas.drawFilter = null
        drawPaint.flags = 0
        currentLayer.drawInRect(canvas, null, src, drawPaint)
        canvas.drawFilter = drawFilter2
        drawPaint.flags = flags2
        drawPaint.xfermode = srcInMode
        val currentMask = mask
        if (currentMask != null) {
            // Scale the mask bounds into the source's coordinate space
            maskSource.getBounds(src)
            // Only right and bottom are scaled, so left and top stay as maskSource reports them.
            // Example: source width 1000 and layer width 500 give scale 2.0; mask and maskSource
            // both 400 wide give maskScale 2.0, so bounds of 400 by 300 become 800 by 600.
            val scale = source.width.toFloat() / currentLayer.width
            val maskScale = currentMask.width.toFloat() / maskSource.width * scale
            src.right = (src.right * maskScale).roundToInt()
            src.bottom = (src.bottom * maskScale).roundToInt()
        }
        // Without a mask the rectangle is still the source bounds from above.
        maskSource.drawInRect(canvas, null, src, drawPaint)

        drawPaint.xfermode = null

        canvas.restoreToCount(saveCount)
        CanvasUtils2.recycleCanvas(canvas)
        return result
    }

    open fun updateMask(): Job? {

        val pending = view.getPendingDrawable()
        val result = if (pending != null) {
            // A CropResult2 is copied and marked retained, so the pending drawable itself is left
            // untouched.
            val source = if (pending !is CropResult2) pending
            else pending.copy().also { copy ->
                copy.setRetained(true)
            }
            val current = view.getCurrentDrawable()
            // A size mismatch is bridged by per-axis factors: a current drawable of 1000 by 800
            // over a 500 by 400 pending one gives factors 2.0 and 2.0.
            if (current == null || (current.width == source.width && current.height == source.height)) source
            else ScaledDrawable(
                source, current.width.toFloat() / source.width, current.height.toFloat() / source.height
            )
        } else {
            null
        }
        mask = result
        return null
    }

    /**
     * Read through getSnapshot on every access, so each draw uses the transform's values at that
     * moment.
     */
    private val transformMatrix: Matrix
        get() = transform.getSnapshot()
}
