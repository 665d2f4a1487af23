/*
 * Holds an RGBA color as four floats, each checked to lie in 0..1 at construction, with a factory
 * that converts a packed Android ARGB int.
 */
package unnamed

import android.graphics.Color

/// A color is represented by four components: r, g, b, and a.
data class ColorSpec(val r: Float, val g: Float, val b: Float, val a: Float = 1F) {
    /**
     * A component outside 0..1 makes require throw IllegalArgumentException, so no instance exists
     * with such a value.
     */
    init {
        require(r in 0f..1f) { "r must be in [0, 1]" }
        require(g in 0f..1f) { "g must be in [0, 1]" }
        require(b in 0f..1f) { "b must be in [0, 1]" }
        require(a in 0f..1f) { "a must be in [0, 1]" }
    }

    override fun toString(): String = "ColorRgba(r=$r, g=$g, b=$b, a=$a)"

    companion object {
        /**
         * Each 0..255 channel is divided by 255; a channel of 128 becomes about 0.502 and 255
         * becomes 1.
         */
        @JvmStatic
        fun fromArgb(value: Int) = ColorSpec(
            r = Color.red(value) / 255f,
            g = Color.green(value) / 255f,
            b = Color.blue(value) / 255f,
            a = Color.alpha(value) / 255f
        )
    }
}
