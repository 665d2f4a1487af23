/*
 * Pairs a boolean with a count, plus bit-flag constants. FLAG_TWO is 2 and FLAG_HIGH is 512.
 * FLAG_MIN_VALUE sets only the sign bit.
 */
package unnamed

class Flags(
    val flag: Boolean,
    val count: Int,
) {
    companion object {
        const val FLAG_ONE = 1
        const val FLAG_TWO = 1 shl 1
        const val FLAG_HIGH = 1 shl 9
        const val FLAG_MIN_VALUE = 0x80000000.toInt()

        @JvmField
        val DEFAULT =
            Flags(
                flag = false,
                count = 0,
            )
    }
}
