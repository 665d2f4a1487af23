package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.ui.unit.IntSize

/** A background or icon that loads its drawable on demand (a colour, a cached image, a picked image). */
interface AsyncDrawableLoader {
    /** The size the drawable will have, or IntSize.Zero when not known yet. */
    fun estimateSize(context: Context): IntSize

    /** Loads the drawable; preview loads a reduced size. Null when it cannot be loaded. */
    suspend fun loadDrawable(context: Context, preview: Boolean = true): Drawable?
}
