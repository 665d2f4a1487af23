/*
 * Filter factory that claims only exact FilterItem instances and wraps each layout item into one.
 */
package unnamed

class NodeFactory2 : EffectPanelState() {

    /**
     * Exact class comparison, so subclasses of FilterItem are not claimed.
     */
    override fun belongsTo(item: CollectionSelectionState) = item.javaClass == FilterItem::class.java
    override fun createFilter(
        item: StableLayoutItem,
        indexInClassification: Int
    ): CollectionSelectionState {
        return FilterItem(item, item.measureFlag, indexInClassification)
    }

    /**
     * Built on first provider read; later reads reuse that instance.
     */
    val lazyHelper = lazy { ArtEffectGroup() }
    override val provider: SectionedList
        get() = lazyHelper.value

    override fun getFilterCount(): Int = 1
}
