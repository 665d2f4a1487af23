package unnamed

/**
 * An edit of one puzzle cell that is in progress on the puzzle canvas: the cell's panel mirrors
 * the cell through it and quits it; a tap beside the cells finishes it before it clears the
 * selection.
 */
interface ShapeEditor {
    fun finish()

    fun flipHorizontal()

    fun flipVertical()

    fun cancel()
}
