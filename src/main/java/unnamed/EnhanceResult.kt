package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap

/**
 * An enhanced image: the bitmap shown on screen and the file [uri] of the copy saved in the
 * cache (null when saving failed).
 */
class EnhanceResult(
    private val bitmap: ImageBitmap,
    val uri: Uri?,
) {
    fun imageBitmap(): ImageBitmap = bitmap

    /** Decodes the saved copy; null when there is none or it cannot be read. */
    fun loadBitmap(): Bitmap? = uri?.path?.let { BitmapFactory.decodeFile(it) }

    override fun toString(): String = "EnhanceResult(${bitmap.width}x${bitmap.height}, $uri)"
}
