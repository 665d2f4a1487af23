package unnamed

/**
 * The bodies found in the current image, one of them the latest (current) one; told each time a
 * detection finishes.
 */
interface StateHolder : ItemQueue {
    /** Replaces the bodies with those of a new detection. */
    fun updateItems(items: List<ReshapeBody>)
}
