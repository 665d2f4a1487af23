/*
 * Wraps a Filter as a FilterLayer over FaceBeautyFilter2, with an id packed from 2 and item.extra.
 * Every item except "origin" gets one intensity parameter clamped to 0..1. The updater pushes the
 * item's name and the first float value into the filter.
 */
package unnamed

import com.ralbenex.fu.R

class FilterItem2(
    val item: Filter,
    isContractItem: Boolean = false,
) :
    FilterLayer<FaceBeautyFilter2>(
        id = FilterKey(IdPacker.pack(2, item.extra)),
        label = FilterName.fromRes(item.nameId),
        dynamic = item.groupName == R.string.gexing,
        stabilityParams = if (item.name != "origin") listOf(ClampedFloatState(0f, 0f..1f, 0.75f, true)) else emptyList(),
        filterFactory = { filter -> filter as? FaceBeautyFilter2 ?: FaceBeautyFilter2() },
        filterUpdater = { filter, layer ->
            filter.setFilterName(item.name)
            filter.setFilterIntensityValue(layer.firstFloatOr(0f))
        },
    ) {
    private val origin = item.name == "origin"
    // Non-contract layers that share an iconId expose equal self values, while each contract layer
    // is distinct.
    private val identity: Any = if (isContractItem) this else item.iconId
    override fun isUnset(): Boolean = origin
    override val self: Any get() = identity
}
