/*
 * Extends ContentEmitter with a current key that follows the saved key of the last emitted or
 * updated content. The inherited undo and redo lists can be snapshotted into
 * UndoRedoParcelableData and restored from it.
 */
package unnamed

import androidx.arch.core.util.Function
import com.ralbenex.newphotofix.util.UndoRedoParcelableData
import com.ralbenex.newphotofix.util.stack.TransitionListParcelable

class UndoRedoStateHolder : ContentEmitter<ImageFixContent, PhotoFixTransition>() {

    private var currentKey: String? = null

    val getCurrentKey: String? get() = currentKey
    /**
     * toMutableList copies both lists, so later stack changes do not alter the snapshot.
     */
    fun toParcelable(): UndoRedoParcelableData {
        return UndoRedoParcelableData().also {
            it.undoStack = TransitionListParcelable(undoItems.toMutableList())
            it.redoStack = TransitionListParcelable(redoItems.toMutableList())
            it.currentKey = currentKey
        }
    }

    /**
     * Both lists are cleared first, so a restore replaces the stacks rather than appending to
     * them. A null stack leaves that side empty, and the key is overwritten even when it is null.
     */
    fun restoreStacks(
        data: UndoRedoParcelableData,
    ) {
        undoItems.clear()
        redoItems.clear()

        data.undoStack?.let { undoItems.addAll(it.transitionList) }
        data.redoStack?.let { redoItems.addAll(it.transitionList) }

        currentKey = data.currentKey

    }

    fun setCurrentKey(string: String?) {
        this.currentKey = string
    }

    /**
     * The key is set only after super.emit returns, so it stays unchanged if the emit throws.
     */
    override suspend fun emit(element: ImageFixContent) {
        super.emit(element)
        currentKey = element.getSavedKey()
    }

    override suspend fun update(element: ImageFixContent) {
        super.update(element)
        currentKey = element.getSavedKey()
    }

    /**
     * The key is cleared before filtering, because the filtered stacks may no longer contain the
     * content it referred to.
     */
    override suspend fun filter(predicate: Function<PhotoFixTransition, Boolean>) {
        currentKey = null
        super.filter(predicate)
    }
}
