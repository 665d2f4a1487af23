/*
 * Holds the state for a mask picker: a paged list of mask categories from a database-backed Pager
 * with a remote mediator, plus each category's mask materials grouped by class name. Every paging
 * change reported by the differ bumps reloadState. That drives MaskPairFlow to re-read the mask
 * table, rebuild the category headers in maskBean, settle the selected category and emit the
 * grouped materials with their disk-cache state. The init collector merges those groups into
 * itemsByClassName and mirrors the selected group into maskItems, which selectKey and the loader's
 * listener also rewrite.
 */
package com.ralbenex.newphotofix.controller.overlayer

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaskTypeBean
import com.ralbenex.database.paging.MaskTypeRemoteMediator
import com.ralbenex.newphotofix.bean.MaskBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import unnamed.AppFeatures
import unnamed.CacheKeyRequest
import unnamed.CollectionOverlayer
import unnamed.Logger3
import unnamed.MaskMaterialBean
import unnamed.MaskMaterialDrawBean
import unnamed.MaskTranslateBean
import unnamed.MaterialApi
import unnamed.RetrofitFactory
import unnamed.TextCodec
import coil3.ImageLoader
import coil3.SingletonImageLoader

class OverlayerMask(application: Application) : AndroidViewModel(application) {
    /**
     * MaskFlowCollector replaces this as a whole, so snapshotFlow readers in awaitTitleIndex
     * notice each new header list.
     */
    val maskBean: MutableState<MaskBean?> = mutableStateOf(null)

    /**
     * Changed only by selectKey when updateSelected is true, whereas selectedKeyState always
     * follows the last key.
     */
    private var selectedKey = ""
    private val selectedKeyState = mutableStateOf<String?>(null)

    /**
     * True only while the loader's own store is selected and has produced no items; for any
     * category key it stays false even when that category is empty.
     */
    private val isEmptyState: State<Boolean> = derivedStateOf {
        selectedKeyState.value == maskTypeLoader.storeName && maskItems.isEmpty()
    }

    /**
     * Bumped by onDataChange; as a StateFlow it conflates bursts, so one rebuild may cover several
     * paging updates, and its initial 0 triggers the first build.
     */
    private val reloadState = MutableStateFlow(0)
    var maskItems: SnapshotStateList<MaskMaterialDrawBean> = mutableStateListOf()

    private val isDomestic = AppFeatures.isDomestic()
    /**
     * Entries are merged in and never cleared here, so a category absent from a later emission
     * keeps its old list.
     */
    var itemsByClassName: MutableMap<String, List<MaskMaterialDrawBean>> = LinkedHashMap()
        private set
    val reload = mutableIntStateOf(0)

    /**
     * Its update callback is handed onDataChange, which links paging changes to reloadState.
     */
    private val pagingDiffer by lazy {
        AsyncPagingDataDiffer(
            diffCallback = MaskTypeBeanDiffCallback(),
            updateCallback = MaskTypeBeanUpdateCallback(::onDataChange),
        )
    }

    private val pagingFlow: Flow<PagingData<MaskTypeBean>> by lazy { createPagingFlow() }
    val maskTypeLoader: CollectionOverlayer by lazy {
        // The listener files the list under the loader's storeName and touches maskItems only when
        // that store is the selected key.
        CollectionOverlayer(getApplication<Application>()).also { loader ->
            loader.collectionsListener = { list ->
                itemsByClassName[loader.storeName] = list
                if (selectedKeyState.value == loader.storeName) {
                    maskItems.clear()
                    maskItems.addAll(list)
                }
            }
        }
    }

    /**
     * 创建分页源
     *
     * @return PagingSource<Int, MaskTypeBean> 分页数据源
     */
    private fun createMaskTypePagingSource(): PagingSource<Int, MaskTypeBean> {
        // Rows are filtered by the same domestic flag that picks the mediator's country code.
        return TelsaTecDatabase.getDatabase(AppUtils.getApp()).getMaskTypeDao()
            .getPagingSource(AppFeatures.isDomestic())
    }

    /**
     * 创建分页数据Flow
     *
     * @return Flow<PagingData<MaskTypeBean>> 分页数据流
     */
    private fun createPagingFlow(): Flow<PagingData<MaskTypeBean>> {
        val countryCode = if (AppFeatures.isDomestic()) "domestic" else "foreign"

        // Pages of 20 are read from the local table, while the mediator fills that table from
        // MaterialApi for the matching region.
        return Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = MaskTypeRemoteMediator(
                TelsaTecDatabase.getDatabase(AppUtils.getApp()),
                RetrofitFactory.instance.getRetrofit("https://privacy.example/")
                    .create(MaterialApi::class.java),
                countryCode
            ),
            pagingSourceFactory = { createMaskTypePagingSource() },
        ).flow
    }

    /**
     * 初始化数据加载
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            // submitData suspends while a PagingData generation is active, and a newer generation
            // replaces it.
            pagingFlow.collect { pagingData ->
                pagingDiffer.submitData(pagingData)
            }
        }

        val imageLoader = SingletonImageLoader.get(AppUtils.getApp())

        viewModelScope.launch(Dispatchers.Main) {
            // Collected on Main so map and snapshot-list writes happen there, while the database
            // work in MaskFlowCollector runs on IO through flowOn.
            MaskPairFlow(reloadState, this@OverlayerMask, imageLoader)
                .flowOn(Dispatchers.IO)
                .collect { (count, byClass) ->
                    itemsByClassName.putAll(byClass)
                    // Re-applies the current selection to the refreshed groups; if there is no
                    // match, maskItems is left as it was.
                    selectedKeyState.value?.let { selected ->
                        itemsByClassName[selected]?.let { items ->
                            maskItems.clear()
                            maskItems.addAll(items)
                        }
                    }
                    maskTypeLoader.updateState(count, itemsByClassName)
                    Logger3.log(
                        "asyncPagingDataDiffer",
                        pagingDiffer.itemCount,
                        count
                    )
                    // Reading the last loaded item through getItem registers an access, which lets
                    // Paging fetch further pages; the guard avoids index -1 on an empty list.
                    if (pagingDiffer.itemCount > 0) {
                        pagingDiffer.getItem(pagingDiffer.itemCount - 1)
                    }
                }
        }

        viewModelScope.launch(Dispatchers.IO) {
            maskTypeLoader.startObserving()
        }
    }

    private fun onDataChange() {
        // The new value later reaches maskTypeLoader.updateState as count.
        reloadState.value += 1
    }

    fun isEmpty(): Boolean {
        return isEmptyState.value
    }


    fun reload() {
        // Only counts and logs; reloadState is untouched, so no regrouping follows.
        reload.intValue += 1
        Logger3.log("reload", reload.intValue)
    }


    private fun <T : CacheKeyRequest> applyCacheState(
        request: T,
        imageLoader: ImageLoader
    ): T {
        // Requests without a key keep whatever cacheState they already had.
        request.key?.let { key ->
            val cacheKey = key.toString()
            val snapshot = imageLoader.diskCache?.openSnapshot(cacheKey)
            // 1 marks a disk-cache entry under the key's string form; -1 covers both a miss and a
            // loader with no disk cache.
            request.cacheState.value = if (snapshot != null) 1 else -1
            if (snapshot != null) {
                // The snapshot is opened only to test presence, so it is closed at once and close
                // errors are ignored.
                try {
                    snapshot.close()
                } catch (_: Exception) {
                }
            }
        }
        return request
    }

    /**
     * 在临时固定日志方法偏移与层数的情况下输出日志，结束后恢复原值
     */
    private inline fun logPinned(block: () -> Unit) {
        // The block runs only when logging is enabled; the settings are restored afterwards only
        // if they still hold the pinned pair, so a change another caller made during the block
        // stays.
        val offset = Logger3.settings.methodOffset
        val count = Logger3.settings.methodCount
        if (Logger3.settings.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(Logger3.settings) {
                savedOffset = Logger3.settings.methodOffset
                savedCount = Logger3.settings.methodCount
            }
            Logger3.settings.methodOffset = offset
            Logger3.settings.methodCount = count
            try {
                block()
            } finally {
                synchronized(Logger3.settings) {
                    if (Logger3.settings.methodOffset == offset && Logger3.settings.methodCount == count) {
                        Logger3.settings.methodOffset = savedOffset
                        Logger3.settings.methodCount = savedCount
                    }
                }
            }
        }
    }


    suspend fun awaitTitleIndex(
        timeoutMillis: Long,
        targetTitle: String?,
    ): Int {
        // Null or blank titles return -1 without waiting.
        if (targetTitle.isNullOrBlank()) return -1
        val initial = indexOfTitle(targetTitle)
        if (initial != -1) {
            logPinned { Logger3.log("first path", targetTitle, initial) }
            return initial
        }

        logPinned { Logger3.log("awaitTitleIndex key: $targetTitle") }
        // snapshotFlow re-reads maskBean.value, so the wait ends at the first replacement whose
        // translations contain the title; after timeoutMillis, withTimeout throws
        // TimeoutCancellationException rather than returning -1.
        return withTimeout(timeoutMillis) {
            snapshotFlow { indexOfTitle(targetTitle) }
                .first { it != -1 }
        }
    }

    private fun indexOfTitle(targetTitle: String): Int {
        // Gives -1 when maskBean or its translations are null or no key matches; for keys [A, B]
        // and title B the result is 1.
        return maskBean.value?.translations?.indexOfFirst { translation ->
            translation.key == targetTitle
        } ?: -1
    }

    fun reselectCurrentKey() {
        selectKey(maskTypeLoader.storeName)
    }

    /**
     * maskItems is always cleared and refilled only from the cache, so an uncached key shows
     * nothing until the flow collector delivers its group.
     */
    fun selectKey(key: String, updateSelected: Boolean = true) {
        if (updateSelected) {
            selectedKey = key
        }
        selectedKeyState.value = key
        maskItems.clear()
        itemsByClassName[key]?.let { list ->
            maskItems.addAll(list)
        }
    }

    /**
     * A cold flow: each collect subscribes to source, and every Int from it becomes one rebuilt
     * pair through MaskFlowCollector.
     */
    private class MaskPairFlow(
        private val source: Flow<Int>,
        private val host: OverlayerMask,
        private val imageLoader: ImageLoader,
    ) : Flow<Pair<Int, Map<String, List<MaskMaterialDrawBean>>>> {
        override suspend fun collect(
            collector: FlowCollector<Pair<Int, Map<String, List<MaskMaterialDrawBean>>>>
        ) {
            source.collect(MaskFlowCollector(collector, host, imageLoader))
        }
    }

    private class MaskFlowCollector(
        private val downstream: FlowCollector<Pair<Int, Map<String, List<MaskMaterialDrawBean>>>>,
        private val host: OverlayerMask,
        private val imageLoader: ImageLoader,
    ) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // Every emission reads all mask rows for the region, however many category pages are
            // loaded.
            val maskEntities = TelsaTecDatabase
                .getDatabase(AppUtils.getApp())
                .getMaskDao()
                .getByDomestic(host.isDomestic)

            // The snapshot holds only loaded categories and may contain nulls, which become
            // headers with a null class name.
            val snapshot = host.pagingDiffer.snapshot()
            val mappedHeaders = snapshot.map { bean ->
                MaskTranslateBean(
                    bean?.className,
                    TextCodec.toMap(bean?.names)
                )
            }

            // An empty snapshot leaves the previous maskBean in place.
            if (mappedHeaders.isNotEmpty()) {
                host.maskBean.value = MaskBean().also { bean ->
                    bean.translations = mappedHeaders
                }
            }

            // Keeps the selection only if it is non-empty and still among the loaded classes,
            // otherwise falls back to the first class: selected C with classes [A, B] becomes A,
            // and an empty snapshot gives null.
            val validSelected = host.selectedKeyState.value?.takeIf { candidate ->
                candidate.isNotEmpty() &&
                    snapshot.any { bean -> bean?.className == candidate }
            } ?: snapshot.firstOrNull()?.className

            host.selectedKeyState.value = validSelected

            // Each material's disk-cache state is probed before grouping, so the emitted map is
            // ready for display.
            val grouped = maskEntities
                .map { entity ->
                    MaskMaterialDrawBean(
                        host.applyCacheState(
                            MaskMaterialBean(
                                entity.id,
                                entity.big,
                                entity.small,
                                entity.isVip
                            ),
                            imageLoader
                        ),
                        key = entity.className,
                    )
                }
                .groupBy { it.key!! } // key is the entity's non-null className, set above

            // The counter value travels with the groups and is what updateState receives as count.
            downstream.emit(value to grouped)
        }
    }
}
