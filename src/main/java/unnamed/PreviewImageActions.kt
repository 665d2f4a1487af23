package unnamed

/**
 * Top-bar actions for the design preview of the photo-fix bar: every button shows and nothing
 * is recorded, so undo, redo, reset and compare have no step to act on.
 */
open class PreviewImageActions : ToggleStateHolder(), ImageFixActions {
    override fun onStart() = setFlagB(false)

    override fun onPause() = setFlagA(false)

    override fun onDestroyed() {}

    override fun onFinish(vibrate: Boolean) {
        setFlagA(false)
        setFlagB(false)
        setFlagC(false)
        setFlagD(false)
    }

    override fun onExit(vibrate: Boolean) {}

    override fun canUndo(): Boolean = isFlagA()

    override fun canRedo2(): Boolean = isFlagB()

    override fun hasClipContent(): Boolean = isFlagC()

    override fun hasNoUndo(): Boolean = isFlagD()

    override val isUndoEnabled: Boolean get() = true

    override val isLocked: Boolean get() = false

    override val isPreviewing: Boolean get() = false

    override fun canRedo(): Boolean = false
}
