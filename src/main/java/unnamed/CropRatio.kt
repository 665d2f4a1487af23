package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * One entry of a crop or background ratio list: a width:height proportion (e.g. 3:4) and its icon.
 * Subclasses that switch between two ratios or carry their own text override what they report.
 */
open class CropRatio(width: Float, height: Float, @DrawableRes private val drawable: Int) {
    open val width: Float = width
    open val height: Float = height

    /** 0 a plain ratio; subclasses use other codes (1 free, 2 toggle pair, 3 platform, -1 action). */
    open val type: Int = 0

    /** Opacity the icon is drawn with. */
    open val alpha: Float = 1f

    /** width / height, or 0 when there is no fixed proportion. */
    open val ratio: Float
        get() = if (width <= 0f || height <= 0f) 0f else width / height

    open fun getWidthDp(): Float = width

    open fun getHeightDp(): Float = height

    open fun getHeightPx(): Int = (getHeightDp() * Resources.getSystem().displayMetrics.density).roundToInt()

    @DrawableRes
    open fun getIconRes(): Int = drawable

    open fun getDrawable(context: Context): Drawable? =
        if (drawable == 0) null
        else ContextCompat.getDrawable(context, drawable)?.mutate()?.also { it.alpha = (alpha * 255).roundToInt() }

    /** "3:4" style text built from the proportion. */
    open fun label(context: Context): String = "${format(width)}:${format(height)}"

    /** Switches a two-way entry; a plain ratio has nothing to switch and reports no change. */
    open fun toggle(): Boolean = false

    private fun format(value: Float): String =
        if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
}
