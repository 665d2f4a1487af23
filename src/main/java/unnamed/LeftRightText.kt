/*
 * Pairs a left string with a right string.
 */
package unnamed

data class LeftRightText(
    val leftText: String,
    val rightText: String,
)
