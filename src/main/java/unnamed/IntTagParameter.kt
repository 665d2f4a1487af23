/*
 * Pairs any tag with an Int value, as a TagParameter.
 */
package unnamed

data class IntTagParameter(
    val tag: Any,
    val value: Int
) : TagParameter()
