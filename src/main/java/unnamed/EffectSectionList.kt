package unnamed

import com.ralbenex.filter.R
import com.ralbenex.fu.entity.FilterEnum

/**
 * The portrait filter list (kind 2): one section per face-filter group of [FilterEnum], in its
 * order, each filter as a [FilterItem2].
 */
class EffectSectionList : SectionedList(FilterName.fromRes(R.string.art_effect_portrait), 2) {

    override fun createSections(): List<FilterEffectGroup> {
        var offset = 0
        val out = mutableListOf<FilterEffectGroup>()
        FilterEnum.getFilterGroups().forEachIndexed { groupIndex, group ->
            val title = FilterName.fromRes(group.name)
            val items = group.mapIndexed { itemIndex, filter ->
                FilterItem2(filter).apply { setLayout(groupIndex, title, itemIndex) }
            }
            val end = offset + items.size
            out.add(FilterEffectGroup(title, items, offset, end))
            offset = end
        }
        return out
    }
}
