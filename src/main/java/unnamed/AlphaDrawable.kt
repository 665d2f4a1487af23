/*
 * Stores the alpha and color filter given to this abstract Drawable so subclasses can use them
 * when drawing, and scales a color's own alpha by the stored alpha through applyAlpha. setAlpha
 * and setColorFilter store a value only when it differs, and only setAlpha calls invalidateSelf.
 */
package unnamed

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** base Drawable class, supports Alpha and ColorFilter setting. */
abstract class AlphaDrawable : Drawable() {

    /** current alpha. */
    var currentAlpha = 255
        get() = field
        private set

    /** current ColorFilter. */
    var currentColorFilter: ColorFilter? = null
        get() = field
        private set

    @ColorInt
    fun applyAlpha(@ColorInt color: Int): Int {
        // Skips the arithmetic at full opacity.
        if (currentAlpha == 255) return color
        // Integer math, e.g. color alpha 200 with currentAlpha 128 gives 200*128/255 = 100.
        val alpha = (Color.alpha(color) * currentAlpha / 255).coerceIn(0, 255)
        return Color.argb(
            alpha,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    /**
     * set alpha value
     * @param a alpha value
     */
    fun setAlphaValue(a: Int) {
        // Stores the value directly, without the change check or invalidateSelf that setAlpha
        // performs.
        currentAlpha = a
    }

    /**
     * set ColorFilter
     * @param f  ColorFilter
     */
    fun setColorFilterValue(f: ColorFilter?) {
        currentColorFilter = f
    }

    @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat"))
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        if (this.currentAlpha == alpha) return
        this.currentAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        if (this.currentColorFilter == colorFilter) return
        this.currentColorFilter = colorFilter
    }
}
