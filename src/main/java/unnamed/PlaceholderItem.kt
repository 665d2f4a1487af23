/*
 * Represents a placeholder list item with type -1 and a label built from its position, on which
 * equality and hashing depend.
 */
package unnamed

internal class PlaceholderItem(position: Int) : PuzzleStateBase() {

    val label: String = "placeholder_${position}"

    override fun getType(): Int = -1

    override fun getPayload(): String = label

    override fun equals(other: Any?): Boolean {
        return other is PlaceholderItem && getPayload() == other.getPayload()
    }

    override fun hashCode(): Int = getPayload().hashCode()
}
