/*
 * Stores a color as four double channels, where a negative alpha marks a color with no alpha
 * channel. Equality checks each channel through ArrayUtil.doubleEquals instead of exact
 * comparison.
 */
package unnamed

data class ColorRgbaData(val red: Double, val green: Double, val blue: Double, val alpha: Double = -1.0) {

    fun duplicate(): ColorRgbaData {
        return ColorRgbaData(red, green, blue, alpha)
    }

    fun toDoubleArray(): DoubleArray {
        // A negative alpha, including the default -1.0, gives three elements; otherwise four.
        return if (alpha < 0) {
            doubleArrayOf(red, green, blue)
        } else {
            doubleArrayOf(red, green, blue, alpha)
        }
    }

    fun toNormalizedArray(): DoubleArray {
        return if (alpha < 0) {
            doubleArrayOf(red / 255.0, green / 255.0, blue / 255.0)
        } else {
            doubleArrayOf(red / 255.0, green / 255.0, blue / 255.0, alpha / 255.0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorRgbaData) return false
        return ArrayUtil.doubleEquals(other.alpha, alpha) &&
                ArrayUtil.doubleEquals(other.blue, blue) &&
                ArrayUtil.doubleEquals(other.green, green) &&
                ArrayUtil.doubleEquals(other.red, red)
    }

    override fun hashCode(): Int {
        // Equality is tolerance based, so colors that compare equal must share one hash code.
        return 0
    }


    override fun toString(): String {
        return "FUColorRGBData(red=${red}, green=${green}, blue=${blue}, alpha=${alpha})"
    }
}
