package unnamed

import android.content.Context
import android.graphics.Bitmap

/**
 * One recorded photo-fix edit that ImageFixDelegate replays, in order, on the full-size bitmap.
 */
interface PhotoOperation {
    val name: String

    /** Applies the edit to [bitmap] and returns the result (possibly the same bitmap). */
    suspend fun process(context: Context, bitmap: Bitmap): Bitmap
}
