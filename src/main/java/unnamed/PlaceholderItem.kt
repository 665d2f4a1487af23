package unnamed

internal class PlaceholderItem(position: Int) : PuzzleStateBase() {

    val label: String = "placeholder_${position}"

    override val type: Int = -1

    override val payload: String get() = label

    /**
     * Equality depends only on the position-based label. Placeholders at the same position compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is PlaceholderItem && payload == other.payload
    }

    override fun hashCode(): Int = payload.hashCode()
}
