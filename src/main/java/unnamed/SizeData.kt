/*
 * Holds a width and height as Dimension2 values, with a shared ZERO constant.
 */
package unnamed

import kotlin.jvm.JvmField

data class SizeData(val width: Dimension2, val height: Dimension2) {
    override fun toString(): String = "Size(width=$width, height=$height)"

    companion object Default {
        /**
         * Exposed as a plain static field to Java callers.
         */
        @JvmField
        val ZERO: SizeData = SizeData(Dimension2.Zero, Dimension2.Zero)
    }
}
