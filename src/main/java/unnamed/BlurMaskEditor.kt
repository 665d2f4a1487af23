package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import androidx.annotation.IntRange
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Keeps the blur editor's interaction state and drives the underlying [LoupeRenderer].
 */
class BlurMaskEditor(
    private val content: ImageFixContent,
    startPoint: PointF,
    private val originalBitmap: Bitmap,
    private val scope: LifecycleCoroutineScope,
    private val view: StatefulFragment,
) :TouchGestureDetector.GestureListener {
    /**
     * Holds the live stroke path, the stroke paint and the loupe radius; the touch, draw and apply
     * methods below all read and change this one object.
     */
    private val renderer = StrokeBrush()

    /**
     * Scratch value from onScale: the pinch-scaled radius before it is clamped to the 50..300
     * range.
     */
    private var strokeSize: Float = 0f

    var currentBlurStrength = 0

    /**
     * Each entry keeps a finished stroke's path in view coordinates, the content transform at
     * commit time and the pen width, so the stroke can be replayed under whatever transform is
     * current; applyStrokeMask and applyStrokeCopy clear the list once the strokes are baked.
     */
    private var savedStrokes = mutableListOf<AbstractStrokeView.PathSave>()
    /**
     * Set by commitPath so repeated commits add no duplicate; the next single-finger ACTION_MOVE
     * clears it and opens a new subpath.
     */
    private var pathCommitted = false

    /**
     * drawMask checks isInitialized before using this, but restoreBlurMask, applyStrokeMask and
     * renderEffectPass read it directly, so it must be assigned before any of them run.
     */
    lateinit var currentBlurMask: Bitmap
    /**
     * Holds one of the Values constants; the default 0 is BRUSH.
     */
    @Values
    var currentMode: Int = 0

    /**
     * Snapshots appended by commitOperation, cleared by reset, and handed on as a copy by
     * saveOperations.
     */
    private val operations = mutableListOf<FocusOperationBean>()


    /**
     * Created on first use, so the listener is only attached once touchEffect runs.
     */
    private val gestureDetector by lazy { TouchGestureDetector().withListener(this@BlurMaskEditor) }

    /**
     * The same PointF object that was passed in, so setOrigin also changes the caller's point;
     * changeMode moves the loupe back here.
     */
    private val origin = startPoint
    /**
     * Starts at (0,0) and changes only through onMove drags or a reset to origin in changeMode.
     */
    private val loupeCenter = PointF()

    /**
     * Scratch buffer shared by every pick call; each call overwrites all nine values.
     */
    private val matrixValues = FloatArray(9)
    private var lastTouchPoint = PointF()

    private val mappedRect by lazy { content.getMappedRect() }
    private val tempFloatRect = RectF()

    /**
     * Stays false until the finger has moved more than 20 px from the down point inside
     * mappedRect; no points are added to the path before then.
     */
    var strokeStarted = false

    /**
     * Used in drawOverlay so that stroke shapes cut transparent holes out of the bitmap drawn
     * under them.
     */
    private var dstOutXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    var busy = MutableLiveData<Boolean>()

    var changeModeLiveData = MutableLiveData<Boolean>()

    var editCallback: ValueCallback? = null

    /**
     * Replays saved strokes under the current view. The inverse of the commit-time matrix takes a
     * path back to content coordinates, and the current transform maps it forward again. Width
     * scales by the combined x-axis length: for example, pen size 10 saved at scale 2 and viewed
     * at scale 4 gives a combined scale of 2, so the width is 20. The paint width is restored
     * before the live path is drawn.
     */
    private fun drawStrokesReversed(canvas: Canvas, effectiveBrushPaint: Paint) {
        val originalStrokeWidth = effectiveBrushPaint.strokeWidth
        for (record in savedStrokes) {
            val pathCopy = Path(record.path)
            val inverted = Matrix()
            record.matrix.invert(inverted)
            val combined = Matrix(content.getTransform())
            combined.preConcat(inverted)
            pathCopy.transform(combined)
            effectiveBrushPaint.strokeWidth = record.penSize * combined.xAxisLength()
            canvas.drawPath(pathCopy, effectiveBrushPaint)
        }
        effectiveBrushPaint.strokeWidth = originalStrokeWidth
        renderer.drawBasePath(canvas, effectiveBrushPaint)
    }

    /**
     * Bakes the current mode into the displayed content. BRUSH merges the strokes with the blur
     * mask, FULL copies the whole blur mask in, ERASE paints the original back under the strokes,
     * and any other mode goes through renderEffectPass.
     */
    private fun dispatchMode() {
        when (currentMode) {
            Values.BRUSH -> applyStrokeMask()
            Values.FULL -> restoreBlurMask()
            Values.ERASE -> applyStrokeCopy()
            else -> renderEffectPass()
        }
    }

    /**
     * Reads entry i from the matrix's nine row-major values: 0 scale x, 1 skew x, 2 translate x, 3
     * skew y, 4 scale y, 5 translate y.
     */
    fun Matrix.pick(@IntRange(from = 0, to = 9) i: Int) =
        run { getValues(matrixValues); matrixValues[i] }

    /**
     * Length of the mapped unit x vector, sqrt(v0² + v3²). This gives the scale even when the
     * matrix rotates: a 90° rotation at scale 2 has v0 = 0 and v3 = 2, so the result is 2.
     */
    fun Matrix.xAxisLength(): Float {
        return sqrt(
            pick(0).toDouble().pow(2.0) +
                    pick(3).toDouble().pow(2.0)
        ).toFloat()
    }

    /**
     * Length of the mapped unit y vector, built from the second column, entries 1 and 4.
     */
    fun Matrix.yAxisLength(): Float {
        return sqrt(
            pick(4).toDouble().pow(2.0) +
                    pick(1).toDouble().pow(2.0)
        ).toFloat()
    }

    fun getStrokeWidth(): Float {
        return renderer.getStrokeWidth()
    }

    /**
     * The matrix's translation, entries 2 and 5.
     */
    fun Matrix.toPointF(): PointF = PointF(pick(2), pick(5))

    fun isStrokeEmpty(): Boolean {
        return renderer.basePath.isEmpty()
    }

    /**
     * Copies the live path, the current transform and the stroke width into savedStrokes, then
     * empties the live path. The guard makes repeated calls, such as one on every multi-pointer
     * event, no-ops until a new move clears pathCommitted.
     */
    fun commitPath() {
        if (!pathCommitted) {
            pathCommitted = true
            strokeStarted = false
            savedStrokes.add(
                AbstractStrokeView.PathSave(
                    Path(renderer.basePath),
                    Matrix(content.getTransform()),
                    renderer.strokePaint.strokeWidth
                )
            )
            renderer.basePath.reset()
        }
    }

    fun saveOperations() {
        LogUtils2.log("ljs", "operations size: " + operations.size)
        // toMutableList passes a new list, so a later reset that clears operations leaves the
        // stored effect intact.
        ImageFixDelegate.operations.add(OverlayEffect(content.getScaledWidth(), operations.toMutableList()))
    }

    /**
     * Every mutable input is copied (path, inverted matrix, loupe center), so later edits to the
     * live state cannot change the recorded operation. Note that the computed blur radius is
     * passed before the loupe radius in the constructor.
     */
    fun commitOperation() {
        val basePathCopy = Path(renderer.basePath)
        val strokeWidthSnapshot = renderer.strokePaint.strokeWidth
        val matrixSnapshot = Matrix(content.getInvertedMatrix())
        val loupeCenterSnapshot = PointF().apply { set(loupeCenter.x, loupeCenter.y) }
        val loupeRadiusSnapshot = renderer.radius
        val calculateRadiusSnapshot = renderer.computeBlurRadius()

        operations.add(
            FocusOperationBean(
                currentBlurStrength,
                currentMode,
                basePathCopy,
                strokeWidthSnapshot,
                matrixSnapshot,
                loupeCenterSnapshot,
                calculateRadiusSnapshot,
                loupeRadiusSnapshot,
            )
        )
    }

    /**
     * Returns to BRUSH mode and clears the flags and recorded operations; savedStrokes is not
     * touched here.
     */
    fun reset() {
        currentMode = 0
        busy.value = false
        changeModeLiveData.value = false
        progressLiveData.value = false
        renderer.resetStrokeAndRadius()
        operations.clear()
    }

    override fun onScale(
        e: MotionEvent,
        scale: Float,
        focusX: Float,
        focusY: Float
    ) {
        // The pinch factor multiplies the current radius, and the result is clamped to 50..300.
        // Progress maps that range linearly to 0..100: radius 100 times 1.5 gives 150, so progress
        // is (150 − 50) / 250 × 100 = 40.
        strokeSize = renderer.radius * scale
        val radius2 = if (strokeSize < 50.0f) {
            50.0f
        } else if (strokeSize > 300.0f) {
            300.0f
        } else {
            strokeSize
        }
        renderer.radius = radius2
        editCallback?.onProgressChanged((renderer.radius - 50.0f) / 250.0f * 100.0f)
        refresh()
    }

    fun setStrokeWidth(strokeWidth: Float) {
        renderer.setStrokeWidth(strokeWidth)
    }

    fun onTouch(motionEvent: MotionEvent): Boolean {
        // Set on every touch event, before routing by mode.
        progressLiveData.value = true
        // BRUSH and ERASE draw strokes; every other mode moves or resizes the loupe through
        // gestures.
        return if (currentMode != Values.BRUSH && currentMode != Values.ERASE) {
            touchEffect(motionEvent)
        } else {
            touchStroke(motionEvent)
        }
    }

    var progressLiveData = MutableLiveData<Boolean>()

    private fun refresh() {
        content.invalidate()
    }

    override fun onMove(e: MotionEvent, dx: Float, dy: Float) {
        // Drags the loupe center by the gesture delta in view pixels.
        loupeCenter.x += dx
        loupeCenter.y += dy
        refresh()
    }

    fun touchStroke(motionEvent: MotionEvent): Boolean {
        val pointerCount = motionEvent.pointerCount
        // A second finger ends the current stroke by committing it and declines the event.
        if (pointerCount > 1) {
            commitPath()
            return false
        }
        val pointerX = motionEvent.x
        val pointerY = motionEvent.y
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                renderer.basePath.moveTo(pointerX, pointerY)
                mappedRect.set(content.getMappedRect())
                lastTouchPoint.set(pointerX, pointerY)
            }
            MotionEvent.ACTION_MOVE -> {
                // After a commit, the next move starts a fresh subpath at the current point rather
                // than drawing a line from the old stroke.
                if (pathCommitted) {
                    pathCommitted = false
                    renderer.basePath.moveTo(pointerX, pointerY)
                    mappedRect.set(content.getMappedRect())
                    lastTouchPoint.set(pointerX, pointerY)
                }
                if (strokeStarted) {
                    // The live path may have been emptied by clearPath or an earlier bake, so the
                    // path needs a moveTo before the first lineTo.
                    if (renderer.basePath.isEmpty) {
                        renderer.basePath.moveTo(pointerX, pointerY)
                        mappedRect.set(content.getMappedRect())
                        lastTouchPoint.set(pointerX, pointerY)
                    }
                    renderer.basePath.lineTo(pointerX, pointerY)
                } else {
                    val distance = Geometry.distance(
                        pointerX,
                        pointerY,
                        lastTouchPoint.x,
                        lastTouchPoint.y
                    )
                    // The start point is not added when the stroke begins. For example, after a
                    // down at (100,100), a move to (115,100) is only 15 px away and does nothing;
                    // a move to (125,100) inside the rect starts the stroke; the next move to
                    // (130,100) draws the line from (100,100).
                    strokeStarted = distance > 20.0f && mappedRect.contains(motionEvent.x, motionEvent.y)
                }
            }
            MotionEvent.ACTION_UP -> {
                LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(3000))
                // The operation runs on Main and finishView runs on IO. Applying the mode and
                // resetting the path must happen on Main, and only after those complete.
                scope.launch(Dispatchers.Main.immediate) {
                    // Only strokes that passed the threshold are recorded and snapshotted. The
                    // flag is cleared before the coroutine suspends, so a new gesture starts
                    // fresh.
                    if (strokeStarted) {
                        strokeStarted = false
                        if (currentMode == Values.ERASE || currentMode == Values.BRUSH) {
                            commitOperation()
                            withContext(Dispatchers.IO) { finishView() }
                        }
                    }
                    dispatchMode()
                    // The live path is cleared only after the bake, so drawMask stops drawing it
                    // once it is part of the content.
                    renderer.basePath.reset()
                    LiveEventBus.get(ViewDisplayEvent::class.java)
                        .post(ViewDisplayEvent(6000))
                }
            }
        }
        return true
    }

    fun touchEffect(motionEvent: MotionEvent): Boolean {
        // The detector calls back into onScale, onMove and onRotate.
        gestureDetector.handleTouch(motionEvent)
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            renderer.resetOutlineAlpha()
        }
        return true
    }

    fun setOrigin(x: Float, y: Float) {
        origin.set(x, y)
    }

    fun applyBlurScale(scale: Float) {
        renderer.setBlurScale(scale)
        refresh()
    }

    /** The stroke's undo snapshot of the tool (as the stroke tools' commit takes it). */
    suspend fun finishView() {
        (view.getStateHandler() as UndoController).saveSnapshotAsync()
    }

    fun acquireView() {
        view.setProcessing(true)
    }

    fun releaseView() {
        view.setProcessing(false)
    }

    /**
     * Returns false when the mode is unchanged. Otherwise it returns true at once, while the
     * coroutine snapshots (except when switching to ERASE), records and bakes the outgoing mode,
     * and only then switches modes and moves the loupe back to origin.
     */
    fun changeMode(nextMode: Int):Boolean {
        if (nextMode != currentMode) {
            progressLiveData.value = true
            scope.launch(Dispatchers.Main.immediate) {
                if (nextMode != Values.ERASE) {
                    withContext(Dispatchers.IO) { finishView() }
                }
                commitOperation()
                dispatchMode()
                LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(6000))
                currentMode = nextMode
                loupeCenter.set(origin)
                refresh()
            }
            return true
        }
        return false
    }

    fun applyLength(value: Float) {
        applyLengthFor(currentMode, value)
    }

    fun applyLengthFor(mode: Int, value: Float) {
        if (mode == Values.BRUSH || mode == Values.ERASE) {
            renderer.setStrokeWidth(value)
        } else {
            // The slider's 0..100 maps to a 0..250 radius offset; for example, 40 becomes 100.
            renderer.setRadiusOffset(value / 100f * 250f)
            refresh()
        }
        LogUtils2.log("savedLength", "extraLength $value", "length ${renderer.radius}")
    }

    override fun onRotate(e: MotionEvent, deltaAngle: Float, centerX: Float, centerY: Float) {
    }

    fun clearPath() {
        renderer.basePath.reset()
        strokeStarted = false
    }

    fun renderIfNeeded() {
        // Only the shape modes (CIRCLE, BAND, SQUARE) are rendered here.
        if (currentMode != Values.BRUSH && currentMode != Values.ERASE && currentMode != Values.FULL) {
            renderEffectPass()
        }
    }

    /**
     * ERASE draws through drawOverlay using the given bitmap and matrix. Other modes draw the
     * content first, then draw the mode's blur overlay clipped to the displayed bitmap's rectangle
     * under the current transform.
     */
    fun drawMask(canvas: Canvas, bitmap: Bitmap, matrix: Matrix) {
        if (currentMode == Values.ERASE) {
            drawOverlay(canvas, bitmap, matrix)
            return
        }

        content.drawContent(canvas)

        if (!::currentBlurMask.isInitialized) {
            // Nothing to mask until the blur mask has been set
            return
        }
        canvas.save()
        tempFloatRect.set(
            0f,
            0f,
            content.displayContent.width.toFloat(),
            content.displayContent.height.toFloat()
        )
        content.getTransform().mapRect(tempFloatRect)
        canvas.clipRect(tempFloatRect)
        when (currentMode) {
            Values.CIRCLE -> {
                renderer.drawCircleEffect(canvas,loupeCenter.x,loupeCenter.y, content.getTransform(), content.displayContent, currentBlurMask)
            }
            Values.BAND -> {
                renderer.drawBandEffect(canvas,loupeCenter.x, loupeCenter.y,content.getTransform(), content.displayContent, currentBlurMask)
            }
            Values.SQUARE -> {
                renderer.drawSquareEffect(canvas,loupeCenter.x,loupeCenter.y,content.getTransform(), content.displayContent, currentBlurMask)
            }
            Values.FULL -> {
                renderer.drawFilledBitmap(canvas,currentBlurMask,content.getTransform())
            }
            Values.BRUSH, Values.ERASE -> {
                // Strokes are drawn into a separate layer to build a soft-edged alpha shape. The
                // bitmap is then drawn with SRC_IN so it shows only inside that shape, and
                // restoring the layer blends the result over the content.
                val layer = canvas.saveLayer(0f, 0f,canvas.width.toFloat(), canvas.height.toFloat(), null)

                renderer.strokePaint.maskFilter = renderer.smallBlurFilter

                for (record in savedStrokes) {
                    val pathCopy = Path(record.path)
                    val transform = Matrix()
                    record.matrix.invert(transform)
                    val matrix = Matrix(content.getTransform())
                    matrix.preConcat(transform)
                    pathCopy.transform(matrix)
                    val originalStrokeWidth = renderer.strokePaint.strokeWidth
                    // The width is scaled by the current transform, as in drawStrokesReversed, and
                    // restored after each stroke because strokePaint is shared.
                    renderer.strokePaint.strokeWidth = record.penSize * matrix.xAxisLength()
                    canvas.drawPath(pathCopy, renderer.strokePaint)
                    renderer.strokePaint.strokeWidth = originalStrokeWidth
                }

                renderer.drawBasePath(canvas)

                renderer.strokePaint.xfermode = renderer.srcInXfermode
                renderer.strokePaint.maskFilter = null

                if (currentMode == Values.BRUSH) {
                    /**
                     * 绘制边缘模糊+模糊
                     */
                    canvas.drawBitmap(currentBlurMask,content.getTransform(), renderer.strokePaint)
                }else if(currentMode == Values.ERASE){
                /**
                 * 绘制边缘模糊+原图
                 */
                    canvas.drawBitmap(originalBitmap,content.getTransform(), renderer.strokePaint)
                }

                // Restores the shared paint to its default state of no xfermode with the small
                // blur filter, which drawOverlay also sets on exit.
                renderer.strokePaint.xfermode = null
                renderer.strokePaint.maskFilter = renderer.smallBlurFilter
                canvas.restoreToCount(layer)
            }
        }

        canvas.restore()
    }

    /**
     * With nothing drawn, this falls back to the plain content. Otherwise the first layer draws
     * the bitmap and cuts the strokes out of it with DST_OUT. The second layer draws the strokes
     * and keeps the original bitmap only inside them with SRC_IN. Restoring both layers fills the
     * holes with the original.
     */
    fun drawOverlay(canvas: Canvas, bitmap: Bitmap, matrix: Matrix) {
        if (savedStrokes.isEmpty() && renderer.basePath.isEmpty) {
            content.drawContent(canvas)
            return
        }
        val paint = renderer.strokePaint
        // With the mask filter removed, the strokes have hard edges, unlike the feathered edges in
        // drawMask.
        paint.maskFilter = null

        canvas.save()
        tempFloatRect.set(
            0f,
            0f,
            content.displayContent.width.toFloat(),
            content.displayContent.height.toFloat()
        )
        content.getTransform().mapRect(tempFloatRect)
        canvas.clipRect(tempFloatRect)
        val layer1 = canvas.saveLayer(null, paint)

        canvas.drawBitmap(bitmap, matrix, paint)

        paint.xfermode = dstOutXfermode

        val removedDrawFilter = canvas.drawFilter
        val rawStrokePaintFlags = paint.flags
        // Both stroke passes run with the draw filter and paint flags cleared, so the hole cut in
        // the first layer and the fill drawn in the second cover the same pixels.
        canvas.drawFilter = null
        paint.flags = 0

        drawStrokesReversed(canvas, paint)

        canvas.drawFilter = removedDrawFilter
        paint.flags = rawStrokePaintFlags

        paint.xfermode = null

        val layer2 = canvas.saveLayer(0f,0f,canvas.width.toFloat(), canvas.height.toFloat(), null)

        val originalDrawFilter2 = canvas.drawFilter
        val originalFlags2 = paint.flags
        canvas.drawFilter = null
        paint.flags = 0

        drawStrokesReversed(canvas, paint)

        canvas.drawFilter = originalDrawFilter2
        paint.flags = originalFlags2

        paint.xfermode = renderer.srcInXfermode
        canvas.drawBitmap(originalBitmap,content.getTransform(), renderer.strokePaint)
        paint.xfermode = null

        canvas.restoreToCount(layer2)
        canvas.restoreToCount(layer1)
        canvas.restore()

        paint.xfermode = null
        paint.maskFilter = renderer.smallBlurFilter
    }

    fun dispatchIfNeeded() {
        if (currentMode != Values.BRUSH && currentMode != Values.ERASE) {
            dispatchMode()
        }
    }

    fun restoreBlurMask() {
        // Replaces the displayed image with the whole blur mask. The canvas is borrowed from
        // CanvasUtils2 and must be handed back.
        val canvas = CanvasUtils2.obtainCanvas()
        content.displayContent.eraseColor(Color.TRANSPARENT)
        canvas.setBitmap(content.displayContent)
        canvas.drawBitmap(currentBlurMask, 0f, 0f, null)
        CanvasUtils2.recycleCanvas(canvas)
    }

    fun applyStrokeMask() {
        // The strokes are rendered into a mutable ARGB copy, which then replaces the content; the
        // baked strokes are dropped afterwards.
        val baseBitmap = content.displayContent.copy(Bitmap.Config.ARGB_8888, true)
        renderer.renderStrokeMask(baseBitmap, baseBitmap, currentBlurMask, content.getInvertedMatrix(), savedStrokes, content.getTransform())
        content.setContent(baseBitmap)
        refresh()
        savedStrokes.clear()
    }

    fun applyStrokeCopy() {
        val reference = content.displayContent
        // The ALPHA_8 mask matches the displayed bitmap's size. displayContent is passed in
        // directly, so no setContent call follows.
        val preparedMask = Bitmap.createBitmap(reference.width, reference.height, Bitmap.Config.ALPHA_8)
        renderer.renderStrokesWithCopy(
            content.displayContent,
            preparedMask,
            originalBitmap,
            content.getInvertedMatrix(),
            savedStrokes,
            content.getTransform()
        )
        refresh()
        savedStrokes.clear()
    }

    fun renderEffectPass() {
        val snapshot = content.displayContent
        val bandMask = currentBlurMask
        // The renderer gets both displayContent itself and an independent ARGB copy of it, plus
        // the loupe center and mode that set the shape.
        val stamp = content.displayContent.copy(Bitmap.Config.ARGB_8888, true)
        val matrix = content.getInvertedMatrix()

        renderer.renderEffect(snapshot, bandMask, stamp, matrix, loupeCenter.x, loupeCenter.y, currentMode)

    }

    /**
     * Source-only annotation whose companion constants are the mode values stored in currentMode.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Values {
        companion object {
            const val BRUSH = 0
            const val CIRCLE = 1
            const val BAND = 2
            const val SQUARE = 3
            const val FULL = 4
            const val ERASE = 5
        }
    }
}
