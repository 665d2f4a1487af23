/*
 * Runs undo and redo for a BaseImageFixController. Each snapshot is the host's displayed bitmap,
 * stored in a BitmapCache directory under a timestamped name, while UndoManager keeps the order of
 * those names. After each change it pushes four flags to the host: A from hasUndo, B from hasRedo,
 * C from canUndo and D from canUndoOrRedo. Undo and redo run in the host's activityScope, load the
 * named bitmap into the host content, and then sync the flags on the main dispatcher. Lifecycle
 * and top-bar callbacks at the end are routed to these operations.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UndoController(
    private val host: BaseImageFixController,
) : ItemStateHandler(), ImageFixActions {

    private var pendingUndo = false

    override val isLocked: Boolean
        get() = false

    fun reset() = Unit

    fun setPendingUndo(value: Boolean) {
        pendingUndo = value
    }

    fun isPendingUndo(): Boolean = pendingUndo

    val controller
        get() = host

    fun hasUndo(): Boolean = undoManager.hasUndo()

    fun hasRedo(): Boolean = undoManager.hasRedo()

    override fun canUndo(): Boolean = hasUndo()

    override fun canUndoOrRedo(): Boolean = hasUndo() || hasRedo()

    fun snapshotCount(): Int = undoManager.count()

    fun snapshotNames(): List<String> = undoManager.names().toList()

    override fun syncFlags() {
        val editor = host
        editor.setFlagA(hasUndo())
        editor.setFlagB(hasRedo())
        editor.setFlagD(canUndoOrRedo())
        editor.setFlagC(canUndo())
    }

    /**
     * Does nothing while the host is loading; otherwise it clears the whole history and turns all
     * four flags off.
     */
    override fun restoreState(skipCrossfade: Boolean) {
        val editor = host
        if (editor.isLoading()) return
        if (skipCrossfade) {
            Haptics.delay(100L)
        }
        undoManager.clear()
        editor.setFlagA(false)
        editor.setFlagB(false)
        editor.setFlagC(false)
        editor.setFlagD(false)
    }

    /**
     * Writes the bitmap to the cache before pushing its name, so any name in the manager already
     * has cached content.
     */
    fun saveUndoSnapshot(): String {
        val editor = host
        val name = "if-undo-${System.currentTimeMillis()}"
        BitmapCache.create(UNDO_DIR).put(name, editor.getImageFixContent().displayContent)
        undoManager.push(name)
        editor.setFlagC(canUndo())
        editor.setFlagD(canUndoOrRedo())
        editor.setFlagA(hasUndo())
        // The redo flag is set to false directly rather than read from hasRedo.
        editor.setFlagB(false)
        return name
    }

    /**
     * Same steps as saveUndoSnapshot, but the cache write stays on the caller's context and only
     * the manager push and flag updates run on Main.
     */
    suspend fun saveSnapshotAsync(): String {
        val editor = host
        val name = "if-undo-${System.currentTimeMillis()}"
        BitmapCache.create(UNDO_DIR).put(name, editor.getImageFixContent().displayContent)
        withContext(Dispatchers.Main) {
            undoManager.push(name)
            editor.setFlagC(canUndo())
            editor.setFlagD(canUndoOrRedo())
            editor.setFlagA(hasUndo())
            editor.setFlagB(false)
        }
        return name
    }

    fun applyState(skipCrossfade: Boolean) {
        val editor = host
        if (editor.isLoading()) return
        if (skipCrossfade) {
            Haptics.delay(100L)
        }
        // Stores skipCrossfade as the pending-undo mark before asking the host to invalidate.
        setPendingUndo(skipCrossfade)
        editor.invalidate()
    }

    fun applyUndo() {
        val editor = host
        if (editor.isLoading()) return
        editor.activityScope.launch {
            // A null name means there is nothing to undo; the flags are still re-synced below.
            val backName = undoManager.takeUndo()
            if (backName != null) {
                Haptics.delay(100L)
                val bitmap = BitmapCache.create(UNDO_DIR).get(backName)
                if (bitmap != null) {
                    editor.getImageFixContent().setContent(bitmap)
                } else {
                    // A missing cached bitmap is reported instead of thrown, and the displayed
                    // content is left unchanged.
                    ErrorReporter.report(NullPointerException("undo bitmap is null"))
                }
            }
            // Flags are set on Main whatever dispatcher the launched coroutine runs on.
            withContext(Dispatchers.Main) { syncFlags() }
            editor.awaitEmptySuspend()
        }
    }

    fun applyRedo() {
        val editor = host
        if (editor.isLoading()) return
        editor.activityScope.launch {
            val forwardName = undoManager.takeRedo()
            if (forwardName != null) {
                Haptics.delay(100L)
                val bitmap = BitmapCache.create(UNDO_DIR).get(forwardName)
                if (bitmap != null) {
                    editor.getImageFixContent().setContent(bitmap)
                } else {
                    ErrorReporter.report(NullPointerException("undo bitmap is null"))
                }
            }
            withContext(Dispatchers.Main) { syncFlags() }
            editor.runEmptySuspend()
        }
    }

    fun onCleared() {}

    val isEditorReady: Boolean
        get() = host.hasSavedState()

    // Supplies the base snapshot name, caching the current bitmap when none is set.
    private val undoManager: UndoManager by lazy {
        // Created on first use; the callback gives UndoManager a base snapshot name when it asks
        // for one.
        UndoManager(onSnapshotRequested = {
            var restoreName = snapshotName
            if (restoreName.isEmpty()) {
                restoreName = "if-undo-${System.currentTimeMillis()}"
                BitmapCache.create(UNDO_DIR).put(restoreName, host.getImageFixContent().displayContent)
            }
            restoreName
        })
    }

    /**
     * Always empty, so every snapshot request caches the current display content under a new
     * timestamped name.
     */
    val snapshotName: String
        get() = ""

    // The top bar's buttons: undo, redo, reset and compare act on the snapshot history, help
    // opens the tool's tutorial; the tool's tools always show, with their reset and without a
    // help button.
    override fun onPause() = applyUndo()

    /**
     * Redo for the top bar; undo, reset and compare map onto onPause, onFinish and onExit above
     * and below.
     */
    override fun onStart() = applyRedo()

    override fun onFinish(vibrate: Boolean) = restoreState(vibrate)

    override fun onExit(vibrate: Boolean) = applyState(vibrate)

    override fun onDestroyed() = host.showTutorial()

    override fun canRedo2(): Boolean = hasRedo()

    override fun hasClipContent(): Boolean = canUndoOrRedo()

    override fun hasNoUndo(): Boolean = canUndoOrRedo()

    override val isUndoEnabled: Boolean get() = true

    override val isPreviewing: Boolean get() = false

    override fun canRedo(): Boolean = false

    companion object {
        /**
         * One directory name shared by every snapshot write and read in this class, including the
         * lazy callback.
         */
        private const val UNDO_DIR = "tem"
    }
}
