package unnamed

/**
 * The state behind one StatefulItem: how the item shows in the tool list, and its edit history,
 * which the subclass (UndoController) keeps.
 */
abstract class ItemStateHandler {
    var visible: Boolean = true
    var selected: Boolean = false
    var enabled: Boolean = true
    var loading: Boolean = false
    var title: String = ""
    var subtitle: String = ""
    var order: Int = 0
    var tags: List<String> = emptyList()

    /** True while there is an edit to undo or redo. */
    abstract fun canUndoOrRedo(): Boolean

    /** Brings the undo/redo flags of the editor in line with the history. */
    abstract fun syncFlags()

    /** Drops the history and goes back to the state before any edit. */
    abstract fun restoreState(skipCrossfade: Boolean)
}
