package unnamed

class ViewTypeFactory : EffectPanelState() {
    private companion object {
        private fun createSectionedList(): EffectSectionList {
            return EffectSectionList()
        }
    }

    private val viewType = 2
    /**
     * Created on the first getProvider call; later calls return the same instance.
     */
    private val lazyHolder = lazy(::createSectionedList)
    override fun isViewType(item: CollectionSelectionState): Boolean {
        // Exact class comparison, so subclasses of DefaultSheetDialog do not match.
        return item::class == DefaultSheetDialog::class
    }

    override fun createViewHolder(viewGroup: StableLayoutItem, i: Int): CollectionSelectionState {
        return DefaultSheetDialog(viewGroup, i)
    }

    override fun getProvider(): SectionedList {
        return lazyHolder.value
    }

    override fun getFilterCount(): Int {
        return viewType
    }
}
