/*
 * Pages rows from a ContentResolver by integer offset, running each load on the IO dispatcher and
 * turning any exception into a logged error result. The first load counts rows and caches that
 * count in totalCount, and later loads reuse it. Each load then has the subclass query a window
 * and map the cursor into values. Keys are row offsets, so prevKey and nextKey mark where
 * neighbouring pages start.
 */
package com.ralbenex.album.datasource.paging

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.paging.util.getClippedRefreshKey
import androidx.room.paging.util.getLimit
import androidx.room.paging.util.getOffset
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LogUtils2
import unnamed.StateChecks

/**
 * Offset-keyed [PagingSource] whose rows are read through a [ContentResolver].
 */
@SuppressLint("RestrictedApi")
abstract class ContentResolverPagingSource<Value : Any>(val resolver: ContentResolver) :
    PagingSource<Int, Value>() {

    // -1 until the row count has been fetched
    val totalCount: AtomicInteger = AtomicInteger(-1)

    /**
     * When true, loadRows clamps the window to totalCount and skips the query for windows that lie
     * wholly past the end.
     */
    var isBoundsChecked = false

    /**
     * Builds a page from the rows that block returns, using the same key rules as loadRows;
     * allowEmpty lets an empty result keep a next key unless a short page or the end of itemCount
     * stops it.
     */
    fun load(
        params: LoadParams<Int>,
        itemCount: Int,
        allowEmpty: Boolean = false,
        block: (offset: Int, limit: Int) -> List<Value>
    ): LoadResult.Page<Int, Value> {
        val key = params.key ?: 0
        val limit = getLimit(params, key)
        val offset = getOffset(params, key, itemCount)
        val data = block(offset, limit)
        val nextPosToLoad = offset + data.size
        // Paging stops on a short page or once the end reaches itemCount; for example, offset 40,
        // limit 20 and 15 rows returned gives no next key.
        val nextKey = if (
            (!allowEmpty && data.isEmpty()) ||
            data.size < limit ||
            nextPosToLoad >= itemCount
        )
            null
        else
            nextPosToLoad

        val prevKey = if (offset > 0 && data.isNotEmpty())
            offset
        else
            null

        return LoadResult.Page(
            data,
            prevKey,
            nextKey,
            offset,
            max(0, itemCount - nextPosToLoad)
        )
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> {
        return withContext(Dispatchers.IO) {
            try {
                val count = totalCount.get()
                // A value of -1 means no count has been taken yet, so this load counts the rows
                // before reading any.
                if (count == -1) {
                    return@withContext fetchPage(params)
                } else {
                    return@withContext loadRows(params, count)
                }
            } catch (e: Exception) {
                LogUtils2.e3(e)
                return@withContext LoadResult.Error(e)
            }
        }
    }

    abstract suspend fun countRows(resolver: ContentResolver): Int

    abstract suspend fun mapCursor(cursor: Cursor): List<Value>

    abstract suspend fun query(contentResolver: ContentResolver, offset: Int, limit: Int): Cursor?

    internal suspend fun loadRows(params: LoadParams<Int>, totalCount: Int): LoadResult<Int, Value> {
        val key = params.key ?: 0
        val requestedLoadSize = getLimit(params, key)
        val requestedStartIndex = getOffset(params, key, totalCount)
        val list = if (isBoundsChecked && requestedLoadSize <= 0) {
            emptyList<Value>()
        } else {
            val clampedResponseSize =
                if (isBoundsChecked) {
                    // With start 90, size 20 and total 100, lastIndex is 99 and the clamped size
                    // is 10. A start of 100 or more gives 0 or less, so the query is skipped and
                    // the page is empty.
                    val lastIndex = min(requestedStartIndex + requestedLoadSize, totalCount) - 1
                    (lastIndex - max(requestedStartIndex, 0) + 1)
                } else {
                    requestedLoadSize
                }

            if (isBoundsChecked && clampedResponseSize <= 0) {
                emptyList<Value>()
            } else {

                // Request page from source
                val cursor = query(
                    resolver,
                    requestedStartIndex,
                    requestedLoadSize
                )

                // A missing cursor becomes an empty final page only when the count is zero; with
                // rows counted, StateChecks.fail() is reached instead.
                if (cursor == null) {
                    if (totalCount == 0) {
                        return LoadResult.Page(
                            emptyList(), null, null
                        )
                    }
                    StateChecks.fail()
                }

                cursor!!.use {
                    mapCursor(cursor)
                }
            }
        }

        // Build LoadResult Page
        val nextPosToLoad = requestedStartIndex + list.size
        val nextKey = if (
            list.isEmpty() ||
            list.size < requestedLoadSize ||
            nextPosToLoad >= totalCount
        )
            null
        else
            nextPosToLoad

        val prevKey = if (requestedStartIndex > 0 && list.isNotEmpty())
            requestedStartIndex
        else
            null

        // itemsAfter counts the rows past this page, floored at zero; a start of 20 with 20 rows
        // and a total of 50 gives 10.
        val page = LoadResult.Page(
            list,
            prevKey,
            nextKey,
            requestedStartIndex,
            max(0, totalCount - nextPosToLoad),
        )

        // Validate load state
        return if (invalid) LoadResult.Invalid() else page
    }

    /**
     * Takes the first load: it stores the row count for later loads, then reads the requested
     * window.
     */
    internal suspend fun fetchPage(params: LoadParams<Int>): LoadResult<Int, Value> {
        val size = countRows(resolver)
        totalCount.set(size)
        return loadRows(params, size)
    }

    override val jumpingSupported: Boolean
        get() = true

    /**
     * Room's helper starts a refresh about half an initial load before the anchor position, never
     * below zero.
     */
    override fun getRefreshKey(state: PagingState<Int, Value>): Int? {
        return state.getClippedRefreshKey()
    }

}
