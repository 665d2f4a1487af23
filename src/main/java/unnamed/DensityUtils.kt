package unnamed

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.core.view.doOnLayout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.roundToInt

/** dp and sp to pixels at the density of the given context or of the system display. */
object DensityUtils {
    /** The size fitting helpers, under the names the callers use. */
    @JvmField
    val SizeUtils = unnamed.SizeUtils
    @JvmField
    val BitmapSizer = unnamed.SizeUtils

    @JvmStatic
    fun dpToPx(dp: Number): Int = unnamed.SizeUtils.dpToPx(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Int = (dp.toFloat() * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dp2px(dp: Number): Int = dpToPx(dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int = dpToPx(context, dp)

    @JvmStatic
    fun dp(context: Context, dp: Number): Int = dpToPx(context, dp)

    @JvmStatic
    fun spToPx(context: Context, sp: Number): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).roundToInt()

    /** Suspends until [view] has been laid out. */
    suspend fun awaitLayout(view: View) = suspendCancellableCoroutine { cont ->
        view.doOnLayout { cont.resume(Unit) }
    }
}
