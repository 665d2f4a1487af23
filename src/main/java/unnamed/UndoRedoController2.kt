package unnamed

/**
 * Base of the photo-fix tools that keep their own step history (tone curve, focus, the brush
 * tools): each change pushes a step, the history's undo/redo states are the top bar's flags A and
 * B, and [onStateChanged] tells the tool when they change.
 */
abstract class UndoRedoController2<T : UndoRedoController2<T>> : BaseImageFixController(), ViewLifecycle<T> {

    private val undoRedo = lazy { UndoRedoController(this) }

    override fun getUndoRedoController(): UndoRedoController<T> = undoRedo.value

    val history: ContentEmitter<T, KeyedStore<T>> get() = getUndoRedoController().getHistory()

    @Suppress("UNCHECKED_CAST")
    override fun self(): T = this as T

    var canUndo: Boolean
        get() = isFlagA()
        set(value) = setFlagA(value)

    var canRedo: Boolean
        get() = isFlagB()
        set(value) = setFlagB(value)

    fun getManager(): ContentEmitter<T, KeyedStore<T>> = history

    /** Records [step], the state before a change, so undo can return to it. */
    fun pushStep(step: KeyedStore<T>) {
        getUndoRedoController().commitState(step)
    }

    open fun onStateChanged(canUndo: Boolean, canRedo: Boolean) {
        invalidate()
    }

    override fun refreshView() {
        onStateChanged(isFlagA(), isFlagB())
    }
}
