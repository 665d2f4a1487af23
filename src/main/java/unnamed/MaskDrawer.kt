/*
 * Records freehand mask strokes from touch drags and draws them as an overlay, along with the
 * stroke in progress and a small cursor. onDragStart and onDragMove grow one working path.
 * onDragTransform maps that path through mapHost into a stored StrokePath with a mapped width and
 * blur. drawOverlay paints the stored strokes under the view matrix with a blurred translucent
 * paint, and onFinish hands the list to the callback and clears it. The Paint is shared and
 * changed for each stroke, so every draw sets width, mask filter and color first.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList

/**
 * Collects freehand mask strokes; finished strokes are stored already mapped through
 * mapHost and handed to onStrokeFinished in onFinish.
 */
class MaskDrawer(
    private val mapHost: ObservableMatrix,
    private val view: OrgDrawProxyView,
    private val onStrokeFinished: (MaskDrawer, ObjectList<StrokePath>) -> Unit
) : TouchListener, BaseSession {
    /**
     * Unmapped width for the working path; each stored stroke carries its own width from
     * mapRadius.
     */
    private var strokeWidth = 1f

    override fun getStrokeWidth(): Float = strokeWidth
    val maskFilters = BlurFilterCache()

    private val strokeColor = Color.argb(100,255,255,255)
    /**
     * This is strokeColor's RGB at full alpha, drawn inside a layer that applies strokeAlpha once.
     */
    private val opaqueColor = Color.argb(
        255,
        Color.red(strokeColor),
        Color.green(strokeColor),
        Color.blue(strokeColor)
    )
    private val strokeAlpha = Color.alpha(strokeColor)
    private val path by lazy { createPath() }
    val paint by lazy { createPaint() }
    private val blurRadius = 15f
    private val lastPoint = PointF()
    private val cursorRadius = DensityUtils2.SizeUtils.toPx(2f)

    private var drawing = false
    private var touchActive = false
    private var cursorVisible = false

    private val strokes = MutableObjectList<StrokePath>()

    override fun onDragStart(
        event: MotionEvent,
        imageX: Float,
        imageY: Float
    ) {
        touchActive = true
        lastPoint.set(imageX, imageY)
        path.moveTo(imageX, imageY)
    }

    override fun onDragMove(
        event: MotionEvent,
        imageX: Float,
        imageY: Float
    ) {
        // After onFinish or resetState, the first move restarts the path here; later moves just
        // extend it.
        if (!drawing) {
            drawing = true
            path.moveTo(imageX, imageY)
        }
        path.lineTo(imageX, imageY)
        lastPoint.set(imageX, imageY)
        invalidateView()
    }

    override fun onDragTransform(
        event: MotionEvent,
        imageX: Float,
        imageY: Float
    ) {
        touchActive = false
        path.lineTo(imageX, imageY)
        // Width and blur are scaled the same way as the path so they match it once mapped.
        val strokeWidth = mapHost.mapRadius(this.strokeWidth)
        val blurRadius = mapHost.mapRadius(this.blurRadius)
        val ph = Path()
        path.transform(mapHost, ph)
        val pathToDraw = StrokePath(ph, strokeWidth, blurRadius)
        // An empty path or a zero width is dropped, and path is left unreset, so the working path
        // keeps its segments.
        if (!ph.isEmpty && strokeWidth > 0f) {
            strokes.add(pathToDraw)
            path.reset()
        }
        invalidateView()
    }

    fun hideCursor() {
        cursorVisible = false
        invalidateView()
    }

    override fun drawOverlay(
        canvas: Canvas,
        matrix: Matrix,
        finalImage: ImageWrapper?
    ) {
        drawStrokes(canvas, matrix)

        // While a drag is active the cursor follows the last touch point; otherwise it sits at the
        // view centre.
        if (cursorVisible || touchActive) {
            val oldWidth = paint.strokeWidth
            val oldMask = paint.maskFilter
            val oldColor = paint.color
            paint.maskFilter = null
            paint.strokeWidth = cursorRadius
            paint.color = Color.WHITE
            val (cx, cy) = if (touchActive) {
                lastPoint.x to lastPoint.y
            } else {
                view.width / 2f to view.height / 2f
            }
            // The radius is half the brush width, so the circle outlines the brush; cursorRadius
            // is only the outline thickness.
            canvas.drawCircle(cx, cy, oldWidth / 2f, paint)
            // The shared paint's mask, width and color are put back after the cursor is drawn.
            paint.maskFilter = oldMask
            paint.strokeWidth = oldWidth
            paint.color = oldColor
        }
    }

    private fun drawStrokes(canvas: Canvas, matrix: Matrix) {
        if (strokeAlpha == 0)
            return
        // strokeColor has alpha 100, so stored strokes go through the layer; with none stored, the
        // live path is drawn in the translucent color directly.
        if (strokeAlpha != 255 && strokes.isNotEmpty()) {
            // Opaque strokes inside a translucent layer, so overlapping strokes don't stack their alpha
            val count = canvas.saveLayerAlpha(null, strokeAlpha)
            drawPathsWithColor(canvas, matrix, opaqueColor)
            canvas.restoreToCount(count)
        } else {
            drawPathsWithColor(canvas, matrix, strokeColor)
        }
    }

    fun drawPathsWithColor(canvas: Canvas, matrix: Matrix, @ColorInt color: Int) {
        paint.color = color
        if (strokes.isNotEmpty()) {
            // Only stored strokes are drawn under matrix; the restore in finally runs even if a
            // draw throws.
            var count = canvas.save()
            canvas.concat(matrix)
            try {
                strokes.forEach {
                    paint.strokeWidth = it.strokeWidth
                    paint.maskFilter = maskFilters.blurMask(it.blurRadius)
                    canvas.drawPath(it.path, paint)
                }
            } finally {
                canvas.restoreToCount(count)
            }
        }

        // The live path is drawn after restore, without matrix, using the unmapped width and blur.
        paint.strokeWidth = strokeWidth
        paint.maskFilter = maskFilters.blurMask(blurRadius)
        canvas.drawPath(path, paint)
    }

    override fun reset() {
        path.reset()
        strokes.clear()
        invalidateView()
    }

    private fun invalidateView() {
        view.invalidate()
    }

    /**
     * The callback gets the live list, which is cleared as soon as it returns, so anything kept
     * past the call must be copied.
     */
    fun onFinish() {
        drawing = false
        touchActive = false
        if (strokes.isNotEmpty()) {
            onStrokeFinished(this, strokes)
            strokes.clear()
        }
    }

    /**
     * Unlike reset, this keeps the working path and does not invalidate the view.
     */
    fun resetState() {
        drawing = false
        touchActive = false
        strokes.clear()
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(this@MaskDrawer.view, x, y)
    }

    fun isExclusive(): Boolean {
        return false
    }

    override fun onDetach() {
    }

    data class StrokePath(
        val path: Path,
        val strokeWidth: Float,
        val blurRadius: Float
    )

    private fun createPaint() = Paint().apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
        color = strokeColor
    }

    /**
     * Sets both the field and the paint so that the cursor and the live path use the new width on
     * the next draw.
     */
    fun setStrokeWidth4(width: Float) {
        strokeWidth = width
        paint.strokeWidth = width
        invalidateView()
    }

    companion object {
        private fun createPath() = Path()
    }

    fun showCursor() {
        cursorVisible = true
        invalidateView()
    }
}
