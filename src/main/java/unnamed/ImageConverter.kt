package unnamed

import android.graphics.Bitmap

/** Conversions between the editor's image types. */
object ImageConverter {
    /** The bitmap an image holds; null when it has none. */
    fun toBitmap(image: ImageWrapper): Bitmap? = image.bitmap
}
