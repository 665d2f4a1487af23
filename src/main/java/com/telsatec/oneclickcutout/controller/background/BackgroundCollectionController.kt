package com.telsatec.oneclickcutout.controller.background

import android.content.Context
import android.util.SparseLongArray
import androidx.paging.PagingData
import androidx.paging.filter
import androidx.paging.map
import androidx.room.withTransaction
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.bean.collection.CollectionBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.min
import unnamed.AppFeatures
import unnamed.BaseCollectionController
import unnamed.CachedStrategyRegistry
import unnamed.LogUtils2
import unnamed.ToastUtils
import unnamed.copyToSearchCache
import unnamed.deleteFromSearchCache
import unnamed.findFilter

/**
 * 背景收藏数据控制器
 */
class BackgroundCollectionController(
    private val context: Context,
    val materialFactory: ImageMaterial.MaterialSourceFactory,
) : BaseCollectionController(context) {

    private var stateValue: Int = 0

    /** Fallback item for collection entries whose background cannot be found; filtered out of [pagingFlow]. */
    private val placeholder = CollectionImage(
        -1,
        "",
        "",
        0,
        false,
        null,
        this,
    )

    override val state: Int get() = stateValue

    /** Paged flow of collection items, mapped to display types with local caching. */
    val pagingFlow: Flow<PagingData<BaseMaterial>> by lazy {
        // Lazy creation means collectionPagingFlow is first read when pagingFlow is used.
        PagedImageFlow(
            flow = collectionPagingFlow,
            controller = this,
        )
    }

    /** Cached [CollectionImage] instances keyed by their database id. */
    private val imagesById = LinkedHashMap<Int, BaseMaterial>()

    /**
     * This is read once at construction, so later changes to the lock feature are not seen.
     */
    override val isEnabled: Boolean = AppFeatures.isDomestic()

    // ---- Cache state restoration & validation ----

    /**
     * Maps image ids to their cached state codes and types as primitive
     * [SparseLongArray] entries.  Encoded as:
     *   `(type.toLong() shl 32) | stateCode.toLong() and 0xFFFFFFFFL`
     *
     * Decoding:
     *   type      = (value shr 32).toInt()
     *   stateCode = (value and 0xFFFFFFFFL).toInt()
     */
    @PublishedApi
    internal val cacheEntries: SparseLongArray = SparseLongArray()

    /**
     * Caches the loading [stateCode] and [imageType] for [id].  Only the
     * primitive state code and type are kept — the [BaseMaterial] itself is
     * **not** retained.
     */
    fun putCacheEntry(id: Int, imageType: Int, stateCode: Int) {
        // The state code is masked because a negative code would sign-extend into the high half
        // and overwrite the type. Type 2 with state -1 packs to 0x00000002FFFFFFFF.
        cacheEntries.put(id, (imageType.toLong() shl 32) or (stateCode.toLong() and 0xFFFFFFFFL))
    }

    /**
     * Caches the current loading state and type of [material] under its key.
     */
    fun cacheMaterialState(material: ImageMaterial) {
        putCacheEntry(material.key, material.type, material.loadState.intValue)
    }

    /**
     * Removes the cache entry for [id] only when [predicate] matches.
     *
     * @param predicate receives `(imageType, stateCode)` and returns `true` to evict.
     */
    fun removeCachedIf(id: Int, predicate: (Int, Int) -> Boolean) {
        try {
            // Long.MAX_VALUE marks a missing entry, and no stored entry is treated as a match.
            val packed = cacheEntries.get(id, Long.MAX_VALUE)
            if (packed != Long.MAX_VALUE) {
                // An arithmetic shift restores negative types, and toInt keeps only the low 32
                // bits for the state.
                val cachedType = (packed shr 32).toInt()
                val cachedState = (packed and 0xFFFFFFFFL).toInt()
                if (predicate(cachedType, cachedState)) {
                    cacheEntries.delete(id)
                }
            }
        } catch (e: Exception) {
            // best effort
        }
    }

    /**
     * Restores a previously cached loading state to [material] if the entry
     * exists and the cached type differs from the current material type.
     */
    fun applyMaterialCache(material: ImageMaterial) {
        val id = material.key
        try {
            val packed = cacheEntries.get(id, Long.MAX_VALUE)
            if (packed == Long.MAX_VALUE) return

            val cachedState = (packed and 0xFFFFFFFFL).toInt()
            val cachedType = (packed shr 32).toInt()
            // The cached state is applied and evicted only when the type has changed. An entry
            // with the same type stays cached.
            if (cachedType != material.type) {
                material.loadState.intValue = cachedState
                cacheEntries.delete(id)
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Removes [image] from the collection, first deleting its search-cache copy
     * when it has a valid filter.
     */
    override suspend fun removeFromCollection(id: Int, image: Any?) {
        if (image is ImageMaterial) {
            val filter = image.findFilter()

            if (filter != null && !filter.isInvalid()) {
                val result = deleteFromSearchCache(context, image.fallbackKey)
                result.onSuccess {
                    withLogConfig { LogUtils2.i("removeFromCollection deleteSearchCache success ", image) }
                }
                result.onFailure { error ->
                    withLogConfig { LogUtils2.e("removeFromCollection deleteSearchCache fail ", image, error) }
                }
            }
        }
        // The base removal always runs. A failed search-cache deletion is only logged.
        super.removeFromCollection(id, image)
    }

    /**
     * 旧接口——**不支持**搜索结果添加到收藏。
     * 请使用 [addToCollection] 的带 source 参数的版本。
     */
    @Deprecated(
        "这个方法不支持搜索结果添加到收藏，请使用 addToCollection(id, source)",
        ReplaceWith("addToCollection(id, source)")
    )
    override suspend fun addToCollectionById(id: Int) {
        super.addToCollectionById(id)
    }

    /**
     * Adds an item to the collection.  A [BackgroundMaterial] is stored as a new
     * background row with a fresh negative id before being added; anything else
     * is handed to the base implementation.
     *
     * @param id    collection id passed to the base implementation for other items.
     * @param image the item to add.
     */
    override suspend fun addToCollection(id: Int, image: Any?) {
        if (image !is BackgroundMaterial) {
            super.addToCollection(id, image)
            return
        }

        // When search items need unlocking and unlocking is refused, the add is dropped silently.
        if (CachedStrategyRegistry.resolveDefaultStrategy().isSearchFieldUnlockable()) {
            if (!CachedStrategyRegistry.resolveDefaultStrategy().unlockSearch(null)) {
                return
            }
        }

        val filter = image.findFilter()

        if (filter != null && !filter.isInvalid()) {
            // 拷贝 Glide 缓存到搜索缓存
            val loader = image.resolver.create(context, image)
            val copyResult = copyToSearchCache(context, loader, image.fallbackKey)
            copyResult.onSuccess {
                withLogConfig { LogUtils2.i("addToCollection copyGlideToSearchCache success ", image) }
            }
            copyResult.onFailure { error ->
                withLogConfig { LogUtils2.e("addToCollection copyGlideToSearchCache fail ", image, error) }
                ToastUtils.show("add Collection fail")
                // This return leaves addToCollection itself. No background row or collection entry
                // is written when the cache copy fails.
                return
            }
        }

        // A valid or invalid filter both yield the filter's id, which is stored as viewNum. Only a
        // missing filter falls back to sizeCode.
        val finalColor: Int = if (filter != null) {
            filter.updateIdDefault(isLock = true)
        } else {
            image.sizeCode
        }

        database.withTransaction {
            val hairDao = database.getBackgroundDao()
            val background1 = image.backgroundBean
            val minId = hairDao.getMinIdByType(background1.type)
            // The new id is at least one below the smallest id stored for this type and never
            // above -1000. For example, no rows gives -1000, a smallest id of -1005 gives -1006,
            // and a smallest id of 5 still gives -1000.
            val key = min((minId ?: -1) - 1, -1000)
            val backgroundBean = image.backgroundBean.copy(
                id = key,
                viewNum = finalColor
            )
            val bgId = hairDao.insert(backgroundBean)
            // A row id of -1 means nothing was inserted. Returning leaves the transaction without
            // touching the material or adding it to the collection.
            if (bgId.toInt() == -1) {
                // 处理添加背景失败的情况
                LogUtils2.e("addToCollection insert fail id:$key  ", backgroundBean)
                return@withTransaction
            }


            // The in-memory material is updated only after the insert succeeds, so it matches the
            // stored row.
            image.index = key
            image.backgroundBean.id = key
            image.backgroundBean.viewNum = finalColor

            //添加到收藏
            super.addToCollection(key, image)

            LogUtils2.i("addToCollection insert success id:$key ", backgroundBean)
        }
    }

    // ---- Internal helpers ----

    /**
     * Runs [block] with the logger's method offset and count pinned to their
     * current values, restoring the previous values afterwards unless they were
     * changed meanwhile.  Does nothing when logging is disabled.
     */
    private inline fun withLogConfig(block: () -> Unit) {
        // Offset and count are read before the enabled check, so the block runs with the values
        // current at entry.
        val config = LogUtils2.config
        val offset = config.methodOffset
        val count = config.methodCount
        if (!config.isEnabled) return
        val savedOffset: Int
        val savedCount: Int
        synchronized(config) {
            savedOffset = config.methodOffset
            savedCount = config.methodCount
        }
        config.methodOffset = offset
        config.methodCount = count
        try {
            block()
        } finally {
            synchronized(config) {
                // The saved values are restored only if no other caller changed them during the
                // block.
                if (config.methodOffset == offset && config.methodCount == count) {
                    config.methodOffset = savedOffset
                    config.methodCount = savedCount
                }
            }
        }
    }

    private fun getOrCreateImage(bean: BackgroundBean, context: Context): BaseMaterial {
        val id = bean.id
        // Entries are never removed from imagesById, so it grows with every distinct id seen.
        return imagesById[id] ?: CollectionImage(
            bean.id,
            bean.small,
            bean.big,
            bean.viewNum,
            bean.isLock,
            bean.type,
            this,
        ).also { image ->
            image.checkDiskCache(context)
            imagesById[id] = image
        }
    }

    // ---- Paged flow adapter ----

    /**
     * Maps raw [CollectionBean] paging data to [BaseMaterial] and drops the
     * entries that fell back to the placeholder.
     */
    private class PagedImageFlow(
        private val flow: Flow<PagingData<CollectionBean>>,
        private val controller: BackgroundCollectionController,
    ) : Flow<PagingData<BaseMaterial>> {

        override suspend fun collect(collector: FlowCollector<PagingData<BaseMaterial>>) {
            flow.collect { pagingData ->
                val mapped = pagingData.map { bean ->
                    controller.imagesById[bean.collectionKey]
                        ?: controller.collectionDao
                            .getBackground(controller.isEnabled, bean.collectionKey)
                            ?.let { bg -> controller.getOrCreateImage(bg, controller.context) }
                        ?: controller.placeholder
                }.filter { it.key != -1 }
                // Placeholders are filtered out by key -1. New background ids are at most -1000,
                // so they never collide with that key.
                collector.emit(mapped)
            }
        }
    }
}
