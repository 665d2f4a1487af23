/*
 * Adapts an undo/redo history of DrawState entries: recycling goes through the history's filter
 * and push, and undo or redo hands the affected entry to an ItemHandler's swap.
 */
package unnamed

internal class ItemRecycler : UndoRedoHistory<DrawState>(), ToggleStateSource {

    /**
     * Recycles each item the filter visits and always returns true.
     */
    private fun recycleAllItem(item: DrawState): Boolean {
        item.recycle()
        return true
    }

    private fun recycleSingleItem(item: DrawState): Boolean {
        item.recycle()
        return true
    }

    suspend fun recycleAllItems() {
        filter(::recycleAllItem)
    }

    /**
     * The handler receives the entry the history yields for this step.
     */
    suspend fun processItems(item: ItemHandler) {
        // Hands the undone entry to the handler's swap.
        undo { item.swap(it) }
    }

    suspend fun recycleItem(item: DrawState) {
        push(
            item = item,
            fn = ::recycleSingleItem
        )
    }

    /**
     * Mirrors processItems, but for the redone entry.
     */
    suspend fun applyToItem(item: ItemHandler) {
        redo { item.swap(it) }
    }
}
