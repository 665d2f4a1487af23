package unnamed

import android.util.Size
import android.view.View
import android.view.View.MeasureSpec
import androidx.core.view.doOnLayout
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Sizes of views: the measure of a view whose height is a fixed ratio of its width (高宽比), and the wait for a
 * view's first layout.
 */
object ViewSizeHelper {
    /**
     * The size for [view] with height = width * [aspect], kept within the measure specs and the max sizes; null when
     * the specs fix both sides or there is no ratio. A side that the specs leave open takes the view's measured size.
     */
    @JvmStatic
    @JvmOverloads
    fun measure(
        view: View,
        aspect: Float,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        maxWidth: Int = Int.MAX_VALUE,
        maxHeight: Int = Int.MAX_VALUE,
    ): Size? {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (aspect <= 0f || (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) return null
        val widthLimit = minOf(maxWidth, if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else MeasureSpec.getSize(widthMeasureSpec))
        val heightLimit = minOf(maxHeight, if (heightMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else MeasureSpec.getSize(heightMeasureSpec))
        var width: Int
        var height: Int
        if (heightMode == MeasureSpec.EXACTLY) {
            height = minOf(MeasureSpec.getSize(heightMeasureSpec), maxHeight)
            width = (height / aspect).roundToInt()
        } else {
            width = if (widthMode == MeasureSpec.UNSPECIFIED) view.measuredWidth else MeasureSpec.getSize(widthMeasureSpec)
            width = minOf(width, maxWidth)
            height = (width * aspect).roundToInt()
        }
        // A side over its limit shrinks both sides, so the ratio holds.
        if (width > widthLimit) {
            width = widthLimit
            height = (width * aspect).roundToInt()
        }
        if (height > heightLimit) {
            height = heightLimit
            width = (height / aspect).roundToInt()
        }
        return Size(width, height)
    }

    /** Suspends until [view] has been laid out, then gives its size. */
    suspend fun awaitSize(view: View): Size = suspendCancellableCoroutine { continuation ->
        view.doOnLayout { continuation.resume(Size(it.width, it.height)) }
    }
}
