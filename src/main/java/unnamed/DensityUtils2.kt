package unnamed

import android.content.Context
import android.util.Size
import android.util.TypedValue
import kotlin.math.roundToInt

/** Conversions between dp, sp and pixels, at the density of the given context or of the system display. */
object DensityUtils2 {
    /** The size fitting helpers, under the name the callers use. */
    @JvmField
    val SizeUtils = unnamed.SizeUtils

    /** dp conversions for a class that has a context. */
    interface DensityConverter {
        val context: Context

        fun dpToPx(dp: Number): Int = DensityUtils2.dpToPx(context, dp)
    }

    @JvmStatic
    fun dpToPx(dp: Number): Int = unnamed.SizeUtils.dpToPx(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Int = (dp.toFloat() * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dpToPxFloat(dp: Number): Float = unnamed.SizeUtils.toPx(dp)

    @JvmStatic
    fun dp2px(dp: Number): Int = dpToPx(dp)

    @JvmStatic
    fun dp2Px(context: Context, dp: Number): Int = dpToPx(context, dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int = dpToPx(context, dp)

    @JvmStatic
    fun dp(dp: Number): Int = dpToPx(dp)

    @JvmStatic
    fun dpInt(dp: Number): Int = dpToPx(dp)

    @JvmStatic
    fun toPixelSize(context: Context, dp: Number): Float = dp.toFloat() * context.resources.displayMetrics.density

    /** [px] in dp at the context's density. */
    @JvmStatic
    fun toDp(context: Context, px: Number): Int = (px.toFloat() / context.resources.displayMetrics.density).roundToInt()

    /** [sp] in pixels at the system font scale. */
    @JvmStatic
    fun spToPx(sp: Number): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), android.content.res.Resources.getSystem().displayMetrics
    )

    /** [px] in sp at the context's font scale. */
    @JvmStatic
    fun pxToSp(context: Context, px: Number): Int {
        val metrics = context.resources.displayMetrics
        return (px.toFloat() / (metrics.density * context.resources.configuration.fontScale)).roundToInt()
    }

    @JvmStatic
    fun fitSize(width: Int, height: Int, maxSide: Int): Size = unnamed.SizeUtils.fitSize(width, height, maxSide)

    @JvmStatic
    fun fit(width: Int, height: Int, maxSide: Int): Size = unnamed.SizeUtils.fitSize(width, height, maxSide)

    @JvmStatic
    fun scaleSize(width: Int, height: Int, maxSide: Int): Size = unnamed.SizeUtils.fitSize(width, height, maxSide)
}
