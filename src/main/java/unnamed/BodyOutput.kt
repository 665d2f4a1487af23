package unnamed

/**
 * What an undo/redo history shows to its buttons: how many steps lie behind and ahead, and
 * whether the current state differs from the saved one.
 */
class BodyOutput(
    var undoCount: Int = 0,
    var redoCount: Int = 0,
    var modified: Boolean = false,
) {
    fun update(undoCount: Int, redoCount: Int, modified: Boolean = false) {
        this.undoCount = undoCount
        this.redoCount = redoCount
        this.modified = modified
    }

    fun canUndo(): Boolean = undoCount > 0

    fun canRedo(): Boolean = redoCount > 0

    override fun toString(): String = "BodyOutput(undo=$undoCount, redo=$redoCount, modified=$modified)"
}
