package unnamed

class SkinToneViewModel : ContentEmitter<SkinToneTouchDrawProxy, FilterItemStateBase>() {
    private val storeHolder = lazy { BitmapCache.create("skintone") }

    /**
     * r() gets exactly one retry; if the second attempt throws, the exception propagates and
     * getStore().c() is skipped.
     */
    fun reload() {
        // Retry once if the first attempt fails
        try {
            r()
        } catch (e: Exception) {
            r()
        }
        getStore().c()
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
     * otherwise replaces them and calls i().
     */
    fun applySelection(snapshot: SkinToneStackSnapshot): Boolean {
        val selectionChanged = !sameItems(f(), snapshot.redoStackList) ||
            !sameItems(g(), snapshot.undoStackList)
        if (!selectionChanged) return false

        f().clear()
        f().addAll(snapshot.redoStackList)
        g().clear()
        g().addAll(snapshot.undoStackList)
        i()
        return true
    }

    /**
     * map builds new lists, so later clearing of the live stacks leaves the snapshot intact.
     */
    fun snapshot(): SkinToneStackSnapshot = SkinToneStackSnapshot(
        redoStack = f().map { it.copy() },
        undoStack = g().map { it.copy() }
    )
}
