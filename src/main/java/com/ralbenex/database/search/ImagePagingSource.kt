/*
 * Serves pages of search results to the Paging library from a PagedSearchRepository, with integer
 * offsets as page keys. While the repository's shared verified field is still null, a load first
 * runs the repository's cursor query through the text checker and stores the outcome there. A
 * refresh starting at offset zero calls the fetcher with the repository key before items are read
 * from the offset. Errors are logged and returned as an error result after a minimum delay, and
 * debug logging goes through logScoped.
 */
package com.ralbenex.database.search

import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.delay
import unnamed.LogUtils2
import unnamed.AppLogger as LogVolume

class ImagePagingSource<T : Any>(
    private val source: PagedSearchRepository<*, *, T>,
    private val searcher: TextSearchChecker,
    private val fetcher: suspend (String) -> Unit = {},
) : PagingSource<Int, T>() {
    // Returning null makes every refresh start from the default key, which becomes offset 0.
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val startTime = System.currentTimeMillis()
        return try {
            // The result is cached on the repository, so if check throws, verified stays null and
            // the next load runs the check again.
            if (source.verified == null) {
                try {
                    val query = source.cursorQuery()
                    source.verified = searcher.check(query)
                } finally {
                    logScoped {
                        LogVolume.debug("verification", source.verified, source.verified != false, source.cursorQuery())
                    }
                    if (source.verified != false) {
                        logScoped {
                            LogVolume.debug("verification failed, query: " + source.cursorQuery())
                        }
                        source.markExhausted()
                    }
                }
            }

            val offset = params.key ?: 0
            // Append keys come from offset plus a non-empty page size, so they are never zero and
            // never trigger the fetcher.
            if (offset == 0 && params is LoadParams.Refresh) {
                fetcher(source.key)
            }

            val count = params.loadSize
            val items = source.loadItems(offset, count)

            // With offset 40 and 20 items returned, the next key is 60; an empty page ends paging.
            val nextKey = if (items.isEmpty()) null else offset + items.size
            // With totalCount 100, offset 40 and 20 items, 40 items remain after this page.
            val itemsAfter = source.totalCount - offset - items.size
            logScoped {
                LogVolume.debug("Bing load: offset=$offset, count=$count, nextKey=$nextKey, itemsAfter=$itemsAfter, data.size=${items.size}")
            }
            LoadResult.Page(items, null, nextKey, itemsAfter = itemsAfter)
        } catch (e: Throwable) {
            LogUtils2.logDebug("${source.loader.getEndpoint()} 搜索失败: ${e.message}")
            LogVolume.error("Bing load: error", e)
            PagedSearchRepository.log("Bing load: error", e)
            // A failed load takes at least two seconds
            val elapsed = System.currentTimeMillis() - startTime
            // A failure after 500 ms waits another 1500 ms, while one after 2000 ms or more
            // returns at once.
            if (elapsed < 2000) delay(2000 - elapsed)
            LoadResult.Error(e)
        }
    }
}

// Runs the log call only when logging is enabled, keeping the method offset and count
// in place for its duration and restoring the previous values afterwards.
private inline fun logScoped(block: () -> Unit) {
    val methodOffset = LogVolume.config.methodOffset
    val methodCount = LogVolume.config.methodCount
    if (!LogVolume.config.isEnabled) return
    val savedOffset: Int
    val savedCount: Int
    synchronized(LogVolume.config) {
        savedOffset = LogVolume.config.methodOffset
        savedCount = LogVolume.config.methodCount
    }
    LogVolume.config.methodOffset = methodOffset
    LogVolume.config.methodCount = methodCount
    try {
        block()
    } finally {
        synchronized(LogVolume.config) {
            // The saved values are restored only if no other caller has changed the offset and
            // count in the meantime.
            if (LogVolume.config.methodOffset == methodOffset && LogVolume.config.methodCount == methodCount) {
                LogVolume.config.methodOffset = savedOffset
                LogVolume.config.methodCount = savedCount
            }
        }
    }
}

// The query text of the repository's current cursor; the type parameters are captured from the
// star-projected repository so the loader accepts its own cursor.
private fun <P : Any, R : Any> PagedSearchRepository<P, R, *>.cursorQuery(): String = loader.getCursor(cursor)
