/*
 * Keeps a search history as a Compose snapshot list backed by a HistoricalRecordsCache, which is
 * read from and written to TipPreferences.instance.tipStore under KEY. The first read of
 * recordItems or isNotEmpty builds the records list, and that in turn loads the cache. addRecord
 * and clearRecords both run through updateRecords, which re-encodes the cache and rebuilds the
 * list only when the cache step returns true. hotSearches is a separate fixed list of eight items,
 * built on first access.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telsatec.search.historical.HistoricalRecordsCache

class SearchHistoryState2(vararg initialItems: String) {

    val hotSearches: List<HotHistoricalItem> by lazy(initializer = ::createHotSearches)
    private val cache: HistoricalRecordsCache by lazy(initializer = ::loadCache)

    private val records: SnapshotStateList<HistoricalRecord> by lazy(
        initializer = initializer@{
            val list = mutableStateListOf<HistoricalRecord>()
            if (initialItems.isNotEmpty())
                // Constructor items go straight into the cache data rather than through cache.add,
                // so they are encoded only at the next update that reports a change.
                cache.data.addAll(initialItems)
            list.addAll(cache.data.map { HistoricalRecord(KeyWorld.CollectHistory.of(it)) })
            return@initializer list
        }
    )

    /**
     * derivedStateOf tracks reads of the snapshot list, so isNotEmpty recomputes after each clear
     * or addAll in updateRecords, and the records list is not built until this value is first
     * read.
     */
    private val notEmptyState: State<Boolean> = derivedStateOf {
        recordItems.isNotEmpty()
    }

    val recordItems: List<HistoricalRecord>
        get() = records

    fun addRecord(item: String) = updateRecords {
        addToCache(item, cache = it)
    }

    fun clearRecords() = updateRecords {
        clearCache(cache = it)
    }

    // Persists the cache and rebuilds the visible records when the block reports a change.
    private fun updateRecords(block: (HistoricalRecordsCache) -> Boolean) {
        val list = records
        // A false result skips both the write and the rebuild, so clearing an already empty cache
        // leaves storage and the list untouched.
        if (block(cache)) {
            TipPreferences.instance.tipStore.encode(KEY, cache)
            // The list is cleared and refilled in place rather than replaced, so recordItems keeps
            // returning the same instance that observers already read.
            list.clear()
            list.addAll(cache.data.map { HistoricalRecord(KeyWorld.CollectHistory.of(it)) })
        }
    }

    fun isNotEmpty(): Boolean = notEmptyState.value

    companion object {

        const val KEY = "HistoricalRecordsKey"

        private fun createHotSearches(): List<HotHistoricalItem> {
            val list = listOf(
                "Hot_Eliminate_Stains",
                "Hot_Crop",
                "Hot_Repair",
                "Hot_Replace_Background",
                "Hot_Filters",
                "Hot_Body_Refinement",
                "Hot_Facial_Beauty",
                "Hot_Adjust_Color",
            )
            val hotItems = list.map {
                HotHistoricalItem(
                    it,
                    HotSearchKeys.resolve(it)
                )
            }
            return hotItems
        }

        private fun loadCache(): HistoricalRecordsCache {
            @Suppress("RedundantLambdaArrow")
            val historicalCache = runCatching {
                TipPreferences.instance.tipStore.decodeParcelable(
                    KEY,
                    HistoricalRecordsCache::class.java
                )
            }.getOrNull() ?: HistoricalRecordsCache()
            return historicalCache
        }

        private fun clearCache(cache: HistoricalRecordsCache): Boolean {
            if (cache.data.isNotEmpty()) {
                cache.data.clear()
                return true
            }
            return false
        }

        private fun addToCache(item: String, cache: HistoricalRecordsCache): Boolean = cache.add(item)
    }

}
