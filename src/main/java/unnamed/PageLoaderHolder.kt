/*
 * Exchanges held float maps with a store: load reads every map, writes the held ones back, then
 * keeps the read ones; put reruns load, and remove just records the key that getKey returns.
 */
package unnamed

import androidx.collection.IntFloatMap
import androidx.collection.IntObjectMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PageLoaderHolder
 *
 * 持有一组 IntFloatMap 数据；加载时先从存储中读取新数据，
 * 再把当前持有的数据写回存储，最后替换为新数据。
 */
class PageLoaderHolder(
    pages: IntObjectMap<IntFloatMap>
) : KeyedTask(null) {

    private var pages = pages

    private var key: String? = null

    override fun remove(key: String?) {
        this.key = key
    }

    override suspend fun load(store: FloatMapStore) {

        withContext(Dispatchers.Main) {
            val newPages = store.loadAll()
            // Saving before reassignment sends the previous set, not the freshly read one.
            store.saveAll(this@PageLoaderHolder.pages)
            pages = newPages
        }
    }

    override suspend fun put(store: FloatMapStore) {
        load(store)
    }

    override fun getKey(): String? = key
}
