/*
 * Holds one parameter id and value, along with the filter key, group index, filter index and
 * collection flag kept by EffectOperate. copyWith builds a new instance that changes only the id
 * and value.
 */
package unnamed

/**
 * Records a single parameter change. draw returns the image unchanged, so this operation itself
 * never alters pixels.
 */
internal class ParameterOperate : EffectOperate {
    val paramId: Int
    val paramValue: Float

    constructor(
        id: Int,
        value: Float,
        filterKey: FilterKey,
        groupIndex: Int,
        filterIndex: Int,
        fromCollection: Boolean
    ) : super(filterKey, groupIndex, filterIndex, fromCollection) {
        this.paramId = id
        this.paramValue = value
    }

    fun copyWith(id: Int, value: Float): ParameterOperate {
        return ParameterOperate(
            id,
            value,
            getFilterKey(),
            getGroupIndex(),
            getFilterIndex(),
            isFromCollection()
        )
    }

    /**
     * Holds no resources, so there is nothing to release here.
     */
    override fun recycle() {
    }

    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper {
        return image
    }

    override fun toString(): String {
        return "ParameterOperate(id=$paramId, value=$paramValue, filterKey=${getFilterKey()}, groupIndex=${getGroupIndex()}, filterIndex=${getFilterIndex()}, fromCollection=${isFromCollection()})"
    }
}
