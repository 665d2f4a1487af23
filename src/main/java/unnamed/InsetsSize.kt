/*
 * Four float edge insets that default to zero, with a test for all of them being zero.
 */
package unnamed

data class InsetsSize(
    val left: Float = 0f,
    val top: Float = 0f,
    val right: Float = 0f,
    val bottom: Float = 0f,
) {
    fun isZero(): Boolean {
        return left == 0f && top == 0f && right == 0f && bottom == 0f
    }
}
