package unnamed

class NodeFactory2 : NodeFactory() {

    /**
     * Exact class match, so subclasses of FilterItem are not treated as this type.
     */
    override fun isFihType(filter: CollectionSelectionState) = filter.javaClass == FilterItem::class.java
    override fun createFihNode(
        node: StableLayoutItem,
        type: Int
    ): CollectionSelectionState {
        return FilterItem(node, node.getMeasureFlag(), type)
    }

    /**
     * Built on first getHelperState call; later calls reuse that instance.
     */
    val lazyHelper = lazy { ArtEffectGroup() }
    override fun getHelperState(): EffectProvider {
        return lazyHelper.value
    }

    override val version: Int = 1
}
