package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * The image of size 0 × 0 that stands where no image is set yet: drawing it leaves the canvas
 * unchanged and recycling has nothing to free.
 */
class EmptyLayer private constructor() : ImageWrapper {
    override fun getWidth(): Int = 0

    override fun getHeight(): Int = 0

    override fun recycle() = Unit

    override fun isRecycled(): Boolean = false

    override fun copy(): ImageWrapper = this

    override fun drawWithMatrix(canvas: Canvas, matrix: Matrix, paint: Paint?) = Unit

    override fun drawAt(canvas: Canvas, dx: Float, dy: Float, paint: Paint?) = Unit

    override fun drawInRect(canvas: Canvas, sourceRect: Rect?, targetRect: Rect, paint: Paint?) = Unit

    override fun drawInRectF(canvas: Canvas, sourceRect: Rect?, targetRect: RectF, paint: Paint?) = Unit

    companion object {
        @JvmField
        val EMPTY = EmptyLayer()
    }
}
