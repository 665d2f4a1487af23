/*
 * Keeps an undo/redo history of DrawState and holds busyState true while any undo or redo runs,
 * including those started by emitRecycled and storeRecycled. Those two build each step from a
 * SourceChangeListener: fetch a new state, report it with the state handed in, and return the new
 * one. recycleAll and recycleItem pass helpers that recycle each state they get and return true.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

open class RecycleProcessor : UndoRedoHistory<DrawState>(), ToggleStateSource {
    /** True while an undo or redo step is running. */
    val busyState = MutableLiveData(false)

    override suspend fun undo(operation: suspend (DrawState) -> DrawState) = runBusy { super.undo(operation) }

    override suspend fun redo(operation: suspend (DrawState) -> DrawState) = runBusy { super.redo(operation) }

    /**
     * Inline, so the suspending super calls in the lambda run in the caller's coroutine. The
     * finally block clears the flag even if the step throws or is cancelled.
     */
    private inline fun runBusy(step: () -> Unit) {
        busyState.value = true
        try {
            step()
        } finally {
            busyState.value = false
        }
    }

    suspend fun recycleAll() {
        this.filter(::recycleAndConfirm)
    }

    open suspend fun emitRecycled(source: SourceChangeListener) {
        // The state undo hands in goes to onStateTransition together with the freshly fetched
        // state, which becomes the step's result.
        undo { drawState ->
            val next = source.fetchState()
            source.onStateTransition(next, drawState)
            next
        }
    }

    suspend fun recycleItem(item: DrawState) {
        this.push(item, ::recycleAndAccept)
    }

    open suspend fun storeRecycled(source: SourceChangeListener) {
        redo { drawState ->
            val next = source.fetchState()
            source.onStateBlend(next, drawState)
            next
        }
    }

    companion object {
        private fun recycleAndAccept(drawState: DrawState): Boolean {
            drawState.recycle()
            return true
        }

        private fun recycleAndConfirm(drawState: DrawState): Boolean {
            drawState.recycle()
            return true
        }
    }
}
