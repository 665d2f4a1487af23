/*
 * Holds a packed ARGB colour together with its unpacked channels. Every assignment to rgbaColor,
 * whether direct or through the with and set helpers, splits the new value and records which
 * channels differ from the previous one. Assigning an equal value leaves the flags as they were.
 * The flags stay set until the next differing assignment, and markAllChanged raises them all at
 * once. rgbColor is the same colour forced to opaque.
 */
package unnamed

import android.graphics.Color
import androidx.annotation.ColorInt
import kotlin.properties.Delegates

class RgbaColor(@ColorInt color: Int) {
    /**
     * Flags are computed before the channel fields are overwritten, because they compare the old
     * channel fields with the new bytes. For example, going from 0x80FF0000 to 0xFFFF0000 sets
     * only hasAlphaChange and hasChange.
     */
    var rgbaColor: Int by Delegates.observable(color) { _, old: Int, new: Int ->
        if (old != new) {
            val newRed = (new shr 16) and 0xFF
            val newGreen = (new shr 8) and 0xFF
            val newBlue = new and 0xFF
            val newAlpha = (new shr 24) and 0xFF
            hasRedChange = red != newRed
            hasGreenChange = green != newGreen
            hasBlueChange = blue != newBlue
            hasAlphaChange = alpha != newAlpha
            hasRgbChange = hasRedChange or hasGreenChange or hasBlueChange
            hasChange = hasRgbChange or hasAlphaChange
            red = newRed
            green = newGreen
            blue = newBlue
            alpha = newAlpha
            rgbColor = Color.argb(255, red, green, blue)
        }
    }
    var red: Int = (color shr 16) and 0xFF
        private set
    var green: Int = (color shr 8) and 0xFF
        private set
    var blue: Int = color and 0xFF
        private set
    var alpha: Int = (color shr 24) and 0xFF
        private set
    /**
     * For example, 0x80FF0000 gives 0xFFFF0000 here.
     */
    var rgbColor: Int = Color.argb(255, red, green, blue)
        private set
    var hasRgbChange: Boolean = false
        private set
    var hasChange: Boolean = false
        private set
    var hasRedChange: Boolean = false
        private set
    var hasGreenChange: Boolean = false
        private set
    var hasBlueChange: Boolean = false
        private set
    var hasAlphaChange: Boolean = false
        private set

    /**
     * Sets every flag without changing the colour.
     */
    fun markAllChanged() {
        hasRedChange = true
        hasGreenChange = true
        hasBlueChange = true
        hasAlphaChange = true
        hasRgbChange = true
        hasChange = true
    }

    /**
     * Keeps the current red, green and blue, so only the alpha flag can become true.
     */
    fun withAlpha(alpha: Int) {
        rgbaColor = Color.argb(alpha, red, green, blue)
    }

    fun withRgb(@ColorInt rgb: Int) {
        // Takes only the low three bytes of rgb, so any alpha byte in it is ignored and the
        // current alpha is kept.
        rgbaColor = Color.argb(alpha, (rgb shr 16) and 0xFF, (rgb shr 8) and 0xFF, rgb and 0xFF)
    }

    /**
     * The parameter shadows the property, so the new red is combined with the stored green, blue
     * and alpha.
     */
    fun withRed(red: Int) {
        rgbaColor = Color.argb(alpha, red, green, blue)
    }

    fun withGreen(green: Int) {
        rgbaColor = Color.argb(alpha, red, green, blue)
    }

    fun withBlue(blue: Int) {
        rgbaColor = Color.argb(alpha, red, green, blue)
    }

    fun setArgbColor(@ColorInt argb: Int) {
        rgbaColor = argb
    }

    override fun toString(): String {
        return "RGBAColor(rgbaColor=$rgbaColor, red=$red, green=$green, blue=$blue, " +
                "alpha=$alpha, rgbColor=$rgbColor, hasRgbChange=$hasRgbChange, " +
                "hasChange=$hasChange, hasRedChange=$hasRedChange, hasGreenChange=$hasGreenChange, " +
                "hasBlueChange=$hasBlueChange, hasAlphaChange=$hasAlphaChange)"
    }

}
