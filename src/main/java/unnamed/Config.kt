package unnamed

import android.content.res.Resources
import kotlin.math.max
import kotlin.math.min

/** Sizes the editors decode images at. */
object Config {
    object DefaultDispatcher {
        /** Longest side of a full-resolution edit. */
        private const val ORIGINAL_MAX_SIDE = 4096

        private val metrics get() = Resources.getSystem().displayMetrics

        /** Longest side of a preview: the screen's long side, never above the original size. */
        fun previewSize(): Int = min(max(metrics.widthPixels, metrics.heightPixels), ORIGINAL_MAX_SIDE)

        /** Shortest side a preview decode keeps: the screen's short side. */
        fun previewLimit(): Int = min(metrics.widthPixels, metrics.heightPixels)

        fun originalSize(): Int = ORIGINAL_MAX_SIDE
    }
}
