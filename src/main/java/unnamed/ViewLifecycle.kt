package unnamed

/**
 * A photo-fix tool whose steps an [UndoRedoController] records: it gives itself ([self]), owns that
 * controller, makes the store a step is kept in and redraws when the history changes.
 */
interface ViewLifecycle<T : BaseImageFixController> {
    fun self(): T

    fun getUndoRedoController(): UndoRedoController<T>

    /** The store of one step; by default it keeps the tool's processing flag as of its creation. */
    fun getStore(name: String): KeyedStore<T> = StrokeEvent<T>(name, null, self().isProcessing())

    fun refreshView() {
        self().invalidate()
    }
}
