package unnamed

import kotlin.math.abs

/** Number comparisons within a small tolerance, and array copies. */
object ArrayUtil {
    private const val EPSILON = 1e-6

    /** True when [a] and [b] differ by less than 1e-6. */
    @JvmStatic
    fun doubleEquals(a: Double, b: Double): Boolean = abs(a - b) < EPSILON

    /** True when [a] and [b] differ by less than 1e-6. */
    @JvmStatic
    fun floatEquals(a: Float, b: Float): Boolean = abs(a - b) < EPSILON

    /** A new array with the same values. */
    @JvmStatic
    fun copyArray(values: FloatArray): FloatArray = values.copyOf()
}
