/*
 * Draws a white, shadowed outline through the four mapped corners of a transformable rectangle,
 * plus icon handles on it, and sends pointer input to whichever handle is hit. Drawing reads
 * corner points from the host, strokes four edges, then lets each handle draw itself. Transform
 * callbacks are passed to the supplied listener, dispose runs onAction and invalidate reaches the
 * view. Point and radius mapping use the host's matrix snapshot, and point mapping reuses one
 * two-float scratch array.
 */
package com.telsatec.oneclickcutout.ui.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import com.ralbenex.commont.R

import unnamed.Invalidatable
import unnamed.MultiTouchGestureHandler
import unnamed.PaintHelper
import unnamed.TransformableRect
import unnamed.ChartRenderer
import unnamed.DrawablePointerNode
import unnamed.PointerDragHandle
import unnamed.RotateHandle

open class ImageBorder constructor(
    private val context: Context,
    private val host: TransformableRect,
    private val baseDensity: Density,
    private val view: Invalidatable,
    private val listener: MultiTouchGestureHandler.TransformListener,
    private val onAction: () -> Unit
) :
    ChartRenderer,
    MultiTouchGestureHandler.TransformListener,
    Density by baseDensity {
    /**
     * Stroke width and shadow radius are converted from dp through the delegated Density, so they
     * follow screen density; the zero offsets centre the shadow on the line.
     */
    private val paint = PaintHelper.newPaint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.dp.toPx()
        color = Color.WHITE
        setShadowLayer(2.dp.toPx(), 0f, 0f, android.graphics.Color.parseColor("#4D000000"))
    }

    /**
     * createItems rounds this to pixels, e.g. 20.dp at density 2 gives a 40×40 IntSize.
     */
    val size = DpSize(20.dp, 20.dp)
    var enabled = true

    /**
     * Built on first access, so the icons load only when the handles are first drawn or
     * hit-tested; subclasses may supply their own list.
     */
    open val items: List<PointerDragHandle> by lazy {
        createItems()
    }

    private fun createItems(): List<PointerDragHandle> {
        val itemSize = IntSize(size.width.roundToPx(), size.height.roundToPx())
        // Order matters: handles draw first to last but are hit-tested last to first, so where two
        // overlap the one drawn on top wins.
        return listOf(
            DrawablePointerNode(loadIcon(R.drawable.ic_mirroring), itemSize, this),
            RotateHandle(loadIcon(R.drawable.ic_scale), itemSize, this)
        )
    }


    override fun onTranslate(f: Float, f2: Float) {
        listener.onTranslate(f, f2)
    }

    override fun dispose() {
        onAction()
    }

    override fun invalidate() {
        view.invalidate()
    }

    override fun getRenderContext(): TransformableRect = host

    fun drawBorder(drawScope: DrawScope) {
        if (!enabled) {
            return
        }
        drawFrame(drawScope)
        items.forEach { handle ->
            with(handle) { drawScope.onDraw() }
        }
    }

    fun drawFrame(drawScope: DrawScope) {
        // Must run before mappedPoints is read, so the corners reflect the current transform.
        host.ensureUpdated()
        val canvas: Canvas = drawScope.drawContext.canvas.nativeCanvas
        // Read as x,y pairs: indices 0-1, 2-3, 4-5 and 6-7 are the four corners named in the
        // diagram by their x index.
        val points = host.mappedPoints

        /**
         * 0---------------------2
         * |                     |
         * |                     |
         * |                     |
         * |                     |
         * |                     |
         * |                     |
         * 4---------------------6
         */
        canvas.drawLine(points[0], points[1], points[2], points[3], paint)
        // These three lines close the outline: 2 to 6, 6 to 4, then 4 back to 0.
        canvas.drawLine(points[2], points[3], points[6], points[7], paint)
        canvas.drawLine(points[4], points[5], points[6], points[7], paint)
        canvas.drawLine(points[4], points[5], points[0], points[1], paint)
    }

    /**
     * Hit-tests the position of the supplied change rather than waiting for a new down.
     */
    // Extensions: AwaitPointerEventScope restricts suspension to calls on its own receiver.
    suspend fun AwaitPointerEventScope.dispatchPointerUp(
        pointerInputChange: PointerInputChange,
        onDragStart: (PointerDragHandle) -> Unit
    ): Boolean {
        if (!enabled) {
            return false
        }
        // Tests the given change's position instead of awaiting a new down; the first handle hit
        // gets onDragStart and input handling, and true is returned. It returns false when nothing
        // is hit.
        for (position in items.size - 1 downTo 0) {
            val item = items[position]
            if (item.hitTest(pointerInputChange.position)) {
                onDragStart.invoke(item)
                // Called within this same pointer scope before true is returned.
                with(item) { handlePointerInput() }
                return true
            }
        }
        return false
    }

    fun loadIcon(@DrawableRes id: Int): Drawable? {
        return ContextCompat.getDrawable(context, id)
    }

    override fun mapTimestamp(point: Long): Long {
        // unpack the x and y floats of the packed offset
        points[0] = Float.fromBits((point shr 32).toInt())
        points[1] = Float.fromBits((point and 0xffffffffL).toInt())
        // Maps in place, then repacks. For example, packed (1f, 2f) under a uniform 2× scale
        // becomes (2f, 4f).
        host.matrixSource.getSnapshot().mapPoints(points)
        return Offset(points[0], points[1]).packedValue
    }

    /**
     * Under a uniform 2× scale, a radius of 10 maps to 20.
     */
    override fun mapValue(r: Float): Float = host.matrixSource.getSnapshot().mapRadius(r)
    override fun onZoom(f: Float, f2: Float, f3: Float) {
        listener.onZoom(f, f2, f3)
    }

    override fun onRotate(f: Float, f2: Float, f3: Float) {
        listener.onRotate(f, f2, f3)
    }

    /**
     * A scratch buffer reused by mapTimestamp, so overlapping calls would overwrite each other's
     * values.
     */
    private val points = FloatArray(2)

    suspend fun AwaitPointerEventScope.awaitPointerDown(
        onDragStart: (PointerDragHandle) -> Unit
    ): Boolean {
        if (!enabled) {
            return false
        }
        // Uses the Initial pass, so the border sees the down before descendant handlers get it in
        // the Main pass.
        val down = awaitFirstDown(pass = PointerEventPass.Initial)
        // Same top-first hit test as dispatchPointerUp, applied to the new down's position.
        for (position in items.size - 1 downTo 0) {
            val item = items[position]
            if (item.hitTest(down.position)) {
                onDragStart.invoke(item)
                with(item) { handlePointerInput() }
                return true
            }
        }
        return false
    }

}
