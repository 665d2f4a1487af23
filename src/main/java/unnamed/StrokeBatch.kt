package unnamed

import android.content.Context
import android.graphics.Bitmap

/**
 * The drawing tool's recorded step: its strokes, replayed in order on the full-size image. Restore
 * (eraser) strokes bring back the image as it was when the step began.
 */
class StrokeBatch(val operations: List<PaintOperation>) : PhotoOperation {
    override val name: String
        get() = "StrokeBatch"

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap {
        val result = if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val mask = result.copy(Bitmap.Config.ARGB_8888, false)
        try {
            operations.forEach { it.execute(result, mask) }
        } finally {
            mask.recycle()
        }
        return result
    }
}
