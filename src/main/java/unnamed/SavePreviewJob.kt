/*
 * Renders the preview off the main thread and deletes the preview file on any failure.
 */
package unnamed

import android.graphics.Bitmap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Bitmap.savePreview(color: ColorChoice.StaticColor) {
    try {
        withContext(Dispatchers.Default) {
            saveTintedPng(color)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still ends.
        if (e is CancellationException) throw e else color.previewFile.delete()
    }
}
