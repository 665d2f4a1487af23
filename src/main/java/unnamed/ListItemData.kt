package unnamed

/**
 * An effect item of a beautify list: its title and icon, its VIP and red-dot badges, and the
 * effect data it edits.
 */
interface ListItemData {
    val data: SingleParameterData
    val dataType: Int

    fun nameRes(): Int

    fun iconRes(): Int

    fun hasRedDot(): Boolean

    fun isVip(): Boolean
}
