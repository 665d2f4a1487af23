package unnamed

/**
 * An edit of one puzzle cell that is in progress on the puzzle canvas. A tap beside the cells
 * finishes it before it clears the selection.
 */
interface ShapeEditor {
    fun finish()
}
