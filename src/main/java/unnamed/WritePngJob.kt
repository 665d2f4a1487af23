/*
 * Tints the bitmap, writes the result to the preview file as PNG through an okio sink, then frees
 * the tinted copy.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink

internal suspend fun Bitmap.saveTintedPng(color: ColorChoice.StaticColor) {
    val tinted = withContext(Dispatchers.IO) {
        tint(color)
    }
    color.previewFile.sink()
        .buffer()
        .outputStream()
        .use { tinted.compress(Bitmap.CompressFormat.PNG, 100, it)}
    tinted.recycle()
    // Set only after the write completes, so observers are not handed a half-written file.
    color.previewState.value = color.previewFile
}
