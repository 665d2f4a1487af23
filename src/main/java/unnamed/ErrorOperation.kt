package unnamed

import android.content.Context
import android.graphics.Bitmap

/**
 * A step that cannot be replayed on the full-size picture. While one is recorded, the export
 * keeps the preview instead of rebuilding the picture from the operations.
 */
class ErrorOperation : PhotoOperation {
    override val name: String
        get() = "ErrorOperation"

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap =
        throw IllegalStateException("ErrorOperation cannot be replayed")
}
