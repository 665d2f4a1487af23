/*
 * Builds the filter category of search materials as a paged list and narrows it to what a search
 * asked for. Paging data comes from one cached Pager flow, and items are keyed by their packed id.
 * An off-screen GL helper is created lazily for the effect fetcher and destroyed in close.
 * loadSearchResult sorts search documents into effect, scene and filter section ids. It then
 * returns either the unfiltered pager or one wrapped in an OR of per-section classification
 * predicates.
 */
package com.ralbenex.photoeraser.searchmaterial

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.photoeraser.R
import com.telsatec.search.document.SearchDocument
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.flow.Flow
import coil3.ComponentRegistry
import unnamed.EffectFetcherFactory
import unnamed.FlowProvider
import unnamed.FilterKey
import unnamed.FilterName
import unnamed.FilteredPagingRepository
import unnamed.IdPacker
import unnamed.LogUtils2
import unnamed.MaterialApi
import unnamed.MaterialItem2
import unnamed.TelsaTecPager
import unnamed.ResourceKeyBuilder
import unnamed.ServiceLoaderFactory
import unnamed.StableLayoutItem
import unnamed.SuspendPredicate
import unnamed.or

class FilterMaterialSource : MaterialItem2<StableLayoutItem> {
    /**
     * Created only on first use, so close can check isInitialized and never builds a helper just
     * to destroy it.
     */
    private val glHelper = lazy { createGlHelper() }

    /**
     * Lazy, so every getPagingFlow call returns the same Flow and the Pager is built once per
     * source instance.
     */
    private val pagingFlow = lazy { createPagingFlow() }
    override fun close() {
        super.close()
        if (glHelper.isInitialized()) {
            LogUtils2.log("destroy OffScreenGLSurfaceHelper")
            glHelper.value.destroy()
        }
    }

    override val name: Int = R.string.label_function_filter

    /**
     * Compared with each document's materialType in loadSearchResult; documents with any other
     * value are skipped.
     */
    override val type: Int = 3

    /**
     * Ignores all four arguments and returns the cached flow.
     */
    override fun createPagingFlow(
        context: Context,
        tag: String,
        database: Lazy<TelsaTecDatabase>,
        api: Lazy<MaterialApi>
    ): Flow<PagingData<StableLayoutItem>> {
        return getPagingFlow()
    }

    /**
     * The factory lambda runs again for each new paging generation, so every invalidation gets a
     * fresh FilterMaterialPagingSource.
     */
    fun createPagingFlow(): Flow<PagingData<StableLayoutItem>> {
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                createPagingSource()
            }
        ).flow
    }

    /**
     * Every item gets the same content type.
     */
    override val contentType: (StableLayoutItem) -> Any = ::defaultKey

    /**
     * Items are keyed by their packed long, the same value saveToBundle stores and fromParcelable
     * decodes.
     */
    override val key: (StableLayoutItem) -> Any = ::getItemId

    override fun isInstance(layoutItem: Any): Boolean {
        return layoutItem is StableLayoutItem
    }

    override fun isVip(layoutItem: StableLayoutItem): Boolean {
        return layoutItem.measureFlag
    }

    /**
     * Stored under "Search_Material" as a LongParcelable, which is the only type fromParcelable
     * accepts back.
     */
    override fun saveToBundle(bundle: Bundle, layoutItem: StableLayoutItem) {
        val encoded = LongParcelable(layoutItem.packedSize.packed)
        bundle.putParcelable("Search_Material", encoded)
    }

    override fun registerDecoders(builder: ComponentRegistry.Builder) {
        builder.add(ServiceLoaderFactory(), StableLayoutItem::class)
        builder.add(ResourceKeyBuilder(), StableLayoutItem::class)
        // Passes the Lazy itself, so the GL helper is created only when the fetcher first reads it.
        builder.add(EffectFetcherFactory(glHelper), StableLayoutItem::class)
    }

    fun getPagingFlow(): Flow<PagingData<StableLayoutItem>> {
        return pagingFlow.value
    }

    companion object {
        fun createPagingSource(): PagingSource<Int, StableLayoutItem> {
            return FilterMaterialPagingSource()
        }

        fun getItemId(layoutItem: StableLayoutItem): Long {
            return layoutItem.packedSize.packed
        }

        /**
         * Only screenDataProvider and filterMaterialSource are used; the other arguments are
         * passed through and ignored.
         */
        fun createFlow(
            screenDataProvider: FlowProvider,
            filterMaterialSource: FilterMaterialSource,
            context: Context,
            tag: String,
            database: Lazy<TelsaTecDatabase>,
            api: Lazy<MaterialApi>
        ): Flow<PagingData<StableLayoutItem>> {
            return screenDataProvider.pagingFlow(filterMaterialSource)
        }

        private fun defaultKey(layoutItem: StableLayoutItem): Any {
            return "default"
        }

        /**
         * Returns null for null or any non-LongParcelable value; otherwise the long is unpacked
         * through IdPacker into a FilterKey.
         */
        fun fromParcelable(value: Any?): FilterKey? {
            val packedLong = value as? LongParcelable ?: return null
            return FilterKey(IdPacker.fromLong(packedLong.packedValue))
        }

        fun createGlHelper(): OffScreenGLSurfaceHelper {
            LogUtils2.log("create OffScreenGLSurfaceHelper")
            return OffScreenGLSurfaceHelper()
        }
    }

    /**
     * Returns null when no document of this material type maps to anything. It returns the plain
     * pager when one such document has an empty classification, and otherwise a pager filtered by
     * section ids.
     */
    override suspend fun loadSearchResult(
        screenDataProvider: FlowProvider,
        documents: List<SearchDocument>
    ): TelsaTecPager<StableLayoutItem>? {
        val effectLogIds = ArrayList<Int>()

        val sceneLogIds = ArrayList<Int>()


        val filterLogIds = ArrayList<Int>()

        var findResult = false

        for (doc in documents) {
            // Documents of other material types are ignored, so a list holding none of type 3 ends
            // up returning null.
            if (doc.materialType != type) {
                continue
            }
            val logName = doc.materialClassification
            // An empty classification asks for the whole category, so the scan stops at once and
            // the collected ids are not used.
            if (logName.isEmpty()) {
                findResult = true
                break
            }
            // Tried in the order effect, scene, filter, and the first hit wins. A name that none
            // of the three recognises is dropped without error.
            val effectTypeString = findEffectRes(logName)
            if (effectTypeString != null) {
                effectLogIds.add(effectTypeString)
                continue
            }
            val sceneTypeString = findSceneRes(logName)
            if (sceneTypeString != null) {
                sceneLogIds.add(sceneTypeString)
                continue
            }
            val filterTypeString = findFilterRes(logName)
            if (filterTypeString != null) {
                filterLogIds.add(filterTypeString)
                continue
            }
        }

        // Reached with nothing usable, for example when the only type-3 document has the
        // classification "Unknown".
        if (!findResult && effectLogIds.isEmpty() && sceneLogIds.isEmpty() && filterLogIds.isEmpty()) {
            return null
        }
        // Defers flow creation until the pager is collected with context, tag, database and api.
        val basePager = TelsaTecPager<StableLayoutItem> { context, tag, database, api ->
            createFlow(screenDataProvider, this, context, tag, database, api)
        }
        // Any empty classification wins over collected ids, even ids found before it.
        if (findResult) {
            return basePager
        }


        // Each non-empty list becomes one predicate, and they are joined with or. For example,
        // "Hue" plus "Quiet" gives ClassificationFilter(1, [effect c1]) or ClassificationFilter(0,
        // [scene c1]), so an item passes if either matches. If or returns null, the newer
        // predicate alone is kept.
        var classStringFilter: SuspendPredicate<StableLayoutItem>? = if (effectLogIds.isEmpty()) {
            null
        } else {
            ClassificationFilter(1, effectLogIds)
        }
        val sceneLogFilter = if (sceneLogIds.isEmpty()) {
            null
        } else {
            ClassificationFilter(0, sceneLogIds)
        }
        if (sceneLogFilter != null) {
            if (classStringFilter != null) {
                classStringFilter = classStringFilter.or(sceneLogFilter) ?: sceneLogFilter
            } else {
                classStringFilter = sceneLogFilter
            }
        }
        val filterLogFilter = if (filterLogIds.isEmpty()) {
            null
        } else {
            ClassificationFilter(2, filterLogIds)
        }
        if (filterLogFilter != null) {
            if (classStringFilter != null) {
                classStringFilter = classStringFilter.or(filterLogFilter) ?: filterLogFilter
            } else {
                classStringFilter = filterLogFilter
            }
        }

        // Logs the collected ids only when logging is enabled, keeping the log settings
        // as they were before the call unless they were changed in the meantime.
        val savedDepth = LogUtils2.settings.depth
        val savedOffset = LogUtils2.settings.offset
        if (LogUtils2.settings.enabled) {
            val (previousDepth, previousOffset) = synchronized(LogUtils2.settings) {
                LogUtils2.settings.depth to LogUtils2.settings.offset
            }
            LogUtils2.settings.depth = savedDepth
            LogUtils2.settings.offset = savedOffset
            try {
                LogUtils2.log(effectLogIds, sceneLogIds, filterLogIds, classStringFilter)
            } finally {
                synchronized(LogUtils2.settings) {
                    if (LogUtils2.settings.depth == savedDepth && LogUtils2.settings.offset == savedOffset) {
                        LogUtils2.settings.depth = previousDepth
                        LogUtils2.settings.offset = previousOffset
                    }
                }
            }
        }

        // At this point at least one of the three lists is non-empty, so classStringFilter has
        // been assigned.
        return FilteredPagingRepository(basePager, classStringFilter!!)
    }

    /**
     * classType is the section kind set in loadSearchResult: 0 for scene, 1 for effect, 2 for
     * filter.
     */
    class ClassificationFilter(
        val classType: Int,
        val classValueList: List<Int>
    ) :
        SuspendPredicate<StableLayoutItem> {
        override suspend fun matches(item: StableLayoutItem): Boolean {
            // For example, ClassificationFilter(1, ...) rejects any item whose packedHeight() is 0
            // or 2 before looking at its name.
            if ((item.packedHeight() != classType)) {
                return false
            }
            // The ids are section titles (findEffectRes/findSceneRes/findFilterRes), so the item's
            // section name is compared. Only resource-id names can match.
            val filterName = item.layoutInfo
            val filterKey = filterName as? FilterName.ResourceId ?: return false
            return classValueList.contains(filterKey.raw)
        }
    }

    /**
     * Maps a classification name to a string resource id. Unknown names give null.
     */
    @StringRes
    fun findEffectRes(logName: String): Int? {
        return when (logName) {
            "Hue" -> com.ralbenex.filter.R.string.art_effect_effect_c1
            "Pixel" -> com.ralbenex.filter.R.string.art_effect_effect_c2
            "Morph" -> com.ralbenex.filter.R.string.art_effect_effect_c3
            "Extract" -> com.ralbenex.filter.R.string.art_effect_effect_c4
            "Expansion" -> com.ralbenex.filter.R.string.art_effect_effect_c5

            else -> null
        }
    }

    /**
     * Same contract as findEffectRes. The keys are matched exactly, so case and script must agree.
     */
    @StringRes
    fun findSceneRes(logName: String): Int? {
        return when (logName) {
            "Exposure" -> com.ralbenex.filter.R.string.art_effect_scene_c2
            "Quiet" -> com.ralbenex.filter.R.string.art_effect_scene_c1
            "Cool" -> com.ralbenex.filter.R.string.art_effect_scene_c4
            "Warm" -> com.ralbenex.filter.R.string.art_effect_scene_c3

            "Classic" -> com.ralbenex.filter.R.string.art_effect_scene_c5
            "黑白" -> com.ralbenex.filter.R.string.art_effect_scene_c6

            "Colorful" -> com.ralbenex.filter.R.string.art_effect_scene_c8
            "Rays" -> com.ralbenex.filter.R.string.art_effect_scene_c7
            else -> null
        }
    }

    /**
     * Same contract as findEffectRes, but the ids come from the com.ralbenex.fu resources.
     */
    @StringRes
    fun findFilterRes(logName: String): Int? {
        when (logName) {
            "bailiang" -> return com.ralbenex.fu.R.string.bailiang
            "nuansediao" -> return com.ralbenex.fu.R.string.nuansediao
            "gexing" -> return com.ralbenex.fu.R.string.gexing
            "mitao" -> return com.ralbenex.fu.R.string.mitao
            "zhiganhui" -> return com.ralbenex.fu.R.string.zhiganhui
            "heibai" -> return com.ralbenex.fu.R.string.heibai
            "ziran" -> return com.ralbenex.fu.R.string.ziran
            "lengsediao" -> return com.ralbenex.fu.R.string.lengsediao
            "fennen" -> return com.ralbenex.fu.R.string.fennen
            "xiaoqingxin" -> return com.ralbenex.fu.R.string.xiaoqingxin
            else -> return null

        }

    }

}
