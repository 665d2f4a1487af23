package unnamed

import android.graphics.Bitmap

/**
 * The two pictures of the camera's result page, as decodeAndFilter gives them: previewBitmap is the
 * one shown while comparing (the picture before beauty), originalBitmap the full-size result that
 * is shown, saved and shared.
 */
data class BitmapPair(
    val previewBitmap: Bitmap,
    val originalBitmap: Bitmap,
)
