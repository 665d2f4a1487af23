/*
 * Pages through search results from a PageableRequest loader, filters out repeated image ids,
 * transforms each SearchImage into T and keeps the results in an in-memory list. appendMoreData
 * runs under the mutex and loads at most one page per call. On the first call it uses the initial
 * cursor; after that it asks the loader for the next cursor based on the previous response, then
 * fetches, filters and transforms, and finally stores the new cursor and response. loadItems
 * returns slices of the accumulated list and triggers one append when the requested start is past
 * the loaded end. totalCount caps loading, and it is lowered to the current item count whenever
 * the loader or the results show there is no more data.
 */
package com.ralbenex.database.search

import android.util.Log
import androidx.annotation.IntRange
import androidx.collection.mutableIntSetOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toCollection
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.LogUtils2
import unnamed.PageableRequest
import unnamed.SearchImage

/**
 * pageSize caps how many items one append adds, and totalCount is the upper bound on all items,
 * defaulting to one page. transform maps each accepted image to the stored type.
 */
class PagedSearchRepository<P : Any, R : Any, T>(
    val key: String,
    @PublishedApi internal val loader: PageableRequest<P, R>,
    @PublishedApi internal val mutex: Mutex = Mutex(),
    @IntRange(1, MAX_PAGE_SIZE.toLong())
    private val pageSize: Int = MAX_PAGE_SIZE,
    totalCount: Int = MAX_PAGE_SIZE,
    private val allowDuplicates: Boolean = false,
    transparentImage: Boolean = true,
    private val transform: suspend (SearchImage) -> T
) {

    var totalCount: Int = totalCount
        private set

    private val items = ArrayList<T>()
    /**
     * Ids already accepted by filterSequence, consulted only when allowDuplicates is false.
     */
    private val seenIds = mutableIntSetOf()

    /**
     * Built once from key with the page_size and transparent_image settings, then replaced after
     * each successful append by the cursor that produced the latest page.
     */
    @PublishedApi
    internal var cursor: P = loader.obtainParameter(
        key,
        mapOf("page_size" to pageSize,
              "transparent_image" to transparentImage, )
    )

    /**
     * The last fetched response. Null means no page has been loaded yet, which makes
     * appendMoreData use the initial cursor.
     */
    private var result: R? = null

    val itemCount: Int
        get() = items.size

    var verified: Boolean? = null

    fun canLoadMore() = items.size < totalCount

    /**
     * 查询已经全部加载了，以后不用再请求
     */
    fun markExhausted() {
        // Setting totalCount to the current size makes canLoadMore false and brings
        // appendMoreData's requestCount to zero.
        totalCount = items.size
    }

    /**
     * The filter is lazy, so ids are recorded only for elements actually pulled. Under
     * take(requestCount), images past the limit stay unrecorded. seenIds.add returns false for an
     * id already present, which drops the duplicate.
     */
    fun filterSequence(sequence: Sequence<SearchImage>): Sequence<SearchImage> =
        sequence.filter { item ->
            when {
                allowDuplicates -> true
                // Items with id 0 always pass and are never recorded, so several of them can
                // be kept.
                item.id == 0 -> true
                else -> seenIds.add(item.id)
            }
        }

    /**
     * 加载更多数据并添加到现有数据中
     */
    suspend fun appendMoreData() {
        mutex.withLock {
            // Example: with pageSize 100 and totalCount 250, 245 loaded items give requestCount 5,
            // and 200 loaded items give 50.
            val requestCount = pageSize.coerceAtMost(totalCount - items.size)
            if (requestCount <= 0) {
                markExhausted()
                return
            }

            // The size passed to nextPage is at least 10, so a requestCount of 5 asks for 10 while
            // take still keeps only 5.
            val requestSize = requestCount.coerceAtLeast(MIN_REQUEST_COUNT)

            log("appendMoreData: requestCount = $requestSize, current size = ${items.size}, requestSize = $totalCount")

            val nextCursor: P;
            if(result == null) {
                // 第一次加载数据, 使用初始的cursor，应该对应着我们的搜索条件的
                nextCursor = cursor;
            }else {
                // 根据上一页的结果获取下一页的光标
                nextCursor = loader.nextPage(
                    cursor,
                    result!!,
                    requestSize
                ) ?: run {
                    markExhausted()
                    return;
                }
            }

            log("appendMoreData: searching")
            // An engine with no response for this cursor has no further pages.
            val nextResult = loader.fetchResponse(nextCursor) ?: run {
                markExhausted()
                return
            }
            log("appendMoreData: search completed")

            // A null item sequence counts as empty, which leads to markExhausted below.
            val loadedSequence = loader.extractItems(nextResult) ?: emptySequence();

            val realSequence = filterSequence(loadedSequence);
            val count = items.size

            // Transforms each filtered image in order and appends it straight into items. An
            // exception from transform propagates out of the lock after the page's earlier items
            // have already been added.
            TransformingFlow(
                realSequence
                    .take(requestCount)
                    .asFlow()
            ) { image ->
                try {
                    transform(image)
                } catch (e: Throwable) {
                    // The item was not added, so a later call may pull it again.
                    seenIds.remove(image.id)
                    throw e
                }
            }.toCollection(items)

            // Reached only after collection completes, so a failed transform leaves cursor and
            // result unchanged and the next call repeats the same cursor step.
            this.cursor = nextCursor
            this.result = nextResult

            // 没有新增的图片，认为不存在更多
            if (count == items.size) {
                log("appendMoreData: no new data added, completing")
                markExhausted()
            } else {
                log("appendMoreData: data size changed from $count to ${items.size}")
            }
        }
    }


    /**
     * 从指定起始偏移开加载指定数量的数据项
     * @param startIndex 起始偏移量
     * @param loadSize 需要加载的数据项数量
     * @return 加载到的数据项
     */
    suspend fun loadItems(
        startIndex: Int, loadSize: Int
    ): List<T> {
        // Example: with 50 items, startIndex 40 and loadSize 20 give count 10, while startIndex 50
        // gives 0 and triggers one append.
        var count = loadSize.coerceAtMost(items.size - startIndex);
        if (count <= 0) {
            if (canLoadMore()) {
                // Only one page is appended per call, so a start far past the loaded end can still
                // return an empty list.
                this.appendMoreData();
                count = loadSize.coerceAtMost(items.size - startIndex);
            }
        }
        if (count <= 0) {
            return listOf();
        }
        // Copies the slice into a new list while holding the mutex, so the returned list does not
        // change when items grows later.
        return mutex.withLock {
            List(count) { items[startIndex + it] };
        }
    }


    /**
     * Runs only while verified is null. fn receives the query string the loader derives from the
     * current cursor.
     */
    fun verify(fn: (query: String) -> Boolean) {
        if (verified != null)
            return;
        try {
            verified = fn(loader.getCursor(cursor));
        } finally {
            if (DEFAULT_VERIFY) {
                logWithConfig {
                    LogUtils2.e("verification", verified, verified != false, loader.getCursor(cursor))
                }
            }
            if (verified != false) {
                logWithConfig {
                    LogUtils2.e("verification failed, query: " + loader.getCursor(cursor))
                }
                markExhausted()
            }
        }
    }

    // 以调用时的日志配置输出日志，输出后恢复原来的配置
    private inline fun logWithConfig(block: () -> Unit) {
        val depth = LogUtils2.config.depth
        val offset = LogUtils2.config.offset
        if (LogUtils2.config.enabled) {
            val previousDepth: Int
            val previousOffset: Int
            synchronized(LogUtils2.config) {
                previousDepth = LogUtils2.config.depth
                previousOffset = LogUtils2.config.offset
            }
            LogUtils2.config.depth = depth
            LogUtils2.config.offset = offset
            try {
                block()
            } finally {
                synchronized(LogUtils2.config) {
                    // Restores the earlier values only if depth and offset still equal those set
                    // above.
                    if (LogUtils2.config.depth == depth && LogUtils2.config.offset == offset) {
                        LogUtils2.config.depth = previousDepth
                        LogUtils2.config.offset = previousOffset
                    }
                }
            }
        }
    }

    /**
     * 在锁内执行函数
     */
    suspend inline fun <T> withLock(fn: () -> T): T = mutex.withLock(action = fn);

    /**
     * Maps each SearchImage through transform as it is emitted, without buffering, so transform
     * exceptions surface from emit.
     */
    private class TransformingFlow<T>(
        private val flow: Flow<SearchImage>,
        private val transform: suspend (SearchImage) -> T,
    ) : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            flow.collect(TransformingCollector(collector, transform))
        }

        private class TransformingCollector<T>(
            private val downstream: FlowCollector<T>,
            private val transform: suspend (SearchImage) -> T,
        ) : FlowCollector<SearchImage> {
            override suspend fun emit(value: SearchImage) {
                downstream.emit(transform(value))
            }
        }
    }

    companion object {
        /**
         * Upper bound for pageSize and the default for both pageSize and totalCount.
         */
        const val MAX_PAGE_SIZE = 100;
        const val MIN_REQUEST_COUNT = 10;

        const val DEFAULT_VERIFY = true;

        /**
         * Logs at warning level under the ImageRepository tag, including the throwable when one is
         * given.
         */
        fun log(msg: String, t: Throwable? = null) {
            if (t == null) {
                Log.w("ImageRepository", msg)
                return
            }
            Log.w("ImageRepository", msg, t)
        }
    }
}
