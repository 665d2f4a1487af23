/*
 * Holds a cancel outcome as an integer code, defaulting to 0, and an optional message.
 */
package unnamed

data class CancelResult @JvmOverloads constructor(
    val code: Int = 0,
    val msg: String? = null,
)
