package unnamed

/**
 * The face-remodeling undo history: each step is a [KeyedTask] whose [KeyedTask.load] and
 * [KeyedTask.put] swap its recorded levels with the ones in the [FloatMapStore]. As a
 * [ToggleStateSource] it tells whether an undo or a redo is possible.
 */
class DrawController : UndoRedoHistory<KeyedTask>() {

    /** Drops every step. */
    fun reset() = clearAll()

    /** Records a new step; the steps that were undone are dropped. */
    fun bindKey(task: KeyedTask) = pushUndo(task)

    /** Takes the latest step back into [store]. */
    suspend fun undo(store: FloatMapStore) = undo { task -> task.also { it.load(store) } }

    /** Applies the latest undone step to [store] again. */
    suspend fun redo(store: FloatMapStore) = redo { task -> task.also { it.put(store) } }
}
