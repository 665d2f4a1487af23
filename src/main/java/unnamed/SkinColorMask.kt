/*
 * Pairs a mask bitmap with its size, defaulting to the bitmap's.
 */
package unnamed

import android.graphics.Bitmap

data class SkinColorMask(
    val bitmap: Bitmap,
    val width: Int = bitmap.width,
    val height: Int = bitmap.height
)
