package unnamed

internal class ItemRecycler : UndoRedoHistory<DrawState>(), ToggleStateSource {

    /**
     * Both predicates recycle the item and return true for every item.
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

    suspend fun processItems(item: ItemHandler) {
        // Hands the undone entry to the handler's undo.
        undo { item.undo(it) }
    }

    suspend fun recycleItem(item: DrawState) {
        push(
            value = item,
            filterProvider = ::recycleSingleItem
        )
    }

    suspend fun applyToItem(item: ItemHandler) {
        redo { item.redo(it) }
    }
}
