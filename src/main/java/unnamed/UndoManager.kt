package unnamed

/**
 * The snapshot names of a tool's undo and redo stacks. A pushed name is the state before an edit;
 * the first undo after a push asks [onSnapshotRequested] for the name of the state shown, so that
 * redo can return to it.
 */
class UndoManager(private val onSnapshotRequested: () -> String) {
    private val undoNames = ArrayDeque<String>()
    private val redoNames = ArrayDeque<String>()

    /** The name of the state shown after the last undo or redo; null after a push or a clear. */
    private var current: String? = null

    fun push(name: String) {
        undoNames.addLast(name)
        redoNames.clear()
        current = null
    }

    /** The name of the state to show for undo, or null when there is none. */
    fun takeUndo(): String? {
        val target = undoNames.removeLastOrNull() ?: return null
        redoNames.addLast(current ?: onSnapshotRequested())
        current = target
        return target
    }

    /** The name of the state to show for redo, or null when there is none. */
    fun takeRedo(): String? {
        val target = redoNames.removeLastOrNull() ?: return null
        undoNames.addLast(current ?: onSnapshotRequested())
        current = target
        return target
    }

    fun hasUndo(): Boolean = undoNames.isNotEmpty()

    fun hasRedo(): Boolean = redoNames.isNotEmpty()

    fun count(): Int = undoNames.size

    fun names(): List<String> = undoNames.toList()

    fun clear() {
        undoNames.clear()
        redoNames.clear()
        current = null
    }
}
