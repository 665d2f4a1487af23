package unnamed

/**
 * The scene classification of the art effects (type 0): ArtEffectCategory's sections, each item a
 * GpuImageFilterLayer. NodeFactory2 (effects, type 1) and ViewTypeFactory (portrait, type 2) are
 * the other two.
 */
class NodeFactory : EffectPanelState() {

    /**
     * Exact class match, so subclasses of GpuImageFilterLayer are not treated as this type.
     */
    override fun belongsTo(item: CollectionSelectionState) = item.javaClass == GpuImageFilterLayer::class.java

    override fun createFilter(
        item: StableLayoutItem,
        indexInClassification: Int
    ): CollectionSelectionState {
        return GpuImageFilterLayer(item, item.measureFlag, indexInClassification)
    }

    /**
     * Built on first provider read; later reads reuse that instance.
     */
    val lazyHelper = lazy { ArtEffectCategory() }
    override val provider: SectionedList
        get() = lazyHelper.value

    override fun getFilterCount(): Int = 0
}
