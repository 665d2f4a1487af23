/*
 * Pairs a redo list and an undo list of filter item states.
 */
package unnamed

data class SkinToneStackSnapshot(val redoStack: List<FilterItemStateBase>, val undoStack: List<FilterItemStateBase>) {
    override fun toString(): String {
        return "SkinToneStackSnapShot(redoStack=$redoStack, undoStack=$undoStack)"
    }
}
