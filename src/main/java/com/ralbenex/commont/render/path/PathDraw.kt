/*
 * Keeps a union of committed paths in drawPath, clipped to a bounds rectangle, and draws it under
 * a transform with an optional in-progress path on top. updateBounds resets drawPath, so unionPath
 * calls must follow it, and draw returns early unless both the bounds size and the size from
 * setSize are positive. An attached InProgressPath receives this object's density, size, color and
 * a callback that forwards to invalidateCallback.
 */
package com.ralbenex.commont.render.path

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import androidx.annotation.ColorInt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

class PathDraw(
    context: Context
) : Density by Density(context) {

    val drawPath = Path()

    val clipRegion = Region()

    private val boundsRegion = Region()
    private val bounds = RectF()

    private var size = IntSize.Zero

    @ColorInt
    private var color = Color.BLACK

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        style = Paint.Style.FILL
        color = this@PathDraw.color
    }

    private var activePath: InProgressPath? = null

    /**
     * Size of the clip rectangle from updateBounds, kept apart from size, which is only forwarded
     * to the active path.
     */
    private var boundsSize = IntSize.Zero

    private var transform: Matrix = Matrix()
        private set

    /**
     * Set on a bounds change; after unionPath it is true only when the clipped union is empty.
     */
    var isDirty: Boolean = true
        private set

    // InProgressPath takes the size packed as a long: width in the high 32 bits, height in the low.
    private fun IntSize.packed(): Long = (width.toLong() shl 32) or (height.toLong() and 0xFFFFFFFFL)

    private fun isEmptySize(size: IntSize): Boolean {
        return size.width <= 0 || size.height <= 0
    }

    private fun updatePathSize(oldSize: IntSize, newSize: IntSize) {
        activePath?.updateSize(newSize.packed())
    }

    /**
     * The transform is concatenated before the clip, so bounds are in untransformed coordinates;
     * finally restores the canvas even if block throws.
     */
    fun withClip(canvas: Canvas, block: (Canvas) -> Unit) {
        val transform = transform
        val restoreCount = canvas.save()
        canvas.concat(transform)

        try {
            canvas.clipRect(bounds)
            block(canvas)
        } finally {
            canvas.restoreToCount(restoreCount)
        }
    }

    private var inverseTransform = Matrix()

    /**
     * A singular transform leaves the previous inverse untouched, because Matrix.invert returns
     * false without writing it.
     */
    fun updateInverse() {
        if (transform.isIdentity) {
            inverseTransform.reset()
            return
        }

        transform.invert(inverseTransform)
    }

    fun invalidateDraw() {
        invalidateCallback?.invoke()
    }

    fun setSize(newSize: IntSize) {
        if (size != newSize) {
            val oldSize = size
            size = newSize
            updatePathSize(oldSize, newSize)
        }
    }


    fun draw(canvas: Canvas) {
        if (isEmptySize(boundsSize) || isEmptySize(size)) {
            return
        }

        val path = activePath

        withClip(canvas) { _ ->
            // only enter the layer if there is an active path to draw
            if (path == null || path.isPathEmpty()) {
                val restoreCount = canvas.save()
                try {
                    canvas.clipRect(bounds)
                    canvas.drawPath(drawPath, paint)
                } finally {
                    canvas.restoreToCount(restoreCount)
                }
                path?.draw(canvas)
                return@withClip
            }

            // a layer is needed for a translucent color or a filled shape
            val alpha = color shr 24 and 0xFF
            val isShape = path.isFilledShape()
            // For example, color 0x80FF0000 gives alpha 128, so a layer with alpha 128 is saved
            // and drawing inside it uses 0xFFFF0000; without a layer, restoreCount 0 is never
            // restored.
            val needsLayer = isShape || alpha < 255

            val restoreCount = if (needsLayer) {
                canvas.saveLayerAlpha(bounds, alpha)
            } else {
                0
            }

            // draw with the opaque color, the layer applies the alpha
            val paintColor = opaqueColor(color)
            paint.color = paintColor
            path.setColor(paintColor)
            canvas.drawPath(drawPath, paint)

            // invert transform to draw active path
            canvas.concat(inverseTransform)

            // Concatenating the inverse cancels the transform applied by withClip, so the active
            // path draws in untransformed canvas coordinates.
            path.draw(canvas)

            // reset paint color
            paint.color = color
            path.setColor(color)

            if (needsLayer) {
                canvas.restoreToCount(restoreCount)
            }
        }
    }

    /**
     * Pushes density, current size, callback and color into the path before making it active; the
     * callback reads invalidateCallback only when invoked, so later changes to it still apply.
     */
    fun attachPath(path: InProgressPath) {
        path.copyDensity(this)
        path.updateSize(size.packed())
        path.setCallback { invalidateDraw() }
        path.setColor(color)
        activePath = path
    }

    fun setColor(@ColorInt color: Int) {
        if (this.color != color) {
            this.color = color
            paint.color = color
            activePath?.setColor(color)
            invalidateDraw()
        }
    }

    private var invalidateCallback: (() -> Unit)? = null

    fun setInvalidateCallback(callback: (() -> Unit)?) {
        invalidateCallback = callback
        activePath?.setCallback {
            invalidateDraw()
        }
    }

    /**
     * Passing the attached instance does nothing; otherwise the old path loses its callback, and a
     * null argument leaves no active path.
     */
    fun setPath(path: InProgressPath?) {
        if (activePath != path) {
            detachPath()
            if (path != null) {
                attachPath(path)
            }
        }
    }


    /**
     * Stores the caller's Matrix object itself, so inverseTransform matches it only as of this
     * call.
     */
    fun setTransform(transform: Matrix) {
        this.transform = transform

        updateInverse()
    }

    /**
     * Any size change resets drawPath, so committed paths must be unioned again; with a positive
     * size, clipRegion keeps its old content until the next unionPath.
     */
    fun updateBounds(newBoundsSize: IntSize) {
        if (this.boundsSize != newBoundsSize) {
            this.boundsSize = newBoundsSize

            val newWidth = newBoundsSize.width
            val newHeight = newBoundsSize.height

            if (newWidth > 0 && newHeight > 0) {
                drawPath.reset()
                boundsRegion.set(0, 0, newWidth, newHeight)
            } else {
                drawPath.reset()
                clipRegion.setEmpty()
                boundsRegion.setEmpty()
            }
            bounds.set(0f, 0f, newWidth.toFloat(), newHeight.toFloat())

            isDirty = true
        }
    }

    /**
     * setPath clips the union to boundsRegion, so parts outside 0..width by 0..height are dropped
     * from clipRegion but kept in drawPath.
     */
    fun unionPath(path: Path) {
        drawPath.op(path, Path.Op.UNION)
        clipRegion.setPath(drawPath, boundsRegion)
        isDirty = clipRegion.isEmpty
    }

    @ColorInt
    private fun opaqueColor(color: Int): Int {
        return Color.argb(
            255, Color.red(color), Color.green(color), Color.blue(color)
        )
    }

    private fun detachPath() {
        activePath?.setCallback(null)
        activePath = null
    }
}
