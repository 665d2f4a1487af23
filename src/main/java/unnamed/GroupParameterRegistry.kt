/*
 * Finds a FilterParameterInfo by paramId. TextureUtils.groupTypeOf maps the id to a group type,
 * and that type's factory builds the group's parameters. The built parameters go into a map keyed
 * by paramId and cached per group type, so each factory runs at most once per registry. Group
 * types outside 0 to 4 give null.
 */
package unnamed

import androidx.collection.IntObjectMap
import androidx.collection.mutableIntObjectMapOf

class GroupParameterRegistry {

    private val cache =
        mutableIntObjectMapOf<GroupParameterInfoProvider>()

    data class GroupParameterInfoProvider(

        val groupType: Int,
        val infoMap: IntObjectMap<FilterParameterInfo>
    )

    private fun buildGroup(factory: ItemFactory): IntObjectMap<FilterParameterInfo> {
        val mmap = mutableIntObjectMapOf<FilterParameterInfo>()
        // If two infos share a paramId, the later one in the factory's list replaces the earlier.
        factory.create().forEach { info: FilterParameterInfo -> mmap[info.paramId] = info }
        return mmap
    }

    private fun getGroup(groupType: Int): IntObjectMap<FilterParameterInfo>? {
        var entry = cache[groupType]

        if (entry == null) {
            val factory:ItemFactory? = when (groupType) {
                0 -> GroupFactory0()
                1 -> DefaultPresetProvider()
                2 -> GroupFactory2()
                3 -> GroupFactory3()
                4 -> GroupFactory4()
                else -> null
            }

            // Unknown group types are not cached, so every lookup for them returns null again
            // without building anything.
            if (factory == null) {
                return null
            }

            val infoMap = buildGroup(factory)
            entry = GroupParameterInfoProvider(

                groupType = groupType,
                infoMap = infoMap
            )

            cache[groupType] = entry
        }

        return entry.infoMap
    }

    fun findInfo(paramId: Int): FilterParameterInfo? {
        val groupType =TextureUtils. groupTypeOf(paramId)

        val infoMap = getGroup(groupType) ?: return null

        // Still null when the group exists but has no entry for this id.
        return infoMap[paramId]
    }
}
