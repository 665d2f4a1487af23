/*
 * Merges several content-resolver paging sources of media files into one paged list ordered by
 * modification time, newest first. The key is an array with one nullable offset per source, in the
 * order the sources were passed. load turns that array into per-source params with
 * paramsForSource, loads each source in turn and hands the results to mergePages. When two or more
 * sources returned data and together reach the requested size, mergePages keeps only the newest
 * items and re-derives each clipped source's keys and counts from the rows it actually used.
 */
package com.ralbenex.album.datasource.paging

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingSource.LoadResult.Page.Companion.COUNT_UNDEFINED
import androidx.paging.PagingState
import androidx.room.paging.util.getLimit
import androidx.room.paging.util.getOffset
import com.ralbenex.album.datasource.bean.MediaFile
import kotlin.math.max
import unnamed.LogUtils2

@Deprecated("可能有问题，因为现在不会使用了，所以没有测试")
class MergePagingSource(
    private vararg val sources: ContentResolverPagingSource<MediaFile>,
    ) : PagingSource<Array<Int?>, MediaFile>() {

    /**
     * Returning null makes a refresh load with a null key array, which paramsForSource turns into
     * a fresh Refresh of every source from its start.
     */
    override fun getRefreshKey(state: PagingState<Array<Int?>, MediaFile>): Array<Int?>? = null

    init {
        // Invalidation flows one way: when this merged source is invalidated, the callback
        // invalidates every wrapped source as well.
        registerInvalidatedCallback {
            sources.forEach {
                it.invalidate()
            }
        }
        sources.forEach {
            it.isBoundsChecked = true
        }
    }

    /**
     * An all-null array means no source has more pages in that direction, so null is returned to
     * end paging there; a single non-null slot keeps the whole array, with null slots marking
     * sources that are done.
     */
    fun keysOrNull(keys: Array<Int?>): Array<Int?>? =
        if (keys.any { it != null }) {
            keys
        } else {
            null
        }

    /**
     * Rebuilds params of the same kind with the same key and placeholder flag but a new load size;
     * mergePages uses it to size a clipped source's rebuilt page to the items it really
     * contributed.
     */
    fun <T : Any> copyWithLoadSize(params: LoadParams<T>, newLoadSize: Int): LoadParams<T> =
        when (params) {
            is LoadParams.Refresh -> {
                LoadParams.Refresh(params.key, newLoadSize, params.placeholdersEnabled)
            }
            is LoadParams.Append -> {
                LoadParams.Append(params.key, newLoadSize, params.placeholdersEnabled)
            }
            is LoadParams.Prepend -> {
                LoadParams.Prepend(params.key, newLoadSize, params.placeholdersEnabled)
            }
        }

    /**
     * Any Error or Invalid result is returned at once and the other pages are dropped. Keys are
     * kept per slot, and counts are summed with sumCounts.
     */
    fun mergePages(
        pages: List<LoadResult<Int, MediaFile>?>,
        perSourceParams: Array<LoadParams<Int>?>,
        targetLoadSize: Int,
        isPrepend: Boolean,
    ): LoadResult<Array<Int?>, MediaFile> {
        val mergedData = mutableListOf<MediaFile>()
        val prevKeys = Array<Int?>(pages.size) { null }
        val nextKeys = Array<Int?>(pages.size) { null }

        var itemsBefore = 0
        var itemsAfter = 0
        var validPages = 0

        pages.forEachIndexed { index, page ->
            when (page) {
                is LoadResult.Error -> return LoadResult.Error(page.throwable)
                is LoadResult.Invalid -> return LoadResult.Invalid()
                is LoadResult.Page -> {
                    LogUtils2.log(index, page.data.size)
                    prevKeys[index] = page.prevKey
                    nextKeys[index] = page.nextKey
                    itemsBefore = sumCounts(itemsBefore, page.itemsBefore)
                    itemsAfter = sumCounts(itemsAfter, page.itemsAfter)
                    mergedData += page.data
                    if (page.data.isNotEmpty()) validPages += 1
                }
                // A null result means the source was skipped because its key slot was null, so the
                // totals around the merged page become unknown.
                null -> {
                    LogUtils2.log(index)
                    itemsBefore = COUNT_UNDEFINED
                    itemsAfter = COUNT_UNDEFINED
                    prevKeys[index] = null
                    nextKeys[index] = null
                }
            }
        }

        // Clipping happens only when at least two sources gave data and the total reaches the
        // target; for example, two sources with 20 items each and a load size of 20 give 40 merged
        // items, of which 20 are kept.
        if (validPages > 1 && mergedData.size >= targetLoadSize) {
            val orderedData = mergedData.sortedBy { -it.modifiedData }
            // Append and Refresh keep the head of the descending list, the newest items; Prepend
            // keeps the tail, the oldest merged items.
            val boundedData = if (!isPrepend) {
                orderedData.subList(0, targetLoadSize).toMutableList()
            } else {
                orderedData.subList(orderedData.size - targetLoadSize, orderedData.size).toMutableList()
            }

            // Counts restart from zero and are rebuilt below from each contributing source, but an
            // undefined count stays undefined.
            itemsBefore = 0.takeIf { itemsBefore != COUNT_UNDEFINED } ?: itemsBefore
            itemsAfter = 0.takeIf { itemsAfter != COUNT_UNDEFINED } ?: itemsAfter

            pages.forEachIndexed { index, pagedRaw ->
                val source = sources[index]
                var paged = pagedRaw as? LoadResult.Page<Int, MediaFile>
                val sourceParams = perSourceParams[index]
                LogUtils2.log(source, paged, sourceParams, boundedData)
                // Sources that were skipped, gave no page or gave no rows keep the keys from the
                // first pass and add no counts.
                if (sourceParams == null || paged == null || paged.data.isEmpty()) return@forEachIndexed

                val sourceData = paged.data
                // Matches by equals, so this keeps the items of this source that survived the
                // clip, in merged order.
                val sourceProvidedData = boundedData.filter { it in sourceData }
                LogUtils2.log(index, sourceData, sourceProvidedData)
                // Re-page this source when only part of its data made it into the merged page
                if (sourceProvidedData.size != sourceData.size) {
                    // Example for an Append with key 40 whose source kept 12 of its 20 rows: limit
                    // 12, offset 40, next offset 52, prevKey 40, and nextKey 52 only if the source
                    // holds more than 52 rows.
                    val clippedParams = copyWithLoadSize(sourceParams, sourceProvidedData.size)
                    val itemCount = source.totalCount.get()
                    val position = clippedParams.key ?: 0
                    val loadSize = getLimit(clippedParams, position)
                    val computedOffset = getOffset(clippedParams, position, itemCount)
                    val nextOffset = (computedOffset + sourceProvidedData.size)

                    prevKeys[index] = if (computedOffset > 0 && sourceProvidedData.isNotEmpty()) {
                        computedOffset
                    } else {
                        null
                    }

                    // A next key is kept only when the clipped page filled its reduced size and
                    // rows remain after it.
                    nextKeys[index] = if (sourceProvidedData.size >= loadSize && nextOffset < itemCount) {
                        nextOffset
                    } else {
                        null
                    }

                    val newPage = LoadResult.Page(
                        data = sourceProvidedData,
                        prevKey = prevKeys[index],
                        nextKey = nextKeys[index],
                        itemsBefore = computedOffset,
                        itemsAfter = max(0, itemCount - nextOffset),
                    )
                    LogUtils2.log(index, newPage, prevKeys, nextKeys)
                    paged = newPage
                }

                // Sources kept whole add their own counts; clipped sources add the counts of the
                // rebuilt page.
                itemsBefore = sumCounts(itemsBefore, paged.itemsBefore)
                itemsAfter = sumCounts(itemsAfter, paged.itemsAfter)
            }
            LogUtils2.log(prevKeys, nextKeys)

            return LoadResult.Page(
                data = boundedData,
                prevKey = keysOrNull(prevKeys),
                nextKey = keysOrNull(nextKeys),
                itemsBefore = itemsBefore,
                itemsAfter = itemsAfter,
            )
        }

        // Without clipping every merged item is returned; sorting is skipped when only one source
        // had data, so its rows keep the order they were loaded in.
        return LoadResult.Page(
            data = if (validPages > 1) mergedData.sortedBy { -it.modifiedData } else mergedData,
            prevKey = keysOrNull(prevKeys),
            nextKey = keysOrNull(nextKeys),
            itemsBefore = itemsBefore,
            itemsAfter = itemsAfter,
        )
    }

    /**
     * COUNT_UNDEFINED is absorbing: 5 and 7 give 12, but 5 and an undefined count give undefined.
     */
    fun sumCounts(accumulator: Int, pageCount: Int): Int =
        if (accumulator == COUNT_UNDEFINED || pageCount == COUNT_UNDEFINED) {
            COUNT_UNDEFINED
        } else {
            accumulator + pageCount
        }

    /**
     * The initial load has no key array, so every source refreshes from its start with the full
     * load size. Otherwise each source gets params of the same kind keyed by its own slot, and a
     * null slot returns null so that source is not loaded at all.
     */
    fun paramsForSource(params: LoadParams<Array<Int?>>, sourceIndex: Int): LoadParams<Int>? {
        val keyArray = params.key
        if (keyArray == null) {
            return LoadParams.Refresh(null, params.loadSize, params.placeholdersEnabled)
        }
        val key = keyArray[sourceIndex]
        if (key == null) {
            return null
        }
        return when (params) {
            is LoadParams.Refresh ->
                LoadParams.Refresh(key, params.loadSize, params.placeholdersEnabled)
            is LoadParams.Append ->
                LoadParams.Append(key, params.loadSize, params.placeholdersEnabled)
            is LoadParams.Prepend ->
                LoadParams.Prepend(key, params.loadSize, params.placeholdersEnabled)
        }
    }
    
    /**
     * Sources are loaded one after another, each asked for the full load size; mergePages then
     * decides how many of the combined rows to return.
     */
    override suspend fun load(params: LoadParams<Array<Int?>>): LoadResult<Array<Int?>, MediaFile> {
        val perSourceParams = Array(sources.size) { sourceIndex ->
            paramsForSource(params, sourceIndex)
        }
        val pages = ArrayList<LoadResult<Int, MediaFile>?>(sources.size)
        sources.forEachIndexed { index, source ->
            val sourceParams = perSourceParams[index]
            val page = sourceParams?.let { nonNullParams ->
                source.load(nonNullParams)
            }
            pages.add(page)
        }

        return mergePages(
            pages = pages,
            perSourceParams = perSourceParams,
            targetLoadSize = params.loadSize,
            isPrepend = params is LoadParams.Prepend,
        )
    }
}
