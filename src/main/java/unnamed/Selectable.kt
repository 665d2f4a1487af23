package unnamed

/**
 * An item of the face-remodeling effect list: its title ([index], a string resource) and icon
 * ([count], a drawable resource), the effect data it edits, and its badge and selection state.
 */
interface Selectable {
    val index: Int
    val count: Int
    val data: SingleParameterData
    val isVip: Boolean
    val dataType: Int
    val isSelected: Boolean
    val isTipVisible: Boolean

    fun titleRes(): Int = index

    fun iconRes(): Int = count
}
