package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * An image that draws another one (layer) with something added: subclasses change how the content
 * is drawn (drawContent, drawWithOrientation) or wrap each draw (onBeforeDraw/onAfterDraw,
 * drawAfterContent). Size and recycling are the layer's.
 */
open class BaseDrawProxy(layer: ImageWrapper) : ImageWrapper {

    /** The wrapped image; setting another one calls onBoundsChanged with the old and the new. */
    var layer: ImageWrapper = layer
        set(value) {
            val old = field
            field = value
            onBoundsChanged(old, value)
        }

    private var contentPaint: Paint? = null

    open fun onBoundsChanged(old: ImageWrapper, new: ImageWrapper) {}

    override fun getWidth(): Int = layer.width

    override fun getHeight(): Int = layer.height

    override fun recycle() = layer.recycle()

    override fun isRecycled(): Boolean = layer.isRecycled

    /** Called before each draw, on the untransformed canvas. */
    open fun onBeforeDraw(canvas: Canvas) {}

    /** Called after each draw. */
    open fun onAfterDraw(canvas: Canvas) {}

    /** Draws the content in the image's own coordinates. */
    open fun drawContent(canvas: Canvas, paint: Paint?) {
        contentPaint = paint
        try {
            drawWithOrientation(canvas)
            drawAfterContent(canvas)
        } finally {
            contentPaint = null
        }
    }

    /** Draws the layer; subclasses turn or flip the canvas first. */
    open fun drawWithOrientation(canvas: Canvas) {
        layer.drawAt(canvas, 0f, 0f, contentPaint)
    }

    /** Draws over the content, after the layer. */
    open fun drawAfterContent(canvas: Canvas) {}

    override fun drawWithMatrix(canvas: Canvas, matrix: Matrix, paint: Paint?) {
        onBeforeDraw(canvas)
        canvas.save()
        canvas.concat(matrix)
        drawContent(canvas, paint)
        canvas.restore()
        onAfterDraw(canvas)
    }

    open fun drawAtOffset(canvas: Canvas, offsetX: Float, offsetY: Float, paint: Paint?) {
        onBeforeDraw(canvas)
        canvas.save()
        canvas.translate(offsetX, offsetY)
        drawContent(canvas, paint)
        canvas.restore()
        onAfterDraw(canvas)
    }

    override fun drawAt(canvas: Canvas, dx: Float, dy: Float, paint: Paint?) = drawAtOffset(canvas, dx, dy, paint)

    /** Draws srcRect of the image (all of it when null) scaled into dstRect. */
    open fun drawWithRects(canvas: Canvas, srcRect: Rect?, dstRect: Rect, paint: Paint?) =
        drawInRect(canvas, srcRect, RectF(dstRect), paint)

    open fun drawInRect(canvas: Canvas, srcRect: Rect?, dstRect: RectF, paint: Paint?) {
        if (dstRect.isEmpty) return
        val src = srcRect?.let { RectF(it) } ?: RectF(0f, 0f, width.toFloat(), height.toFloat())
        if (src.isEmpty) return
        onBeforeDraw(canvas)
        canvas.save()
        canvas.concat(Matrix().apply { setRectToRect(src, dstRect, Matrix.ScaleToFit.FILL) })
        drawContent(canvas, paint)
        canvas.restore()
        onAfterDraw(canvas)
    }

    override fun drawInRect(canvas: Canvas, sourceRect: Rect?, targetRect: Rect, paint: Paint?) =
        drawWithRects(canvas, sourceRect, targetRect, paint)

    override fun drawInRectF(canvas: Canvas, sourceRect: Rect?, targetRect: RectF, paint: Paint?) =
        drawInRect(canvas, sourceRect, targetRect, paint)
}
