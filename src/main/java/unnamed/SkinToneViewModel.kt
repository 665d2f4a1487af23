package unnamed

class SkinToneViewModel : ContentEmitter<SkinToneTouchDrawProxy, FilterItemStateBase>() {
    private val storeHolder = lazy { BitmapCache.create("skintone") }

    /**
     * clearAll() gets exactly one retry; if the second attempt throws, the exception propagates and
     * getStore().clear() is skipped.
     */
    fun reload() {
        // Retry once if the first attempt fails
        try {
            clearAll()
        } catch (e: Exception) {
            clearAll()
        }
        getStore().clear()
    }

    fun sameItems(
        left: List<FilterItemStateBase>,
        right: List<FilterItemStateBase>
    ): Boolean {
        if (left.size != right.size) return false
        repeat(left.size) { index ->
            if (left[index] != right[index]) return false
        }
        return true
    }

    fun getStore(): BitmapCache = storeHolder.value

    /**
     * Returns false and leaves both stacks untouched when they already match the snapshot;
     * otherwise replaces them and calls updateFlags().
     */
    fun applySelection(snapshot: SkinToneStackSnapshot): Boolean {
        val selectionChanged = !sameItems(redoItems, snapshot.redoStack) ||
            !sameItems(undoItems, snapshot.undoStack)
        if (!selectionChanged) return false

        redoItems.clear()
        redoItems.addAll(snapshot.redoStack)
        undoItems.clear()
        undoItems.addAll(snapshot.undoStack)
        updateFlags()
        return true
    }

    /**
     * map builds new lists, so later clearing of the live stacks leaves the snapshot intact.
     */
    fun snapshot(): SkinToneStackSnapshot = SkinToneStackSnapshot(
        redoStack = redoItems.map { it.copy() },
        undoStack = undoItems.map { it.copy() }
    )
}
