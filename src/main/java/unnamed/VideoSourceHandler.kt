package unnamed

/**
 * Undo and redo of an editor whose every edit produces a new source (a new file): the sources
 * it replaced go into an [UndoRedoHistory], and stepping back or forth swaps the shown source
 * with the one from the history.
 */
interface VideoSourceHandler<T> {
    fun getSourceListener(): VideoSourceLoader<T>

    /** Removes the file behind [source] once no step of the history can bring it back. */
    fun deleteSourceFile(source: T?)

    /** An edit replaced [previous]: it can be brought back by undo, and the redo steps are gone. */
    suspend fun onSourceUpdated(history: UndoRedoHistory<T>, previous: T?) {
        previous ?: return
        history.push(previous) {
            deleteSourceFile(it)
            true
        }
    }

    /** Undo: shows the source before the current one; the current one becomes the next redo. */
    suspend fun onStateRestored(history: UndoRedoHistory<T>) {
        history.undo { swapIn(it) }
    }

    /** Redo: shows the source undone last; the current one goes back onto the undo steps. */
    suspend fun onStateLoaded(history: UndoRedoHistory<T>) {
        history.redo { swapIn(it) }
    }

    private suspend fun swapIn(source: T): T {
        val loader = getSourceListener()
        val current = loader.loadSource(source)
        loader.prepareSource(source)
        return current ?: source
    }
}
