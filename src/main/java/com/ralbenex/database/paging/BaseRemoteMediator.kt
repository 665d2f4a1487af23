/*
 * Gates Paging network refreshes on a per-cache timestamp kept in MMKV. initialize compares that
 * timestamp with cacheDuration to launch or skip the initial refresh. load marks and seeds a first
 * run, then hands off to performLoad, which asks the subclass for update info and network data and
 * then a database write. The timestamp is rewritten only after a successful load that reaches the
 * end of pagination.
 */
package com.ralbenex.database.paging

import android.util.Log
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.tencent.mmkv.MMKV
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

@OptIn(ExperimentalPagingApi::class)
abstract class BaseRemoteMediator<Key : Any, Value : Any> : RemoteMediator<Key, Value>() {

    companion object {
        const val TAG = "BaseRemoteMediator"
        const val REMOTE_UPDATE_TIME_SUFFIX = "_remote_update_time"

        /** 由缓存名生成本地时间戳存储 key */
        fun formatKey(name: String): String = "${name}$REMOTE_UPDATE_TIME_SUFFIX"
    }

    abstract val cacheName: String

    /** 缓存时间（默认 24 小时），子类可覆写 */
    open val cacheDuration: Duration = 24.hours

    /**
     * 延迟加载 MMKV
     */
    val mmkv: MMKV by lazy { MMKV.defaultMMKV() }

    /** 本地时间戳 存储key*/
    val cacheKey: String
        get() = formatKey(cacheName)

    /**
     * 判断缓存是否过期
     */
    open suspend fun isCacheExpired(): Boolean {
        val key = cacheKey
        // A missing key reads as 0, so a cache that was never stored always counts as expired.
        val lastUpdateTime = mmkv.decodeLong(key, 0L)
        val currentTime = System.currentTimeMillis()

        // A stored time in the future, such as after the device clock moved back, is treated as
        // expired instead of giving a negative age.
        if(lastUpdateTime > currentTime){
            Log.d(TAG, "cacheIsExpired:$key, lastUpdateTime > currentTime")
            return true
        }

        // Example: with 24 hours and an update 20 hours ago, the remainder is 4 hours; this value
        // is only logged.
        val remainingTime = cacheDuration - (currentTime - lastUpdateTime).milliseconds

        Log.d(TAG, "cacheIsExpired:$key, Remaining expiration time $remainingTime")

        // The comparison is strict, so exactly 24 hours elapsed is still not expired.
        return currentTime - lastUpdateTime > cacheDuration.inWholeMilliseconds
    }

    /**
     * Only a refresh or an empty paging state goes on to fetch; other loads make performLoad
     * report end of pagination at once.
     */
    open suspend fun isEffectiveLoadType(
        loadType: LoadType,
        state: PagingState<Key, Value>
    ): Boolean = loadType == LoadType.REFRESH || state.isEmpty()

    /**
     * 判断是否需要加载默认缓存数据
     */
    fun isFirstLoad(): Boolean {
        val key = cacheKey
        // -1 marks a key that was never written; storing 0 makes later calls return false while
        // isCacheExpired still sees the cache as expired.
        val firstLoad = mmkv.decodeLong(key, -1) == -1L
        if (firstLoad) mmkv.encode(key, 0)
        return firstLoad
    }

    /** 加载默认缓存数据 如果有 */
    open suspend fun loadDefaultData() {
        // Do nothing by default
    }

    override suspend fun initialize(): InitializeAction {
        return if (isCacheExpired()) {
            Log.d(TAG, "cache is Expired")
            InitializeAction.LAUNCH_INITIAL_REFRESH
        } else {
            Log.d(TAG, "cache is not Expired")
            InitializeAction.SKIP_INITIAL_REFRESH
        }
    }

    final override suspend fun load(
        loadType: LoadType,
        state: PagingState<Key, Value>
    ): MediatorResult {
        return try {
            val firstLoad = isFirstLoad()
            if (firstLoad) {
                // A failure while loading default data is only logged, so the network load still
                // runs.
                try {
                    Log.d(TAG, "load default data $cacheName")
                    loadDefaultData()
                } catch (e: Exception) {
                    Log.e(TAG, "load default data error", e)
                }
            }
            val result = performLoad(firstLoad, loadType, state)
            // A success that is not yet at the end of pagination leaves the old timestamp in
            // place.
            if (result is MediatorResult.Success && result.endOfPaginationReached) {
                updateCacheTime()
            }
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, "load error", e)
            MediatorResult.Error(e)
        }
    }

    open fun toValueList(list: List<Value>): List<Value> = list

    suspend fun performLoad(
        firstLoad: Boolean,
        loadType: LoadType,
        state: PagingState<Key, Value>
    ): MediatorResult {
        if (!isEffectiveLoadType(loadType, state)) {
            Log.d(TAG, "effectiveLoadType false")
            return MediatorResult.Success(true)
        }

        val updateInfo = getUpdateInfo()

        // A null result means proceed; an UpdateInfo whose update is false skips the fetch and
        // reports end of pagination.
        if (updateInfo != null && !updateInfo.update) {
            Log.d(TAG, "no update info${updateInfo.tag}")
            return MediatorResult.Success(true)
        }

        val networkData = loadNetworkData(firstLoad, loadType, state)
        val localDataList = toValueList(networkData.data)

        // updateInfo is passed on so the subclass can use it, for example by running its
        // completion callback.
        writeDataToDb(localDataList, updateInfo)
        return MediatorResult.Success(networkData.endOfPaginationReached)
    }

    fun updateCacheTime() {
        val key = cacheKey
        mmkv.encode(key, System.currentTimeMillis())
        Log.d(TAG,"setCacheUpdateTime:$key")
    }

    abstract suspend fun getUpdateInfo():UpdateInfo?

    /** 统一网络加载 用于加载分页数据*/
    abstract suspend fun loadNetworkData(
        firstLoad: Boolean,
        loadType: LoadType,
        state: PagingState<Key, Value>
    ): NetworkData<Value>


    /**写入数据库*/
    abstract suspend fun writeDataToDb(dataList: List<Value>, updateInfo: UpdateInfo? = null)


    /**
     * update decides whether performLoad fetches, tag only appears in a log here, and
     * runUpdateComplete does nothing when updateComplete is null.
     */
    data class UpdateInfo(
        val update:Boolean,
        val tag:Any? = null,
        val updateComplete:(suspend (UpdateInfo)->Unit)? = null
    ){
        suspend fun runUpdateComplete(){
            updateComplete?.invoke(this)
        }
    }

    data class NetworkData<T>(val data: List<T>, val endOfPaginationReached: Boolean)

}
