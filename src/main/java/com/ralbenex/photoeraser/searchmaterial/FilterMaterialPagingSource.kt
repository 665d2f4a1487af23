/*
 * Serves filter effects to Paging one section per page, treating the sections of three
 * SectionedList sources as one list with a global Int key. load caches the section total, asks
 * getItemsAt for the effects at the key and links the neighbouring keys. getItemsAt maps that key
 * to a source and a local section.
 */
package com.ralbenex.photoeraser.searchmaterial

import androidx.compose.ui.util.fastForEachIndexed
import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.util.concurrent.atomic.AtomicInteger
import unnamed.ArtEffectCategory
import unnamed.ArtEffectGroup
import unnamed.EffectSectionList
import unnamed.FilterEffectGroup
import unnamed.SectionedList
import unnamed.StableLayoutItem

internal class FilterMaterialPagingSource : PagingSource<Int, StableLayoutItem>() {
    /**
     * List order fixes key order: the first source's sections take the lowest keys, then the
     * second's, then the third's.
     */
    private val filters: List<SectionedList> =
        listOf(ArtEffectCategory(), ArtEffectGroup(), EffectSectionList())
    /**
     * -1 means not counted yet; after the first load the total is reused.
     */
    private val cachedTotal = AtomicInteger(-1)

    /**
     * The number of sections across all filters, one page per section.
     */
    private fun countItems() = filters.sumOf { it.getSections().size }

    private fun getItemsAt(startPosition: Int): List<StableLayoutItem> {
        // The local index is the key minus the section counts of earlier sources; e.g. counts 3,
        // 2, 4 and key 4 give source 1, section 1.
        filters.fastForEachIndexed { index, layoutList ->
            if (startPosition - filters
                    .subList(0, index)
                    .sumOf { it.getSections().size } < layoutList.getSections().size
            ) {
                // A section that is not a FilterEffectGroup makes the cast throw, which load
                // returns as LoadResult.Error.
                val  list =
                    (layoutList.getSections()[startPosition -
                            filters.subList(0, index).sumOf { it.getSections().size }] as FilterEffectGroup)
                        .artEffectList;

                // The first section of each filter may start with an "unset" entry, which is skipped
                if (startPosition - filters.subList(0, index).sumOf { it.getSections().size } == 0 && list.isNotEmpty()) {
                    val first =  list.first()

                    return  if (first.isUnset())  {
                        // A section holding only the unset entry yields an empty page.
                        if(list.size == 1) {
                            listOf()
                        } else {
                            list.subList(1 ,list.size)
                        }
                    } else {
                        list
                    }
                } else {
                    return list;
                }

            }
        }
        // Reached when the key lies past the last section.
        return emptyList()
    }

    override fun getRefreshKey(state: PagingState<Int, StableLayoutItem>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        // prevKey + 1 or nextKey - 1 both give the key of the page nearest the anchor.
        return state.closestPageToPosition(anchorPos)?.prevKey?.plus(1)
            ?: state.closestPageToPosition(anchorPos)?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StableLayoutItem> {
        return try {
            val total = cachedTotal.get().let {
                if (it != -1) it else {
                    val countItems = countItems()
                    cachedTotal.set(countItems)
                    countItems
                }
            }
            val upperBound = total - 1
            val lowerBound = 0
            val startPosition: Int = params.key ?: lowerBound
            val data = getItemsAt(startPosition)
            LoadResult.Page(
                data = data,
                prevKey = when (startPosition) {
                    lowerBound -> null
                    else -> startPosition - 1
                },
                nextKey = when (startPosition) {
                    upperBound -> null
                    else -> startPosition + 1
                })
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
    }
}
