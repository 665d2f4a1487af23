/*
 * Saves and restores collected items for one section of a sectioned list. When an item is added,
 * its group and filter positions are stored as string parameters on a CollectionBean, tagged with
 * a collection type derived from the list's group id. Observing the stored beans yields a flow in
 * which each bean is resolved back to the nearest live item using those positions and its key.
 * Beans that no longer resolve are deleted while the flow is collected.
 */
package unnamed

import android.content.Context
import com.ralbenex.database.bean.collection.CollectionBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn

class CollectionCache(context: Context, private val cache: SectionedList) :
    BaseCollectionController(context) {

    override val isEnabled: Boolean get() = enabled

    override val state: Int get() = collectionType

    fun getCollectionType(): Int {
        return collectionType
    }

    // Maps the cache's group id to the collection type stored with each bean
    fun toCollectionType(groupId: Int): Int {
        // Group id 1, for example, gives type 5. Any id outside 0..2 throws, and because
        // collectionType is computed during construction, building the class with such a list
        // fails.
        return when (groupId) {
            0 -> 4
            1 -> 5
            2 -> 6
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private val collectionType = toCollectionType(cache.groupId)

    private val groupKey = "groupIndexKey"
    private val filterKey = "filterIndexKey"

    private val enabled = AppFeatures.isDomestic()

    fun getFilterIndex(m: StableLayoutItem): Int {
        // A count other than -1 is used as the filter index directly. Otherwise the item is looked
        // up in its section's artEffectList, giving -1 if the section index is out of range or the
        // item is absent.
        if (m.count != -1) {
            return m.count
        }
        return cache.getSections().getOrNull(m.index)?.artEffectList?.indexOf(m) ?: -1
    }

    fun getGroupIndex(m: StableLayoutItem): Int {
        // An index of -1 means unknown, so the section is found by searching the cache instead.
        if (m.index != -1) {
            return m.index
        }
        return cache.getSectionIndex(m)
    }

    override suspend fun addToCollection(id: Int, source: Any?) {
        LogUtils2.d2("addToCollection", "id:$id,source:$source")
        // Only StableLayoutItem sources get position parameters; every other source goes to the
        // base implementation. Group 2 and filter 7, for example, are stored as "2" and "7".
        if (source is StableLayoutItem) {
            val groupIndex = getGroupIndex(source)
            val filterIndex = getFilterIndex(source)
            val bean = CollectionBean(
                getCollectionType(), id, isEnabled,
                collectionParameter = mapOf(
                    groupKey to "$groupIndex",
                    filterKey to "$filterIndex"
                )
            )
            LogUtils2.d2("addToCollection", "collectionBean:$bean")
            collectionDao.insert(bean)
            Haptics.vibrate(100L)
            return
        }
        super.addToCollection(id, source)
        return
    }

    val collectionFlow: Flow<List<StableLayoutItem>> by lazy {
        // The lazy delegate builds the DAO query once, on first access. flowOn runs the upstream
        // collection and the mapping, including the deletes, on Dispatchers.IO.
        CollectionFlow(collectionDao.observeCollections(getCollectionType(), isEnabled)).flowOn(Dispatchers.IO)
    }

    inner class CollectionFlow(private val flow: Flow<List<CollectionBean>>) : Flow<List<StableLayoutItem>> {
        override suspend fun collect(collector: FlowCollector<List<StableLayoutItem>>) {
            flow.collect(CollectionFlowCollector(collector))
        }

        inner class CollectionFlowCollector(
            private val collector: FlowCollector<List<StableLayoutItem>>
        ) :
            FlowCollector<List<CollectionBean>> {

            override suspend fun emit(value: List<CollectionBean>) {
                // Each upstream list becomes a new list, so every emission is a full snapshot in
                // bean order. Missing or non-numeric parameters become -1 before the lookup.
                ArrayList<StableLayoutItem>().also { dst ->
                    value.forEach {
                        val groupIndex =
                            it.collectionParameter[groupKey]?.toIntOrNull() ?: -1
                        val filterIndex =
                            it.collectionParameter[filterKey]?.toIntOrNull() ?: -1
                        val cache = this@CollectionCache.cache.findNearestItem(
                            groupIndex, filterIndex, it.collectionKey
                        )
                        LogUtils2.d2(
                            "collectionEffectFlow",
                            "groupIndex:$groupIndex,filterIndex:$filterIndex,cache:$cache"
                        )
                        // Beans without a matching item are removed from the store
                        if (cache == null) {
                            collectionDao.delete(it)
                        }
                        cache ?: return@forEach
                        dst.add(cache)
                    }
                    collector.emit(dst)
                }
            }
        }
    }

}
