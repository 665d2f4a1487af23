package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UndoController(
    private val host: UndoHost,
) : ItemStateHandler(), ImageFixActions, UndoActions {

    private var pendingUndo = false

    /**
     * This controller never locks, and reset has no state to clear.
     */
    override val isLocked: Boolean
        get() = false

    override fun reset() = Unit

    override fun setPendingUndo(value: Boolean) {
        pendingUndo = value
    }

    override fun isPendingUndo(): Boolean = pendingUndo

    override val controller
        get() = host.controller

    override fun hasUndo(): Boolean = undoManager.hasUndo()

    override fun hasRedo(): Boolean = undoManager.hasRedo()

    override fun canUndo(): Boolean = hasUndo()

    override fun canUndoOrRedo(): Boolean = hasUndo() || hasRedo()

    override fun snapshotCount(): Int = undoManager.count()

    override fun snapshotNames(): List<String> = undoManager.names().toList()

    /**
     * Flag A follows hasUndo, B hasRedo, D either one, and C canUndo, which equals hasUndo here.
     */
    override fun syncFlags() {
        val editor = host.controller
        editor.setFlagA(hasUndo())
        editor.setFlagB(hasRedo())
        editor.setFlagD(canUndoOrRedo())
        editor.setFlagC(canUndo())
    }

    override fun restoreState(skipCrossfade: Boolean) {
        val editor = host.controller
        // Every state change returns without effect while the editor is loading.
        if (editor.isLoading) return
        if (skipCrossfade) {
            Haptics.delay(100L)
        }
        // This drops all history, so all four flags go false without asking the manager.
        undoManager.clear()
        editor.setFlagA(false)
        editor.setFlagB(false)
        editor.setFlagC(false)
        editor.setFlagD(false)
    }

    override fun saveUndoSnapshot(): String {
        val editor = host.controller
        val name = "if-undo-${System.currentTimeMillis()}"
        BitmapCache.create(UNDO_DIR).put(name, editor.imageFixContent.mergedBitmap)
        undoManager.push(name)
        editor.setFlagC(canUndo())
        editor.setFlagD(canUndoOrRedo())
        editor.setFlagA(hasUndo())
        // Flag B is always cleared after a push, whatever hasRedo() would report.
        editor.setFlagB(false)
        return name
    }

    override suspend fun saveSnapshotAsync(): String {
        val editor = host.controller
        val name = "if-undo-${System.currentTimeMillis()}"
        BitmapCache.create(UNDO_DIR).put(name, editor.imageFixContent.mergedBitmap)
        // The bitmap is cached on the caller's dispatcher; only the stack push and the flag
        // updates switch to Main.
        withContext(Dispatchers.Main) {
            undoManager.push(name)
            editor.setFlagC(canUndo())
            editor.setFlagD(canUndoOrRedo())
            editor.setFlagA(hasUndo())
            editor.setFlagB(false)
        }
        return name
    }

    override fun applyState(skipCrossfade: Boolean) {
        val editor = host.controller
        if (editor.isLoading) return
        if (skipCrossfade) {
            Haptics.delay(100L)
        }
        // pendingUndo simply mirrors skipCrossfade.
        setPendingUndo(skipCrossfade)
        editor.invalidate()
    }

    override fun applyUndo() {
        val editor = host.controller
        if (editor.isLoading) return
        editor.activityScope.launch {
            val backName = undoManager.takeUndo()
            if (backName != null) {
                Haptics.delay(100L)
                val bitmap = BitmapCache.create(UNDO_DIR).get(backName)
                editor.imageFixContent.setContent(bitmap!!)
            }
            // Flags are resynced on Main even when the stack was empty, so they always match the
            // manager after each attempt.
            withContext(Dispatchers.Main) { syncFlags() }
            editor.awaitEmptySuspend()
        }
    }

    override fun applyRedo() {
        val editor = host.controller
        if (editor.isLoading) return
        editor.activityScope.launch {
            val forwardName = undoManager.takeRedo()
            if (forwardName != null) {
                Haptics.delay(100L)
                val bitmap = BitmapCache.create(UNDO_DIR).get(forwardName)
                if (bitmap != null) {
                    editor.imageFixContent.setContent(bitmap)
                } else {
                    ErrorReporter.report(NullPointerException("undo bitmap is null"))
                }
            }
            withContext(Dispatchers.Main) { syncFlags() }
            editor.runEmptySuspend()
        }
    }

    override fun onCleared() {
        super<ImageFixActions>.onCleared()
    }

    override val isEditorReady: Boolean
        get() = host.controller.hasSavedState()

    // Supplies the base snapshot name, caching the current bitmap when none is set.
    private val undoManager: UndoManager by lazy {
        // snapshotName always returns "" here, so every request caches the current merged bitmap
        // under a new timestamped name rather than reusing one.
        UndoManager(onSnapshotRequested = {
            var restoreName = snapshotName
            if (restoreName.isEmpty()) {
                restoreName = "if-undo-${System.currentTimeMillis()}"
                BitmapCache.create(UNDO_DIR).put(restoreName, host.controller.imageFixContent.mergedBitmap)
            }
            restoreName
        })
    }

    override val snapshotName: String
        get() = ""

    companion object {
        private const val UNDO_DIR = "tem"
    }
}
