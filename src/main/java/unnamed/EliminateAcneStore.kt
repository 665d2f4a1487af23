package unnamed

import android.graphics.Bitmap
import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EliminateAcneStore {
    private val stateFlow: ImageCacheModel<BaseItem> = ImageCacheModel()

    fun mutableStateFlow(): ToggleStateSource = stateFlow

    fun getStateFlowModel(): ImageCacheModel<*> = stateFlow

    suspend fun runEliminateAcne(processor: EliminateAcneProcessor): BaseItem = withContext(Dispatchers.IO) {
        AcneStep(true, stateFlow.storeBitmap(processor.getManualOverlay(), processor.getManualOverlayKey()))
    }

    suspend fun peekEliminateAcne(processor: EliminateAcneProcessor): BaseItem? {
        val current = stateFlow.peekLastReady()
        // While the current item is an AcneRemovalEffect, no erase step is built and null is
        // returned.
        if (current is AcneRemovalEffect) return null
        return withContext(Dispatchers.IO) {
            AcneEraseStep(stateFlow.storeBitmap(processor.getManualOverlay(), processor.getManualOverlayKey()))
        }
    }

    suspend fun runEliminateAcneUndo(processor: EliminateAcneProcessor): BaseItem = withContext(Dispatchers.IO) {
        // Same snapshot as runEliminateAcne, but flagged false so the step is marked as an undo.
        AcneStep(false, stateFlow.storeBitmap(processor.getManualOverlay(), processor.getManualOverlayKey()))
    }

    fun loadBitmap(key: String?): Bitmap? = stateFlow.loadBitmap(key)

    fun isEnabled(): Boolean = stateFlow.canUndo.get()

    fun setAutoIntensity(progress: Float) {
        // Pushing an AcneRemovalEffect makes peekEliminateAcne return null until another item is
        // pushed.
        stateFlow.recordAction(AcneRemovalEffect(progress))
    }

    suspend fun setState(processor: EliminateAcneProcessor, transition: BaseItem?) {
        // A null transition builds a fresh forward step before it is pushed.
        val finalTransition = transition ?: runEliminateAcne(processor)
        val expectedFirst = Logger3.config.count
        val expectedSecond = Logger3.config.offset
        if (Logger3.config.isEnabled) {
            val (previousFirst, previousSecond) = synchronized(Logger3.config) {
                Logger3.config.count to Logger3.config.offset
            }
            // Apply the captured logger settings while writing, then restore them unless changed meanwhile.
            Logger3.config.count = expectedFirst
            Logger3.config.offset = expectedSecond
            try {
                Logger3.e("test_", "push eliminate acne transition: $finalTransition")
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.count == expectedFirst && Logger3.config.offset == expectedSecond) {
                        Logger3.config.count = previousFirst
                        Logger3.config.offset = previousSecond
                    }
                }
            }
        }
        stateFlow.recordAction(finalTransition)
    }

    fun restoreSnapshot(state: BaseItem) {
        stateFlow.recordAction(state)
    }

    suspend fun undo(processor: EliminateAcneProcessor) {
        withContext(Dispatchers.IO) {
            val history = stateFlow
            // An empty undo stack leaves the history untouched.
            if (history.undoStack.isEmpty()) return@withContext null
            try {
                // The item leaves the undo stack before load(processor) runs, so an undo started meanwhile takes
                // the next one, and goes to the redo stack only after load succeeds. If load(processor) throws,
                // the item goes back on the undo stack and the exception is swallowed.
                val item = history.undoStack.removeLast()
                try {
                    item.load(processor)
                } catch (e: Exception) {
                    history.undoStack.add(item)
                    throw e
                }
                history.redoStack.add(item)
                history.refreshState()
                item
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun redo(processor: EliminateAcneProcessor) {
        withContext(Dispatchers.IO) {
            val history = stateFlow
            if (history.redoStack.isEmpty()) return@withContext null
            try {
                // Mirror of undo: the item leaves the redo stack before put(processor) runs and goes back to the
                // undo stack only after put succeeds; if put(processor) throws, it returns to the redo stack.
                val item = history.redoStack.removeLast()
                try {
                    item.put(processor)
                } catch (e: Exception) {
                    history.redoStack.add(item)
                    throw e
                }
                history.undoStack.add(item)
                history.refreshState()
                item
            } catch (e: Exception) {
                null
            }
        }
    }
}
