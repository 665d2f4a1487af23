/*
 * Wraps an Android Bitmap as a DrawableSurface that reports its pixel size and allocated bytes and
 * draws it unscaled at the canvas origin. Equality and hashing use both the bitmap and the
 * shareable flag.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas

class BitmapImage(val bitmap: Bitmap, val shareable: Boolean) : DrawableSurface {
    override fun hasContent(): Boolean {
        // Content is decided by the shareable flag alone, so a non-shareable bitmap reports no
        // content whatever its pixels.
        return shareable
    }

    override fun getWidth(): Int = bitmap.width

    override fun getHeight(): Int = bitmap.height

    /**
     * Allocated bytes, which may exceed width times height times bytes per pixel.
     */
    override fun getSize(): Long = bitmap.allocationByteCount.toLong()

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BitmapImage) return false

        if (bitmap != other.bitmap) return false
        if (shareable != other.shareable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bitmap.hashCode()
        result = 31 * result + shareable.hashCode()
        return result
    }

    override fun toString(): String {
        return "BitmapImage(bitmap=$bitmap, shareable=$shareable)"
    }
}
