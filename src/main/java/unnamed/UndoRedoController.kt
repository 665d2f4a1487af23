package unnamed

import androidx.compose.runtime.internal.StabilityInferred
import com.ralbenex.codeutils.RuntimeConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
open class UndoRedoController<T : BaseImageFixController>(
    val repository: ViewLifecycle<T>,
) : ImageFixActions {

    private val history = ContentEmitter<T, KeyedStore<T>>()
    private var active = false

    init {
        // The history observers are registered on the main thread, even when the controller is
        // built on another thread.
        RuntimeConfig.runOnMainThread { observeHistory(history, this) }
    }

    fun getHistory(): ContentEmitter<T, KeyedStore<T>> = history
    override fun getCurrentItem(): T = repository.self()
    override fun getCurrentKey(): String = getCurrentItem().getImageFixContent().getSavedKey()
    override fun canUndo(): Boolean = getCurrentItem().isFlagA()
    override fun canRedo(): Boolean = getCurrentItem().isFlagB()
    override fun hasAnyChange(): Boolean = getCurrentItem().isFlagC()
    override fun isEdited(): Boolean = getCurrentItem().isFlagD()
    override fun isSelected(): Boolean = getCurrentItem().hasSavedState()
    override fun isActive(): Boolean = active
    override fun setActive(value: Boolean) { active = value }
    override fun getHistorySize(): Int = history.undoItems.size
    /**
     * Null keys become empty strings, so the list length always equals getHistorySize().
     */
    override fun getAllKeys(): List<String> = history.undoItems.map { it.key.orEmpty() }
    override fun hasPendingOps(): Boolean = false

    /**
     * Each call pushes the loaded store onto the undo history, so history size grows by one per
     * call.
     */
    override fun currentKey(): String {
        val db = loadState()
        commitState(db)
        return db.key.orEmpty()
    }

    override fun performUndo() {
        val item = getCurrentItem()
        // While the item is loading, undo is ignored and the history is not touched.
        if (item.isLoading()) return
        item.activityScope.launch { history.emit(item); item.runEmptySuspend() }
    }

    override fun performRedo() {
        val item = getCurrentItem()
        if (item.isLoading()) return
        item.activityScope.launch { history.update(item); item.awaitEmptySuspend() }
    }

    override fun resetHistory(withDelay: Boolean) {
        val item = getCurrentItem()
        if (item.isLoading()) return
        if (withDelay) Haptics.delay(100L)
        // Clearing history and then resetting all four flags makes canUndo, canRedo, hasAnyChange
        // and isEdited all false.
        history.clearAll()
        item.setFlagA(false); item.setFlagB(false); item.setFlagC(false); item.setFlagD(false)
    }

    override fun refreshState(enabled: Boolean) {
        val item = getCurrentItem()
        if (item.isLoading()) return
        if (enabled) Haptics.delay(100L)
        setActive(enabled); item.invalidate()
    }

    override fun onStop() {}

    override fun onDestroy() {}

    /**
     * Same as currentKey() but runs on the IO dispatcher and returns a null key instead of "".
     */
    override suspend fun fetchCurrentKey(): String? =
        withContext(Dispatchers.IO) {
            loadState().also { commitState(it) }.key
        }

    open fun loadState(): KeyedStore<T> = repository.getStore(getCurrentKey())

    fun commitState(db: KeyedStore<T>) {
        history.pushUndo(db)
    }

    private fun onUndoChange(enabled: Boolean) {
        val item = getCurrentItem()
        // Flag D stays true while either undo or redo is available.
        item.setFlagA(enabled); item.setFlagC(enabled); item.setFlagD(enabled || item.isFlagB())
        repository.refreshView()
    }

    private fun onRedoChange(enabled: Boolean) {
        val item = getCurrentItem()
        item.setFlagB(enabled); item.setFlagD(enabled || item.isFlagA())
        repository.refreshView()
    }

    companion object {
        // Keeps the item's undo/redo flags in sync with the history state.
        private fun <T : BaseImageFixController> observeHistory(emitter: ContentEmitter<T, KeyedStore<T>>, controller: UndoRedoController<T>) {
            // Visible state drives the redo flags and enabled state drives the undo flags.
            emitter.getVisibleState().observeForever(controller::onRedoChange)
            emitter.getEnabledState().observeForever(controller::onUndoChange)
        }
    }
}
