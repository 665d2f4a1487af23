/*
 * Wraps an Android Bitmap as a BitmapSource through an inline value class. The instance members
 * delegate to companion helpers that take the raw Bitmap, so the same logic works with or without
 * a wrapper. getRect, rectF and isMatch fall back to the interface defaults.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

@JvmInline
value class DefaultBitmap(private val bitmap: Bitmap) : BitmapSource {

    fun getBitmap(): Bitmap {
        return bitmap
    }

    companion object {
        fun wrap(bitmap: Bitmap): DefaultBitmap {
            return DefaultBitmap(bitmap)
        }

        /**
         * Throws IllegalArgumentException unless the rect lies inside the bitmap. When the rect
         * covers the whole bitmap, for example 0,0,100,80 on a 100×80 image, the same instance is
         * returned rather than a copy, so recycling the result also recycles the source.
         */
        fun crop(bitmap: Bitmap, rect: Rect): Bitmap {
            require(rect.left >= 0 && rect.top >= 0 && rect.right <= bitmap.width && rect.bottom <= bitmap.height)
            if (rect.width() == bitmap.width && rect.height() == bitmap.height) {
                return bitmap
            } else {
                return Bitmap.createBitmap(
                    bitmap,
                    rect.left,
                    rect.top,
                    rect.width(),
                    rect.height()
                )
            }
        }

        fun requireBitmap(bitmap: Bitmap): Bitmap {
            return bitmap
        }

        fun drawOn(bitmap: Bitmap, canvas: Canvas, paint: Paint?) {
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }

        /**
         * True only when the other value is a DefaultBitmap whose wrapped bitmap is == to this
         * one; a bare Bitmap compares false.
         */
        fun equalsBitmap(bitmap: Bitmap, otherValue: Any?): Boolean {
            if (otherValue is DefaultBitmap){
                if (bitmap!= otherValue.bitmap){
                    return false
                }
                return true
            }
            return false
        }

        fun isSameBitmap(bitmap: Bitmap, otherBitmap: Bitmap ):Boolean{
            return bitmap ==otherBitmap
        }
        /**
         * Returns the source regardless of otherBitmap, so toBitmap hands back the wrapped bitmap
         * itself, not a copy and not the supplied one.
         */
        fun selectBitmap(sourceBitmap: Bitmap, otherBitmap: Bitmap?):Bitmap      {
            return sourceBitmap
        }

        fun heightOf(bitmap: Bitmap):Int       {
            return bitmap.height
        }

        /**
         * rectOf, rectFOf and isMatchStatic wrap the bitmap first so they can reach the
         * BitmapSource default implementations.
         */
        fun rectOf(bitmap: Bitmap):Rect      {
            return wrap(bitmap).getRect()
        }

        fun rectFOf(bitmap: Bitmap):RectF    {
            return wrap(bitmap).rectF()
        }

        fun widthOf(bitmap: Bitmap):Int       {
            return bitmap.width
        }

        fun hashOf(bitmap: Bitmap):Int       {
            return bitmap.hashCode()
        }

        fun describe(bitmap: Bitmap):String       {
            return "DefaultBitmap(bitmap=" + bitmap + ")"
        }

        fun isMatchStatic(bitmap: Bitmap, otherBitmap: Bitmap, width: Int, height: Int):Boolean   {
            return wrap(bitmap).isMatch(otherBitmap, width, height)
        }
    }

    override val height: Int get() = heightOf(bitmap)

    override fun getRect(): Rect = super.getRect()

    override val width: Int get() = widthOf(bitmap)

    override fun crop(rect: Rect):Bitmap  {
        return crop(this.bitmap, rect)
    }

    override fun draw(canvas: Canvas, paint: Paint?) {
        drawOn(bitmap, canvas, paint)
    }

    override fun toString(): String {
        return describe(bitmap)
    }

    override fun toBitmap(bitmap: Bitmap?):Bitmap       {
        return selectBitmap(this.bitmap, bitmap)
    }

    override fun isMatch(bitmap: Bitmap, width: Int, height: Int):Boolean       {
        return super.isMatch(bitmap, width, height)
    }

    override fun rectF():RectF      {
        return super.rectF()
    }
}
