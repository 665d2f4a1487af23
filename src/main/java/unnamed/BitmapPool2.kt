package unnamed

import android.graphics.Bitmap

/** Bitmaps kept for reuse: get hands one of the size and config asked for, put gives one back. */
interface BitmapPool2 {
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap

    fun put(bitmap: Bitmap)
}
