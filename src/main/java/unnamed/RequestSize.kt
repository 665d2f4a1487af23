package unnamed

import android.content.res.Resources
import coil3.size.Size

/** The sizes the cutout backgrounds are requested at: a preview fits the screen, full is the original. */
object RequestSize {
    fun preview(): Size {
        val metrics = Resources.getSystem().displayMetrics
        val side = maxOf(metrics.widthPixels, metrics.heightPixels).coerceAtLeast(1)
        return Size(side, side)
    }

    fun full(): Size = Size.ORIGINAL
}
