/*
 * Turns finger drags into erase strokes on an alpha mask and previews them live. Drag callbacks
 * build `path` in image coordinates. When a drag ends, the path is copied into an `EraseStroke` in
 * `strokes`, and the live path is emptied. When the gesture finishes, `commitMask` draws every
 * stroke onto an ALPHA_8 bitmap, waits, submits a request, then installs that bitmap and clears
 * `strokes`. Until then, `drawErase` replays the pending strokes and the live path each frame.
 * `pendingDraw`, `showHandle` and `lastPosition` decide whether and where `drawCursor` paints the
 * brush cursor.
 */
package com.telsatec.oneclickcutout.controller.erase

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposePaint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import androidx.core.graphics.withClip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BitmapCacheItem
import unnamed.CanvasPool
import unnamed.CutoutRenderer
import unnamed.EraseStroke
import unnamed.Logger3
import unnamed.ObservableMatrix
import unnamed.PaintHelper
import unnamed.CircularRevealDrawable
import unnamed.StrokeStyle
import unnamed.PointerGestureTracker

open class EraseProxy(
    val editor: CutoutRenderer,
    var brush: StrokeStyle
) : PointerGestureTracker.ToolListener, Density by editor.density {

    /**
     * Stroke being drawn right now, in image coordinates; emptied at drag end and on cancel.
     */
    val path = Path()
    val paint = editor.paint.asComposePaint()
    /**
     * Finished strokes not yet baked into the editor's bitmap; they stay here through the delay in
     * `commitMask` so the preview keeps showing them.
     */
    val strokes = mutableListOf<EraseStroke>()
    /**
     * Gates all cursor drawing in `drawCursor`.
     */
    var pendingDraw = false
    var showHandle = false
    /**
     * Raw screen position of the touch, not mapped; Unspecified makes `drawCursor` fall back to
     * the draw scope's center.
     */
    var lastPosition = Offset.Unspecified
    /**
     * Shared two-float scratch array reused by every `toCanvasOffset` call, so no array is
     * allocated per touch event.
     */
    private val pointBuffer = FloatArray(2)
    val bitmapPaint = PaintHelper.newPaint()
    /**
     * Evaluated on first access, giving a 1 dp outline width in pixels through the delegated
     * density.
     */
    private val strokeLazy = lazy { Stroke(width = 1.dp.toPx()) }
    val cursorColor = Color(0xFF3D73FF)
    private val radiusLazy = lazy { 5.dp.toPx() }

    val stroke: Stroke
        get() = strokeLazy.value

    val radius: Float
        get() = radiusLazy.value

    override fun onDragStart(change: PointerInputChange) {
        toCanvasOffset(change.position).let { path.moveTo(it.x, it.y) }
        pendingDraw = true
        lastPosition = change.position
        invalidateEditor()
    }

    override fun onDragMove(change: PointerInputChange) {
        toCanvasOffset(change.position).let { path.lineTo(it.x, it.y) }
        lastPosition = change.position
        invalidateEditor()
    }

    override fun onDragEnd(change: PointerInputChange) {
        toCanvasOffset(change.position).let { path.lineTo(it.x, it.y) }
        pendingDraw = false
        // The path is copied because the live one is rewound right after; the radius is mapped
        // through the current transform snapshot so the stroke keeps its recorded size.
        strokes.add(
            EraseStroke(
                path = Path(path),
                size = getTransform().getSnapshot().mapRadius(brush.size),
                percent = brush.percent
            )
        )
        path.rewind()
        invalidateEditor()
    }

    override fun onCancel() {
        path.rewind()
        pendingDraw = false
        invalidateEditor()
    }

    override fun onPressAt(position: Long) {
        super.onPressAt(position)
    }

    fun onLongPress(position: Offset) {}

    /**
     * Claims every touch position for this tool.
     */
    override fun hitTest(position: Long): Boolean {
        return true
    }

    override fun onGestureFinish() {
        if (strokes.isNotEmpty()) {
            // Nothing to erase on: drop the pending strokes
            if (editor.isImageEmpty()) {
                strokes.clear()
                return
            }
            commitMask()
        }
    }

    open fun onAttach() {}

    open fun onDetach() {}

    open fun resetFlags() {
        pendingDraw = false
        showHandle = false
    }

    fun hideCursor() {
        pendingDraw = false
        showHandle = false
        invalidateEditor()
    }

    fun invalidateEditor() {
        editor.invalidate()
    }

    fun getLayer(): CircularRevealDrawable = editor.imageDrawProxy

    fun getTransform(): ObservableMatrix = editor.canvasMatrix

    fun getViewMatrix(): Matrix = editor.transformProxy.matrix

    // Maps a touch position, shifted up by the brush offset, into image coordinates
    fun toCanvasOffset(offset: Offset): Offset {
        // Example: a touch at (100, 300) with blurRadius 40 maps the point (100, 260), so erasing
        // happens above the finger.
        pointBuffer[0] = offset.x
        pointBuffer[1] = offset.y - brush.blurRadius
        getTransform().getSnapshot().mapPoints(pointBuffer)
        return Offset(pointBuffer[0], pointBuffer[1])
    }

    open fun DrawScope.drawCursor() {
        if (pendingDraw) {
            var finalPosition = lastPosition

            // Adding blurRadius here cancels the subtraction below, so the circle lands exactly on
            // the scope center.
            if (lastPosition.isUnspecified) {
                finalPosition =
                    Offset(center.x, center.y + brush.blurRadius)
            }

            drawContext.canvas.apply {
                // Inner fill of diameter `innerWidth` in white; `clearMask` afterwards resets
                // whatever `applyTo` put on the paint.
                brush.applyTo(paint.asFrameworkPaint(), style = android.graphics.Paint.Style.FILL)
                this@EraseProxy.paint.color = Color.White
                drawCircle(
                    center = finalPosition.copy(y = finalPosition.y - brush.blurRadius),
                    radius = brush.innerWidth / 2,
                    paint = this@EraseProxy.paint
                )
                brush.clearMask(this@EraseProxy.paint.asFrameworkPaint())
            }

            // The radius is inset by half the stroke width so the outline's outer edge sits at
            // size/2; for example, size 60 with a 3 px stroke gives radius 28.5 and an outer edge
            // at 30.
            drawCircle(
                color = cursorColor,
                radius = brush.size / 2 - stroke.width / 2,
                center = finalPosition.copy(y = finalPosition.y - brush.blurRadius),
                style = stroke
            )
            // The handle dot sits at the actual finger position, below the lifted brush circle.
            if (showHandle) {
                drawCircle(color = Color.White, radius = radius, center = finalPosition)
                drawCircle(color = cursorColor, radius = radius, center = finalPosition, style = stroke)
            }
        }
    }

    override fun onGestureBegin() {
        super.onGestureBegin()
        pendingDraw = true
        invalidateEditor()
    }

    fun startTouch(pos: Offset) {
        pendingDraw = true
        showHandle = false
        lastPosition = pos
        invalidateEditor()
    }

    /**
     * Unlike `startTouch`, this does not invalidate, so the change shows on the next redraw.
     */
    fun resetTouch(show: Boolean) {
        showHandle = show
        lastPosition = Offset.Unspecified
        pendingDraw = true
    }

    open fun commitMask() {
        // The strokes are rendered synchronously into the bitmap, but the bitmap is only installed
        // and `strokes` cleared after 500 ms and after the request is submitted on the IO
        // dispatcher.
        val mBitmap = editor.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(mBitmap)
        drawStrokes(canvas, bitmapPaint, getMaskBitmap())
        CanvasPool.recycleCanvas(canvas)
        editor.scope.launch {
            delay(500L)
            withContext(Dispatchers.IO) {
                val request = BitmapCacheItem.createFromEditor(editor)
                editor.submitRequest(request)
                Logger3.log("onSingleTouchEnd", "=======", request)
            }
            applyMask(mBitmap)
            strokes.clear()
        }
    }

    fun applyMask(bitmap: Bitmap) {
        editor.setImageBitmap(bitmap, true)
    }

    /**
     * Uses the editor's existing bitmap, otherwise creates an ALPHA_8 bitmap filled with white
     * (full alpha) and installs it on the editor.
     */
    fun getMaskBitmap(): Bitmap = editor.getBitmapWithConfig() ?: run {
        val dBitmap = editor.getDirtyBitmap(config = Bitmap.Config.ALPHA_8).apply {
            eraseColor(Color.White.toArgb())
        }
        editor.setImageBitmap(dBitmap)
        dBitmap
    }

    open fun DrawScope.drawErase(
        canvas: Canvas,
        paint: android.graphics.Paint,
        onDrawOverlay: Canvas.() -> Unit,
        withSaveLayer: (Canvas, Canvas.() -> Unit) -> Unit
    ) {
        // With no image, neither a preview nor a cursor is drawn.
        if (editor.isImageEmpty()) return
        val maskBitmap = getMaskBitmap()
        // With pending work, the mask is rebuilt every frame; otherwise only the layer is drawn
        // with the view matrix.
        if (path.isEmpty.not() || strokes.isNotEmpty()) {
            withSaveLayer(canvas) {
                canvas.onDrawOverlay()
                canvas.concat(getTransform())
                // Bounds are in image coordinates because the transform was concatenated just
                // before.
                val save = canvas.saveLayer(0f, 0f, getLayer().width.toFloat(), getLayer().height.toFloat(), paint)
                canvas.withClip(0, 0, getLayer().width, getLayer().height) {
                    drawMaskLayer(this, maskBitmap, paint)
                }
                canvas.restoreToCount(save)
            }
            drawCursor()
        } else {
            withSaveLayer(canvas) {
                canvas.onDrawOverlay()
                getLayer().drawWithMatrix(canvas, getViewMatrix(), paint)
            }
            drawCursor()
        }
    }

    /**
     * Builds the stroked mask first, then draws the layer content over it using the layer's dstOut
     * transfer mode, resetting the mode afterwards.
     */
    open fun drawMaskLayer(canvas: Canvas, maskBitmap: Bitmap, paint: android.graphics.Paint) {
        drawStrokes(canvas, paint, maskBitmap)
        paint.xfermode = getLayer().dstOutXfermode
        getLayer().drawContent(canvas, paint)
        paint.xfermode = null
    }

    /**
     * Draws the base mask first, then every stroke with the layer's srcIn mode.
     */
    open fun drawStrokes(canvas: Canvas, paint: android.graphics.Paint, maskBitmap: Bitmap) {
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        paint.xfermode = getLayer().srcInXfermode
        var size = 0f
        var percent = 0f
        // Each finished stroke is drawn with the brush size and percent it was recorded with
        strokes.fastForEach {
            // Saves the current brush values, applies the stroke's recorded size and percent,
            // draws, then restores the brush so the live brush is left unchanged.
            size = brush.size
            percent = brush.percent
            brush.size = it.size
            brush.percent = it.percent
            brush.applyTo(paint)
            canvas.drawPath(it.path, paint)
            brush.clearMask(paint)
            brush.apply { this.size = size;this.percent = percent }
        }
        // The live path gets a scale of 1 / mapRadius(1); for example, a transform that maps
        // radius 1 to 2 passes 0.5.
        brush.applyTo(paint, 1f / getTransform().mapRadius(1f))
        canvas.drawPath(path, paint)
        brush.clearMask(paint)
        paint.xfermode = null
    }
}
