/*
 * Renders a fixed-size image by running a caller-supplied drawing lambda on a Canvas, and stores
 * whatever the lambda returns in value. Both toBitmap and crop create an ARGB_8888 bitmap, wrap it
 * in a Canvas and pass through draw, sharing one lazily created Paint. Equality and hashing use
 * only width, height and value, so painters with different draw blocks still compare equal when
 * those match.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

class CanvasBitmapPainter(
    override val width: Int,
    override val height: Int,
    var value: Any? = null,
    val drawBlock: CanvasBitmapPainter.(
        canvas: Canvas,
        paint: Paint?
    ) -> Any?,
) : BitmapSource {
    private var paint: Paint? = null

    private fun obtainPaint(): Paint {
        // The Paint is created once, with anti-alias and bitmap-filter flags, and reused by every
        // later toBitmap and crop call.
        return this.paint ?: Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also {
            paint = it
        }
    }

    // The draw block's result is kept as the painter's current value
    override fun draw(
        canvas: Canvas,
        paint: Paint?
    ) {
        value = drawBlock.invoke(this, canvas, paint)
    }

    /**
     * oldBitmap is ignored, so each call allocates a new width by height bitmap.
     */
    override fun toBitmap(oldBitmap: Bitmap?): Bitmap {
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        draw(canvas, obtainPaint())
        return newBitmap
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CanvasBitmapPainter) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (value != other.value) return false
        return true
    }

    override fun crop(region: Rect): Bitmap {
        // The region must stay within the painter's bounds; with width 100, a region whose right
        // edge is 120 throws.
        if (region.left < 0 || region.top < 0 || region.right > width || region.bottom > height)
            throw IllegalArgumentException("region is invalid width:$width height:$height region:$region")
        val croppedBitmap = Bitmap.createBitmap(region.width(), region.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(croppedBitmap)
        // Shifting the canvas lets the block draw in full-size coordinates while only the region
        // is kept; region (10,20,50,60) gives a 40x40 bitmap starting at x 10, y 20.
        canvas.translate(-region.left.toFloat(), -region.top.toFloat())
        draw(canvas, obtainPaint())
        return croppedBitmap
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    fun copy(
        width: Int = this.width,
        height: Int = this.height,
        value: Any? = this.value,
        drawBlock: CanvasBitmapPainter.(
            canvas: Canvas,
            paint: Paint?
        ) -> Any? = this.drawBlock,
    ): CanvasBitmapPainter = CanvasBitmapPainter(width, height, value, drawBlock).also {
        // The new painter shares this painter's cached Paint.
        it.paint = this.paint
    }
}
