package unnamed

/**
 * What the photo-fix top bar asks of the page it drives: redo, undo, reset, compare and help,
 * and the states that enable those buttons.
 */
interface ImageFixActions {
    /** Redo: re-applies the last undone step. */
    fun onStart()

    /** Undo: takes back the last step. */
    fun onPause()

    /** Help button. */
    fun onDestroyed()

    /** Reset: drops all edits; [vibrate] gives haptic feedback. */
    fun onFinish(vibrate: Boolean)

    /** Compare: [vibrate] true while the original is shown. */
    fun onExit(vibrate: Boolean)

    fun canUndo(): Boolean

    fun canRedo2(): Boolean

    /** Whether reset is possible. */
    fun hasClipContent(): Boolean

    /** Whether there is any history, so compare makes sense. */
    fun hasNoUndo(): Boolean

    /** Whether the reset button shows. */
    val isUndoEnabled: Boolean

    /** Whether the help button shows. */
    val isLocked: Boolean

    /** Whether the bar shows the compare button alone between cancel and submit. */
    val isPreviewing: Boolean

    /** Whether the bar hides its tools and shows only cancel and submit. */
    fun canRedo(): Boolean
}
