/*
 * Effect panel state whose filters are DefaultSheetDialog instances built from layout items. It
 * reports a filter count of 2, and every read of provider returns one lazily built sectioned list.
 */
package unnamed

class ViewTypeFactory : EffectPanelState() {
    private companion object {
        private fun createSectionedList(): EffectSectionList {
            return EffectSectionList()
        }
    }

    private val viewType = 2
    /**
     * Created on the first provider read; later calls return the same instance.
     */
    private val lazyHolder = lazy(::createSectionedList)
    override fun belongsTo(item: CollectionSelectionState): Boolean {
        // Compares exact runtime classes, so subclasses of DefaultSheetDialog are not claimed.
        return item::class == DefaultSheetDialog::class
    }

    override fun createFilter(item: StableLayoutItem, indexInClassification: Int): CollectionSelectionState {
        return DefaultSheetDialog(item, indexInClassification)
    }

    override val provider: SectionedList
        get() = lazyHolder.value

    override fun getFilterCount(): Int {
        return viewType
    }
}
