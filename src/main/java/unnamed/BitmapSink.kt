package unnamed

import android.graphics.Bitmap

/** Something that shows one image and can be handed a bitmap in its place. */
interface BitmapSink {
    fun getCurrentDrawable(): ImageWrapper?

    fun setDrawable(drawable: ImageWrapper?)

    /** Shows bitmap as a BitmapLayer; null clears the image. */
    fun setBitmap(bitmap: Bitmap?) {
        setDrawable(bitmap?.let { BitmapLayer(it) })
    }
}
