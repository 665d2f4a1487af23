/*
 * Lets the user place circular shapes over a host image and shows a preview in which
 * `JniUtils.beautify` has been applied inside each circle. Construction adds two dashed shapes,
 * hands the host an `ObservableMatrix` so its pan and zoom deltas move the shapes through
 * `onDelta`, and starts the first mask pass. `updateMask` runs `applyMask` off the main thread and
 * publishes the result to `previewBitmap`, which `draw` paints under the shapes. The touch
 * callbacks toggle `shapes.drawingEnabled` and record deselection flags that `onGestureEnd`
 * resolves, which can start a new pass. `exportPreview` crops the preview to the circles recorded
 * by the last pass.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.commont.jni.JniUtils
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShapeEditorOverlay(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val hostView: OrgDrawProxyView
) : BaseSession, ObservableMatrix.DeltaListener {

    // --- Public API Accessors ---
    val shapes: StickerContainer by lazy { StickerContainer(context) }
    val shapeContainer: StickerContainer get() = shapes
    val selectedShape: ControlledDrawable? get() = shapes.getSelectedStickerOrNull()
    val isKeepSelection: Boolean get() = keepSelection
    val isMaskUpdating: Boolean get() = maskUpdating

    // --- Rendering State ---
    private val matrixTracker = ObservableMatrix(hostView.getDrawMatrix())
    private val tempMatrix by lazy { Matrix() }
    private val pointBuffer by lazy { FloatArray(2) }
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    
    /**
     * Taken once from the host's drawable. When it is null, `updateMask` does nothing and
     * `ensurePreview` returns the current preview unchanged.
     */
    private var maskSource: Bitmap? = hostView.getCurrentDrawable()?.let { ImageConverter.toBitmap(it) }

    /**
     * The bitmap currently painted by `draw`. `resultBitmap` and `spareBitmap` are two render
     * targets that trade places in `applyMask`, so the shown bitmap is never erased while it is
     * displayed.
     */
    private var previewBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null
    private var spareBitmap: Bitmap? = null
    private var cachedMask: Bitmap? = null
    
    /**
     * Blocks a second pass while one is running. The coroutine in `updateMask` clears it, and so
     * does `ensurePreview`.
     */
    private var maskUpdating = false

    // --- Scaling Factors ---
    private var scaleX: Float = 1.0f
    private var scaleY: Float = 1.0f

    // --- Interaction State ---
    private var keepSelection = false
    /**
     * Set by `onGestureStart` and consumed by the first `onDragStart`, so only the opening drag of
     * a gesture can defer a deselect.
     */
    private var pendingSelection = false
    /**
     * Asks `onGestureEnd` to hide the shapes and recompute the mask.
     */
    private var deferredDeselect = false
    /**
     * Asks `onGestureEnd` to show hidden shapes again.
     */
    private var pendingDeselect = false
    /**
     * Value of `drawingEnabled` saved at drag end, which `onPointerReleased` restores.
     */
    private var wasSelected = false
    private var maskJob: Job? = null
    /**
     * Image-space squares, one per shape, from the last `applyMask`; `exportPreview` turns them
     * into discs.
     */
    private val clipRects = mutableListOf<RectF>()

    init {
        // Two default shapes side by side around the center
        val centerX = hostView.width / 2f
        // Reads the host size at construction; if the host has not been laid out yet, both shapes
        // land near the origin.
        val centerY = hostView.height / 2f
        
        // The shapes are offset by half of `minWidth` either side of the center. For example,
        // width 1000 and `minWidth` 200 give centers at x 400 and 600.
        shapes.addSticker(
            centerX - (shapes.minWidth / 2f),
            centerY
        ).also {
            it.dashed = true
            it.outlineShown = true
            it.strokeWidth /= 2f
        }
        
        shapes.addSticker(
            centerX + (shapes.minWidth / 2f),
            centerY
        ).also {
            it.dashed = true
            it.outlineShown = true
            it.strokeWidth /= 2f
        }

        // Sync initial state
        hostView.setDrawMatrix(matrixTracker)
        hostView.invalidate()
        // The listener is attached only after the host has the tracker, so later matrix changes
        // reach `onDelta`.
        matrixTracker.setDeltaListener(this)
        updateMask()
        // `updateMask` has already hidden the shapes synchronously, so this line shows them again
        // right away.
        shapes.drawingEnabled = true
    }

    // --- Public Mutators ---
    fun setKeepSelection(value: Boolean) { keepSelection = value }

    fun withListener(listener: StickerContainer.ControlListener?): ShapeEditorOverlay {
        shapes.setAllListeners(listener)
        return this
    }

    fun withScaleX(scaleX: Float): ShapeEditorOverlay {
        this.scaleX = scaleX
        return this
    }

    fun withScaleY(scaleY: Float): ShapeEditorOverlay {
        this.scaleY = scaleY
        return this
    }

    /**
     * Drops both pending deselect requests; `onDragEnd` calls it first.
     */
    fun clearPendingDeselect() {
        deferredDeselect = false
        pendingDeselect = false
    }

    // --- Logic ---
    val valuesBuffer by lazy { FloatArray(9) }
    
    private fun getCurrentScale(): Float {
        hostView.getDrawMatrix().getValues(valuesBuffer)
        // Length of the matrix's first column, so rotation does not change the result. A 2x zoom
        // rotated 90° has scale 0 and skew 2, giving 2.
        return sqrt(valuesBuffer[Matrix.MSCALE_X].pow(2) + valuesBuffer[Matrix.MSKEW_Y].pow(2))
    }

    private fun launchInLifecycle(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job = lifecycleOwner.lifecycleScope.launch(context, start, block)

    private val maskBitmap: Bitmap
        get() {
            if (cachedMask == null || cachedMask?.isRecycled == true) {
                // Decoded on first use and decoded again if the cached copy was recycled.
                cachedMask = BitmapFactory.decodeResource(context.resources, R.drawable.mask)
            }
            return cachedMask!!
        }

    fun updateMask() {
        val src = maskSource ?: return
        // A request made while a pass is running is dropped, not queued.
        if (maskUpdating) return

        maskUpdating = true
        shapes.drawingEnabled = false
        hostView.invalidate()

        maskJob = launchInLifecycle(Dispatchers.Main) {
            val result = async(Dispatchers.Default) { applyMask(src) }.await()
            // When `applyMask` returns the source (no shapes, or a failure), the preview is
            // cleared and `draw` falls back to the wrapper.
            previewBitmap = if (result === src) null else result
            hostView.invalidate()
            maskUpdating = false
            maskJob = null
        }
    }

    private fun applyMask(src: Bitmap): Bitmap {
        // The inverse maps shape centers from view coordinates into image pixels.
        hostView.getDrawMatrix().invert(tempMatrix)

        // The shown bitmap must not be the one that gets erased and redrawn
        if (previewBitmap == resultBitmap) {
            val temp = spareBitmap
            spareBitmap = resultBitmap
            resultBitmap = temp
        }

        // A reused target is cleared and refilled with the source. Otherwise a mutable ARGB_8888
        // copy becomes the new `resultBitmap`.
        val target = resultBitmap?.let {
            it.eraseColor(Color.TRANSPARENT)
            CanvasUtils2.obtainCanvas().apply {
                setBitmap(it)
                drawBitmap(src, 0f, 0f, null)
                CanvasUtils2.recycleCanvas(this)
            }
            it
        } ?: src.copy(Bitmap.Config.ARGB_8888, true).also {
            resultBitmap = it
        }

        clipRects.clear()
        var finalBitmap = src

        try {
            for (shape in shapes) {
                val cx = shape.getCenterX()
                val cy = shape.centerY
                // Half the displayed width converted to image pixels. For example, `width2` 200,
                // shape scale 1.5 and host scale 2 give 200·1.5/2/2 = 75.
                val screenRadius = (shape.width2 * shape.getScaleX() / getCurrentScale() / 2f).roundToInt()
                
                pointBuffer[0] = cx
                pointBuffer[1] = cy
                tempMatrix.mapPoints(pointBuffer)
                // Centers snap to whole pixels so each box is symmetric around one pixel.
                pointBuffer[0] = pointBuffer[0].roundToInt().toFloat()
                pointBuffer[1] = pointBuffer[1].roundToInt().toFloat()

                val left = pointBuffer[0] - screenRadius
                val top = pointBuffer[1] - screenRadius
                // The +1 makes the box 2r+1 pixels wide. Center (100,50) with r 75 gives
                // 25,-25,176,126.
                val right = pointBuffer[0] + screenRadius + 1
                val bottom = pointBuffer[1] + screenRadius + 1

                clipRects.add(RectF(left, top, right, bottom))
                // Each call gets the same source and target; the last return value becomes the
                // result, and with no shapes the source is returned.
                finalBitmap = JniUtils.beautify(
                    src,
                    target,
                    maskBitmap,
                    left.toInt(), top.toInt(), right.toInt(), bottom.toInt(),
                    scaleX, scaleY
                )
            }
        } catch (e: Exception) {
            // Any failure returns the source, so `updateMask` clears the preview. `clipRects` may
            // then hold only the shapes handled before the failure.
            return src
        }

        return finalBitmap
    }

    override fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        when {
            // The preview wins over the wrapper. Shapes are always drawn on top, and the return
            // value reports whether an image was painted.
            previewBitmap != null -> BitmapDrawer.drawMatrix(previewBitmap!!, canvas, matrix, paint)
            wrapper != null -> wrapper.draw(canvas, matrix, paint)
        }
        shapes.drawStickers(canvas, paint)
        return previewBitmap != null || wrapper != null
    }

    // The session is let go (BaseSession.onDestroy): the host gets its matrix back.
    override fun onDetach() {
        // Gives the host a plain copy of the tracker's current values.
        hostView.setDrawMatrix(Matrix(matrixTracker))
    }

    // --- ObservableMatrix.DeltaListener ---
    override fun onDelta(old: Matrix, current: Matrix, delta: Matrix) {
        try {
            for (shape in shapes) {
                // Post-concatenating the host's delta keeps each shape fixed to the same image
                // point during pan and zoom; `markDirty` follows each update.
                shape.matrix.apply { postConcat(delta) }
                shape.markDirty()
            }
        } catch (e: Exception) {
            // An exception ends the loop, so shapes after the failing one skip this delta.
            AppFeatures.reportException(e)
        }
    }
    fun onRelease() { }

    // --- TouchListener Implementation ---
    override fun onGestureStart() {
        deferredDeselect = false
        pendingDeselect = false
        pendingSelection = true
    }

    fun hasShapes(): Boolean = !shapes.isEmpty()
    fun canHandleDrag(x: Float, y: Float): Boolean = false
    override fun getStrokeWidth(): Float = super.getStrokeWidth()
    // The drag starts where the finger went down (ComposeController.dispatchDrag's order).
    override fun onDragStart(event: MotionEvent, startX: Float, startY: Float) {
        val x = startX
        val y = startY
        val wasPending = pendingSelection
        pendingSelection = false
        
        // A hit shows the shapes. A miss defers a deselect only on the gesture's first drag, and
        // asks for hidden shapes to be shown at gesture end.
        if (shapes.pressAt(x, y)) {
            shapes.drawingEnabled = true
            hostView.invalidate()
            deferredDeselect = false
        } else {
            deferredDeselect = wasPending
            if (!shapes.drawingEnabled) pendingDeselect = true
        }
    }
    override fun onTouchMove(e: MotionEvent) {
        val x = e.x
        val y = e.y
        // Moving over the selected shape keeps the selection. Moving off the host image defers a
        // deselect, and moving while shapes are hidden shows them.
        if (shapes.drawingEnabled && shapes.selectedContains(x, y)) {
            deferredDeselect = false
            hostView.invalidate()
        } else if (shapes.drawingEnabled) {
            if (!HitTester.hitTest(hostView, x, y)) {
                deferredDeselect = true
                if (!shapes.drawingEnabled) pendingDeselect = true
            }
        } else {
            shapes.drawingEnabled = true
            deferredDeselect = false
            hostView.invalidate()
        }
    }
    override fun onDragMove(e: MotionEvent, x: Float, y: Float) {
        // Redraws only when the drag touches the selected shape.
        if (shapes.hitsSelected(x, y)) hostView.invalidate()
    }

    override fun onDragEnd(event: MotionEvent, dragX: Float, dragY: Float) {
        clearPendingDeselect()
        
        // `keepSelection` is consumed by a single drag end, which leaves the shapes shown.
        if (keepSelection) {
            shapes.drawingEnabled = true
            wasSelected = true
            keepSelection = false
            hostView.invalidate()
        } else {
            // The shapes are hidden during the release, and `onPointerReleased` brings back this
            // saved state.
            wasSelected = shapes.drawingEnabled
            shapes.drawingEnabled = false
            hostView.invalidate()
        }
    }
    fun onPointerReleased(event: MotionEvent) {
        shapes.drawingEnabled = wasSelected
        hostView.invalidate()
    }
    fun onPointerMove(e: MotionEvent, x: Float, y: Float) {
        if (shapes.hitsAnySticker(x, y)) hostView.invalidate()
    }
    override fun onGestureEnd() {
        // This branch clears `deferredDeselect`, so re-showing shapes suppresses the hide and mask
        // pass below in the same gesture end.
        if (pendingDeselect && !shapes.drawingEnabled) {
            shapes.drawingEnabled = true
            deferredDeselect = false
            hostView.invalidate()
        }
        if (deferredDeselect) {
            deferredDeselect = false
            shapes.drawingEnabled = false
            // Hiding the shapes and recomputing the preview happen together once the gesture ends.
            updateMask()
        }
    }

    override fun onLongPress(e: MotionEvent) { super.onLongPress(e) }
    override fun onDoubleTap(e: MotionEvent): Boolean = super.onDoubleTap(e)

    // --- Export ---
    suspend fun exportPreview(): LayeredCache<*, *>? {
        // No preview yet means there is nothing to export.
        val sourceMask = previewBitmap ?: return null
        return withContext(Dispatchers.IO) {
            val result = MaskResult()
            // A blank bitmap the size of the preview that receives the cropped result.
            val mask = Bitmap.createBitmap(
                sourceMask.width,
                sourceMask.height,
                sourceMask.config ?: Bitmap.Config.ARGB_8888
            )
            CanvasUtils2.obtainCanvas().apply {
                setBitmap(mask)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                    style = Paint.Style.FILL
                    color = Color.WHITE
                }
                for (rect in clipRects) {
                    // White filled discs inscribed in each clip square; `SRC_IN` then keeps
                    // preview pixels only inside them.
                    drawArc(rect, 0f, 360f, true, paint)
                }
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                drawBitmap(sourceMask, 0f, 0f, paint)
                paint.xfermode = null
                CanvasUtils2.recycleCanvas(this)
            }
            result.save(mask)
            result
        }
    }

    suspend fun ensurePreview(): Bitmap? {
        // Waits for any running pass, then computes one in place if no preview exists.
        // `maskUpdating` is reset either way.
        maskJob?.join()
        val src = maskSource
        if (previewBitmap == null && src != null) {
            previewBitmap = withContext(Dispatchers.Default) { applyMask(src) }
        }
        maskUpdating = false
        return previewBitmap
    }
}
