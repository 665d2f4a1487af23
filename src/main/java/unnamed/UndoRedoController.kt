/*
 * Exposes undo/redo style queries and actions for a repository's current item, backed by a history
 * emitter of keyed stores. The state lives in flags on the current item. Observers registered at
 * construction copy the emitter's enabled and visible states into those flags and refresh the
 * repository's view. Queries read the flags back. Actions return at once if the item is loading
 * and otherwise launch on the item's activity scope.
 */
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

    /**
     * Entries pushed by commitState are what getHistorySize and getAllKeys report.
     */
    private val history = ContentEmitter<T, KeyedStore<T>>()
    private var active = false

    init {
        RuntimeConfig.runOnMainThread { observeHistory(history, this) }
    }

    fun getHistory(): ContentEmitter<T, KeyedStore<T>> = history
    fun getCurrentItem(): T = repository.self()
    fun getCurrentKey(): String = getCurrentItem().getImageFixContent().getSavedKey()
    override fun canUndo(): Boolean = getCurrentItem().isFlagA()
    override fun canRedo2(): Boolean = getCurrentItem().isFlagB()
    fun hasAnyChange(): Boolean = getCurrentItem().isFlagC()
    fun isEdited(): Boolean = getCurrentItem().isFlagD()
    fun isSelected(): Boolean = getCurrentItem().hasSavedState()
    fun isActive(): Boolean = active
    fun setActive(value: Boolean) { active = value }
    fun getHistorySize(): Int = history.undoItems.size
    /**
     * A null key becomes an empty string, so the list keeps one entry per history item.
     */
    fun getAllKeys(): List<String> = history.undoItems.map { it.key.orEmpty() }
    fun hasPendingOps(): Boolean = false

    /**
     * Loads the store for the current saved key, records it in history and returns its key, or an
     * empty string if it has none. This runs on the calling thread.
     */
    fun currentKey(): String {
        val db = loadState()
        commitState(db)
        return db.key.orEmpty()
    }

    fun performUndo() {
        val item = getCurrentItem()
        // The launched work runs asynchronously, so the history has not changed yet when this
        // returns.
        if (item.isLoading()) return
        item.activityScope.launch { history.update(item); item.awaitEmptySuspend() }
    }

    fun performRedo() {
        val item = getCurrentItem()
        if (item.isLoading()) return
        item.activityScope.launch { history.emit(item); item.runEmptySuspend() }
    }

    fun resetHistory(withDelay: Boolean) {
        val item = getCurrentItem()
        if (item.isLoading()) return
        if (withDelay) Haptics.delay(100L)
        // Clearing history and then resetting all four flags makes canUndo, canRedo2, hasAnyChange
        // and isEdited all false.
        history.clearAll()
        item.setFlagA(false); item.setFlagB(false); item.setFlagC(false); item.setFlagD(false)
    }

    fun refreshState(enabled: Boolean) {
        val item = getCurrentItem()
        if (item.isLoading()) return
        if (enabled) Haptics.delay(100L)
        setActive(enabled); item.invalidate()
    }

    fun onStop() {}

    fun onDestroy() {}

    // The top bar's buttons: undo, redo, reset and compare act on this history, help opens the
    // tool's tutorial; the tool's tools always show, with their reset and without a help button.
    override fun onPause() = performUndo()

    override fun onStart() = performRedo()

    override fun onFinish(vibrate: Boolean) = resetHistory(vibrate)

    override fun onExit(vibrate: Boolean) = refreshState(vibrate)

    override fun onDestroyed() = getCurrentItem().showTutorial()

    override fun hasClipContent(): Boolean = hasAnyChange()

    override fun hasNoUndo(): Boolean = isEdited()

    /**
     * These properties and canRedo are constants, independent of history and flags.
     */
    override val isUndoEnabled: Boolean get() = true

    override val isLocked: Boolean get() = false

    override val isPreviewing: Boolean get() = false

    override fun canRedo(): Boolean = false

    suspend fun fetchCurrentKey(): String? =
        withContext(Dispatchers.IO) {
            loadState().also { commitState(it) }.key
        }

    /**
     * Open for subclasses; currentKey and fetchCurrentKey both obtain their store here.
     */
    open fun loadState(): KeyedStore<T> = repository.getStore(getCurrentKey())

    fun commitState(db: KeyedStore<T>) {
        history.pushUndo(db)
    }

    private fun onUndoChange(enabled: Boolean) {
        val item = getCurrentItem()
        // Flag D is true when either direction is available. For example, onUndoChange(false) with
        // flag B true leaves A and C false but D true.
        item.setFlagA(enabled); item.setFlagC(enabled); item.setFlagD(enabled || item.isFlagB())
        repository.refreshView()
    }

    private fun onRedoChange(enabled: Boolean) {
        val item = getCurrentItem()
        // Redo changes set only B and D, so flag C follows the enabled state alone.
        item.setFlagB(enabled); item.setFlagD(enabled || item.isFlagA())
        repository.refreshView()
    }

    companion object {
        // Keeps the item's undo/redo flags in sync with the history state.
        private fun <T : BaseImageFixController> observeHistory(emitter: ContentEmitter<T, KeyedStore<T>>, controller: UndoRedoController<T>) {
            emitter.getVisibleState().observeForever(controller::onRedoChange)
            emitter.getEnabledState().observeForever(controller::onUndoChange)
        }
    }
}
