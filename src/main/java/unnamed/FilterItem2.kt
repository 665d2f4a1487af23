package unnamed

import com.ralbenex.fu.R

class FilterItem2(
    val item: Filter,
    isContractItem: Boolean = false,
) :
    FilterLayer<FaceBeautyFilter2>(
        id = IdPacker.pack(2, item.extra),
        text = TextSource.of(item.nameId),
        isGexing = item.groupName == R.string.gexing,
        state = if (item.name != "origin") listOf(ClampedFloatState(0f, 0f..1f, 0.75f, true)) else emptyList(),
        createFilter = { _, filter -> filter as? FaceBeautyFilter2 ?: FaceBeautyFilter2() },
        bind = { filter, layer ->
            filter.applyName(item.name)
            filter.applyState(layer.state)
        },
        null,
    ) {
    // The "origin" filter has no state list and reports itself as unset.
    private val origin = item.name == "origin"
    // Contract items use this layer as their identity. Other items use item.iconId.
    private val self: Any = if (isContractItem) this else item.iconId
    override fun isUnset(): Boolean = origin
    override fun getSelf(): Any = self
}
