package unnamed

import android.graphics.Bitmap
import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EliminateAcneStore {
    private val stateFlow: ImageCacheModel<BaseItem> = ImageCacheModel()

    fun getStateFlow(): ToggleStateSource = stateFlow

    fun getMutableStateFlow(): ImageCacheModel<*> = stateFlow

    suspend fun runEliminateAcne(processor: EliminateAcneProcessor): BaseItem = withContext(Dispatchers.IO) {
        AcneStep(true, stateFlow.D(processor.Q(), processor.R()))
    }

    suspend fun peekEliminateAcne(processor: EliminateAcneProcessor): BaseItem? {
        val current = stateFlow.F()
        // While the current item is an AcneRemovalEffect, no erase step is built and null is
        // returned.
        if (current is AcneRemovalEffect) return null
        return withContext(Dispatchers.IO) {
            AcneEraseStep(stateFlow.D(processor.Q(), processor.R()))
        }
    }

    suspend fun runEliminateAcneUndo(processor: EliminateAcneProcessor): BaseItem = withContext(Dispatchers.IO) {
        // Same snapshot as runEliminateAcne, but flagged false so the step is marked as an undo.
        AcneStep(false, stateFlow.D(processor.Q(), processor.R()))
    }

    fun loadBitmap(key: String?): Bitmap? = stateFlow.A(key)

    fun isEnabled(): Boolean = stateFlow.g().get()

    fun setProgress(progress: Float) {
        // Pushing an AcneRemovalEffect makes peekEliminateAcne return null until another item is
        // pushed.
        stateFlow.k(AcneRemovalEffect(progress))
    }

    suspend fun pushTransition(processor: EliminateAcneProcessor, transition: BaseItem?) {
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
        stateFlow.k(finalTransition)
    }

    fun setState(state: BaseItem) {
        stateFlow.k(state)
    }

    suspend fun undo(processor: EliminateAcneProcessor) {
        withContext(Dispatchers.IO) {
            val history = stateFlow
            // An empty e() list leaves the history untouched.
            if (history.e().isEmpty()) return@withContext null
            try {
                // The item moves to h() before a(processor) runs. If a(processor) throws, the
                // exception is swallowed, the item stays in h() and i() is not called.
                val item = history.e().removeLast()
                history.h().add(item)
                item.a(processor)
                history.i()
                item
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun redo(processor: EliminateAcneProcessor) {
        withContext(Dispatchers.IO) {
            val history = stateFlow
            if (history.h().isEmpty()) return@withContext null
            try {
                // Mirror of undo: the item moves back to e() before c(processor) runs, with the
                // same handling of a thrown exception.
                val item = history.h().removeLast()
                history.e().add(item)
                item.c(processor)
                history.i()
                item
            } catch (e: Exception) {
                null
            }
        }
    }
}
