/*
 * Holds a filter key, a group index, a filter index and a from-collection flag as a DrawState
 * whose draw returns the image unchanged and whose recycle has nothing to release.
 */
package unnamed

open class EffectOperate(
    private val filterKey: FilterKey,
    private val groupIndex: Int,
    private val filterIndex: Int,
    private val fromCollection: Boolean
) : DrawState {

    fun getFilterIndex(): Int {
        return this.filterIndex
    }

    fun getFilterKey(): FilterKey {
        return this.filterKey
    }

    fun isFromCollection(): Boolean {
        return this.fromCollection
    }

    fun getGroupIndex(): Int {
        return this.groupIndex
    }

    /**
     * Pass-through; the class is open, so subclasses may override draw.
     */
    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper {
        return image
    }

    override fun recycle() {}

    override fun toString(): String {
        return "EffectOperate(filterKey=${this.filterKey}, groupIndex=${this.groupIndex}, filterIndex=${this.filterIndex}, fromCollection=${this.fromCollection})"
    }
}
