/*
 * Builds the muscle material lists (type 3) and the user's saved muscles, and pushes both to a
 * listener and an optional shared cache. Paged material types are fed into a differ. Each change
 * to the differ bumps a version counter, which rebuilds the grouped muscle data from the differ
 * snapshot and the muscle table. That result flows through a conflated channel into a combine with
 * the observed collection rows, which resolves each row to a MuscleBean. Both results are stored
 * in properties, whose setters copy them into cacheRef, before the listener is called.
 */
package unnamed

import android.content.Context
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.ralbenex.bodybeautify.controller.muscle.MaterialTypeBeanDiffCallback
import com.ralbenex.bodybeautify.controller.muscle.MaterialTypeBeanUpdateCallback
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.database.bean.collection.CollectionBean
import com.ralbenex.database.paging.MaterialTypeRemoteMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 肌肉素材数据（type=3）：维护「肌肉分组」与「收藏肌肉」两路数据流。
 *  - homeMusclesFlow：按性别/类别组织所有肌肉素材
 *  - collectionsFlow：收藏记录，与 homeMusclesFlow 组合解析为 MuscleBean 列表
 */
class MuscleDataFactory(
    context: Context,
    private val cacheController: BitmapLoader,
    private val cacheRef: CacheDataRef? = null,
) : BaseCollectionController(context) {

    /**
     * Returned as state and used as collectionType when saving and observing collections, so saved
     * rows and the observed query always use the same type.
     */
    private val type = 3
    /**
     * Read once at construction; the companion paging helpers call AppFeatures.isDomestic() again
     * on each call instead of using this value.
     */
    private val isDomestic = AppFeatures.isDomestic()

    /** 肌肉分组：由 muscleVersion 触发，从分页快照与数据库派生（同时填充 tagName/cacheState/blendType） */
    private val homeMusclesFlow: Flow<MuscleData> by lazy { createMuscleDataFlow() }

    /** 收藏记录 */
    private val collectionsFlow: Flow<List<CollectionBean>> by lazy { createCollectionFlow() }

    /**
     * Lazy, so a single Pager flow is created per instance, on the first loadAndCollect.
     */
    private val pagingFlow: Flow<PagingData<MaterialTypeBean>> by lazy { createPagingFlow() }

    /**
     * Lazy like pagingFlow; snapshot() and the last-item access in loadAndCollect rely on this
     * same instance being the one that receives submitData.
     */
    private val pageDiffer: AsyncPagingDataDiffer<MaterialTypeBean> by lazy { createPagingDiffer() }

    /** 版本号：分页数据变化时自增，触发 homeMusclesFlow 重新派生 */
    private val muscleVersion = MutableStateFlow(0)

    /** 对外只读；赋值时同步写入 cacheRef */
    var muscleData: MuscleData = cacheRef?.muscleData
        ?: MuscleData(emptyList(), emptyList(), emptyMap(), emptyMap())
        /**
         * Writing through to cacheRef lets another factory built with the same CacheDataRef start
         * from the last derived data instead of empty lists.
         */
        private set(value) {
            field = value
            cacheRef?.muscleData = value
        }

    var collectionData: CollectionData = cacheRef?.collectionData
        ?: CollectionData(emptyList(), emptyList())
        /**
         * Same write-through as muscleData, so the cache always holds the latest resolved
         * collections.
         */
        private set(value) {
            field = value
            cacheRef?.collectionData = value
        }

    /** 数据监听：设置时若已有数据则立即回调 */
    var listener: DataListener? = null
        set(value) {
            field = value
            // Setting null only clears the listener; nothing is replayed.
            value ?: return

            // The initial empty MuscleData is incomplete, so a new listener is not handed
            // placeholder data. Data lacking either sex is held back too.
            if (!muscleData.isIncomplete()) {
                value.onMuscleData(muscleData)
            }

            if (!collectionData.isEmpty()) {
                value.onCollectionData(collectionData)
            }
        }

    /**
     * Groups material types and muscles by sex; the material maps are keyed by className, and each
     * list keeps the order rows came from the database.
     */
    data class MuscleData(
        val manClassifications: List<MaterialTypeBean>,
        val womanClassifications: List<MaterialTypeBean>,
        val manMaterials: Map<String, List<MuscleBean>>,
        val womanMaterials: Map<String, List<MuscleBean>>,
    ) {
        /**
         * Returns null when the class is unknown for that sex or no muscle in it has the given id.
         * Lookups are linear within one class list.
         */
        fun findMuscle(isMan: Boolean, className: String, itemId: Int): MuscleBean? {
            val source = if (isMan) manMaterials else womanMaterials
            val materials = source[className] ?: return null
            return materials.firstOrNull { it.id == itemId }
        }

        /**
         * True if any one of the four collections is empty, e.g. men's data loaded but women's
         * still empty.
         */
        fun isIncomplete(): Boolean {
            return manClassifications.isEmpty()
                    || womanClassifications.isEmpty()
                    || manMaterials.isEmpty()
                    || womanMaterials.isEmpty()
        }

        /**
         * 只比较分类名与素材 id，供 distinctUntilChanged 去重
         */
        override fun equals(other: Any?): Boolean {
            // Equality ignores every field except classification className order and material ids
            // per class. A rebuild that only changes cacheState, tagName or blendType is equal, so
            // distinctUntilChanged drops it.
            if (other !is MuscleData) return false
            if (manClassifications.size != other.manClassifications.size) return false
            if (womanClassifications.size != other.womanClassifications.size) return false
            // With the map sizes equal, areMaterialMapsEqual checking that every key of one map is
            // in the other also proves both maps have the same key set.
            if (manMaterials.size != other.manMaterials.size) return false
            if (womanMaterials.size != other.womanMaterials.size) return false
            for (i in manClassifications.indices) {
                if (manClassifications[i].className != other.manClassifications[i].className) return false
            }

            for (i in womanClassifications.indices) {
                if (womanClassifications[i].className != other.womanClassifications[i].className) return false
            }

            if (!areMaterialMapsEqual(manMaterials, other.manMaterials)) return false
            if (!areMaterialMapsEqual(womanMaterials, other.womanMaterials)) return false
            return true
        }

        /**
         * Lists are compared by position, so the same ids in a different order count as different.
         */
        private fun areMaterialMapsEqual(
            a: Map<String, List<MuscleBean>>,
            b: Map<String, List<MuscleBean>>
        ): Boolean {
            for ((key, listA) in a) {
                val listB = b[key] ?: return false
                if (!areListsEqual(listA, listB) { m1, m2 -> m1.id == m2.id }) return false
            }
            return true
        }

        private fun <T> areListsEqual(a: List<T>, b: List<T>, eq: (T, T) -> Boolean): Boolean {
            if (a.size != b.size) return false
            for (i in a.indices) {
                if (!eq(a[i], b[i])) return false
            }
            return true
        }

        /**
         * Hashes exactly the values equals compares (class names and per-class id lists), keeping
         * hashCode consistent with the custom equals.
         */
        override fun hashCode(): Int {
            var h = manClassifications.map { it.className }.hashCode()
            h = h * 31 + womanClassifications.map { it.className }.hashCode()
            h = h * 31 + manMaterials.mapValues { e -> e.value.map { it.id } }.hashCode()
            h = h * 31 + womanMaterials.mapValues { e -> e.value.map { it.id } }.hashCode()
            return h
        }
    }

    /**
     * Resolved collections split by the muscle's own isMan flag, in collectionKey order.
     */
    data class CollectionData(
        val manMaterials: List<MuscleBean>,
        val womanMaterials: List<MuscleBean>
    ) {
        fun isEmpty(): Boolean = manMaterials.isEmpty() && womanMaterials.isEmpty()
    }

    /** 缓存数据引用：构造时作为初始数据，数据更新时同步写回 */
    data class CacheDataRef(
        var muscleData: MuscleData? = null,
        var collectionData: CollectionData? = null,
    )

    /**
     * Both callbacks run from collectors launched on Dispatchers.Main, and may also run on the
     * caller's thread when listener is set.
     */
    interface DataListener {
        fun onMuscleData(data: MuscleData)
        fun onCollectionData(data: CollectionData)
    }

    override val state: Int get() = type

    override val isEnabled: Boolean get() = isDomestic

    fun isDomestic(): Boolean = isDomestic

    fun getType(): Int = type

    /**
     * Runs three child coroutines and returns only after all of them finish, so callers normally
     * launch it in a scope they cancel. The differ feeder must run for snapshots to hold data.
     */
    suspend fun loadAndCollect() {
        coroutineScope {
            launch(Dispatchers.IO) {
                // 把分页数据提交给 differ
                pagingFlow.collect { pageDiffer.submitData(it) }
            }

            // This is a conflated channel that keeps only the latest value; see the trySend below.
            val formerMuscleData = Channel<MuscleData>(Channel.CONFLATED)
            // Each emission is sent to the channel before the properties and listener are updated,
            // so the collection pipeline sees the newest muscle data even while it is still busy
            // with an older value.
            launch(Dispatchers.Main) {
                homeMusclesFlow
                    .catch { LogUtils2.e3(it) }
                    .collect { data ->
                        try {
                            // trySend never suspends. The channel is conflated, so the latest
                            // value always reaches the collection pipeline, replacing any value
                            // not yet received.
                            formerMuscleData.trySend(data)
                        } catch (e: Exception) {
                        }

                        // Assigning here also updates cacheRef through the private setter.
                        muscleData = data

                        TimingLogger.logStep(
                            TAG,
                            "dataFlow collect",
                            data.isIncomplete()
                        )

                        listener?.onMuscleData(data)

                        // 访问最后一项，让分页继续加载
                        if (pageDiffer.itemCount > 0) {
                            // Reading the last index passes a load hint to the differ, so once
                            // each page arrives and is rebuilt the pager is asked for the next
                            // one.
                            pageDiffer.getItem(pageDiffer.itemCount - 1)
                        }
                    }
            }

            // combine emits only after both the channel and collectionsFlow have produced a value.
            // It then re-runs whenever either side changes. consumeAsFlow allows this single
            // collector only.
            launch(Dispatchers.Main) {
                formerMuscleData.consumeAsFlow().combine(collectionsFlow) { musclesData, collections ->

                    val sortedCollections = collections.sortedBy { it.collectionKey }

                    // 关联收藏和素材
                    val manList = mutableListOf<MuscleBean>()
                    val womanList = mutableListOf<MuscleBean>()

                    for (collection in sortedCollections) {
                        // The sex flag is stored as the string "true" or "false" by
                        // saveCollection. A missing or other value is treated as female.
                        val isMan = collection.collectionParameter[sexKey]?.toBooleanStrictOrNull() ?: false
                        val className = collection.collectionParameter[classKey]
                        if (className.isNullOrEmpty()) continue
                        // Collections whose class no longer exists or whose collectionKey matches
                        // no muscle id are dropped silently.
                        val muscle = musclesData.findMuscle(isMan, className, collection.collectionKey) ?: continue
                        if (muscle.isMan) manList += muscle else womanList += muscle
                    }

                    CollectionData(manList, womanList)
                }
                    .catch { LogUtils2.e3(it) }
                    .flowOn(Dispatchers.IO)
                    .distinctUntilChanged()
                    .collect {
                        // The private setter also writes into cacheRef.
                        collectionData = it
                        listener?.onCollectionData(it)
                    }
            }
        }
    }

    /**
     * Non-MuscleBean items are ignored: no row is inserted and no vibration happens. The position
     * becomes collectionKey, which the combine step matches against muscle ids.
     */
    suspend fun saveCollection(position: Int, item: Any?) {
        if (item is MuscleBean) {
            val type = getType()
            val isDomestic = isDomestic()

            val collection = CollectionBean(
                collectionKey = position,
                isDomestic = isDomestic,
                collectionType = type,
                collectionParameter = mapOf(sexKey to item.isMan.toString(), classKey to item.className)
            )

            collectionDao.insert(collection)

            Haptics.vibrate(100L)
        }
    }

    /**
     * Called by the differ's update callback. The new value re-runs the muscle derivation even if
     * the snapshot content is unchanged; equality filtering happens afterwards.
     */
    private fun onDataChange() {
        muscleVersion.value += 1
    }

    private fun createPagingDiffer(): AsyncPagingDataDiffer<MaterialTypeBean> {
        return AsyncPagingDataDiffer(
            MaterialTypeBeanDiffCallback(),
            MaterialTypeBeanUpdateCallback(::onDataChange)
        )
    }

    /**
     * The map body runs on Dispatchers.IO because of flowOn. The StateFlow's initial 0 triggers
     * one pass with an empty snapshot, producing empty data first.
     */
    private fun createMuscleDataFlow(): Flow<MuscleData> {
        return muscleVersion.map {
            TimingLogger.logStep(TAG, "dataFlow")

            val snapshot = pageDiffer.snapshot()
            val muscleData = if (snapshot.isEmpty()) {
                MuscleData(emptyList(), emptyList(), emptyMap(), emptyMap())
            } else {
                val itemTypes = snapshot.items

                LogUtils2.e3(itemTypes.map { it.getLanguage("zh") }, itemTypes.map { it.className })

                // All muscle rows for the region are loaded again on every version change. They
                // are not paged.
                val musclesData = TelsaTecDatabase.getDatabase(AppUtils.getApplication())
                    .getMuscleDao().getByDomestic(isDomestic())

                TimingLogger.logStep(
                    TAG,
                    " musclesData",
                    musclesData.size
                )

                val manMaterials = mutableMapOf<String, MutableList<MuscleBean>>()
                val womanMaterials = mutableMapOf<String, MutableList<MuscleBean>>()

                musclesData.forEach { muscle ->
                    val list = if (muscle.isMan) {
                        manMaterials
                    } else {
                        womanMaterials
                    }.getOrPut(muscle.className) { mutableListOf() }

                    // Tag is sex letter, upper-cased first letter of the name, then the muscle's
                    // index within its class before insertion. For example, the first male muscle
                    // named "chest" in its class gets "MC0" and the next male one "MC1".
                    muscle.tagName = buildString {
                        append(if (muscle.isMan) "M" else "F")
                        append(muscle.name.firstOrNull()?.uppercaseChar())
                        append(list.size)
                    }

                    list.add(muscle)

                    // Cache state is recomputed on each rebuild: 1 when the loader reports the
                    // muscle cached, otherwise -1.
                    if (cacheController.isCached(muscle)) {
                        muscle.cacheState.value = 1
                    } else {
                        muscle.cacheState.value = -1
                    }

                    // Case-insensitive match; other muscles keep whatever blendType they already
                    // had.
                    if (muscle.name.equals("Tattoo", true)) {
                        muscle.blendType = 1
                    }
                }

                LogUtils2.e3(manMaterials.keys)

                TimingLogger.logStep(
                    TAG,
                    "manMaterials",
                    manMaterials.size,
                    "womanMaterials",
                    womanMaterials.size
                )

                val manClassifications: MutableList<MaterialTypeBean> = mutableListOf()

                // Classifications follow the key order of manMaterials, i.e. first appearance in
                // the database rows, not paging order. Classes with no loaded MaterialTypeBean yet
                // are left out until a later page brings them.
                manMaterials.entries.forEach { mutableEntry ->
                    val types = itemTypes.firstOrNull { it.className == mutableEntry.key }
                    if (types != null) {
                        manClassifications += types
                    }
                }

                TimingLogger.logStep(TAG, "manClassifications", manClassifications.size)

                val womanClassifications: MutableList<MaterialTypeBean> = mutableListOf()

                womanMaterials.entries.forEach { mutableEntry ->
                    val types = itemTypes.firstOrNull { it.className == mutableEntry.key }
                    if (types != null) {
                        womanClassifications += types
                    }
                }

                TimingLogger.logStep(TAG, "womanClassifications", womanClassifications.size)

                val data = MuscleData(
                    manClassifications = manClassifications,
                    womanClassifications = womanClassifications,
                    manMaterials = manMaterials,
                    womanMaterials = womanMaterials
                )

                data
            }

            muscleData
        }.flowOn(Dispatchers.IO).distinctUntilChanged()
    }

    private fun createCollectionFlow(): Flow<List<CollectionBean>> {
        return collectionDao.observeCollections(getType(), isDomestic())
    }

    companion object {
        private const val TAG = "MuscleDataFactory"
        private const val sexKey = "sex"
        private const val classKey = "class"

        fun noOp() {}

        @OptIn(ExperimentalPagingApi::class)
        private fun createPagingFlow(): Flow<PagingData<MaterialTypeBean>> {
            val isDomestic = AppFeatures.isDomestic()
            val category = if (isDomestic) "domestic" else "foreign"
            val pagingConfig = PagingConfig(pageSize = 20)

            return Pager(
                config = pagingConfig,
                remoteMediator = MaterialTypeRemoteMediator(
                    TelsaTecDatabase.getDatabase(AppUtils.getApplication()),
                    RetrofitFactory.getRetrofit("https://privacy.app.example/").create(MaterialApi::class.java),
                    category
                ),
                pagingSourceFactory = { createPagingSource() }
            ).flow
        }

        /**
         * Paging invalidates sources, so the factory must return a fresh PagingSource each time;
         * this builds a new one per call.
         */
        private fun createPagingSource(): PagingSource<Int, MaterialTypeBean> {
            val isDomestic = AppFeatures.isDomestic()
            return TelsaTecDatabase.getDatabase(AppUtils.getApplication()).getMaterialTypeDao().getPagingSource(isDomestic)
        }
    }

}
