package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.Size
import android.view.View
import androidx.core.view.doOnLayout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Pixel sizes: dp to px at the system display density, and fitting a width and height inside a limit with the
 * aspect ratio kept (sizes already inside the limit stay as they are).
 */
object SizeUtils {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    /** [dp] in pixels, rounded. */
    @JvmStatic
    fun dpToPx(dp: Number): Int = (dp.toFloat() * density).roundToInt()

    @JvmStatic
    fun dp2px(dp: Number): Int = dpToPx(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Int = (dp.toFloat() * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dp(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun dp(dp: Float): Float = toPx(dp)

    /** [dp] in pixels, unrounded. */
    @JvmStatic
    fun toPx(dp: Number): Float = dp.toFloat() * density

    @JvmStatic
    fun scale(dp: Number): Float = toPx(dp)

    /** Width and height scaled down so that the longer side is at most [maxSide]. */
    @JvmStatic
    fun fitSize(width: Int, height: Int, maxSide: Int): Size {
        val longer = max(width, height)
        if (longer <= maxSide || longer <= 0) return Size(width, height)
        val ratio = maxSide.toFloat() / longer
        return Size((width * ratio).roundToInt().coerceAtLeast(1), (height * ratio).roundToInt().coerceAtLeast(1))
    }

    /** Width and height scaled down to fit inside [maxWidth] x [maxHeight]. */
    @JvmStatic
    fun fitSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): Size {
        if (width <= 0 || height <= 0 || (width <= maxWidth && height <= maxHeight)) return Size(width, height)
        val ratio = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        return Size((width * ratio).roundToInt().coerceAtLeast(1), (height * ratio).roundToInt().coerceAtLeast(1))
    }

    @JvmStatic
    fun limitSize(width: Int, height: Int, maxSide: Int): Size = fitSize(width, height, maxSide)

    @JvmStatic
    fun scaleToMax(width: Int, height: Int, maxSide: Int): Size = fitSize(width, height, maxSide)

    @JvmStatic
    fun scaleToMaxSide(width: Int, height: Int, maxSide: Int): Size = fitSize(width, height, maxSide)

    @JvmStatic
    fun scaleToFit(width: Int, height: Int, maxSide: Int): Size = fitSize(width, height, maxSide)

    @JvmStatic
    fun scaleToFitWithin(width: Int, height: Int, maxWidth: Int, maxHeight: Int): Size =
        fitSize(width, height, maxWidth, maxHeight)

    @JvmStatic
    fun constrainSize(width: Int, height: Int, maxSide: Int): Size = fitSize(width, height, maxSide)

    @JvmStatic
    fun computeSize(width: Int, height: Int, maxSide: Int): Size = fitSize(width, height, maxSide)

    /** Suspends until [view] has been laid out, then gives its size. */
    suspend fun awaitSize(view: View): Size = suspendCancellableCoroutine { cont ->
        view.doOnLayout { cont.resume(Size(it.width, it.height)) }
    }
}
