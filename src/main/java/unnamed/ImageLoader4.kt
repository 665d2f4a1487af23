package unnamed

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * A puzzle background that draws itself: its intrinsic size (a packed IntSize) and its drawable,
 * in HD when [getDrawable] is asked for it.
 */
interface ImageLoader4 {
    fun getSize(context: Context): Long

    suspend fun getDrawable(context: Context, isHd: Boolean): Drawable
}
