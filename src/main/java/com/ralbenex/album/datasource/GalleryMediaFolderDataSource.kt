package com.ralbenex.album.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ralbenex.album.datasource.bean.MediaFolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LogUtils2
import unnamed.MediaLoader
import unnamed.MediaType2

internal class GalleryMediaFolderDataSource(
            private val mediaRepository: MediaLoader,
            private val query: MediaType2
        ) : PagingSource<Int, MediaFolder>() {

            /**
             * No refresh key is kept, so a refresh always starts again from the first page.
             */
            override fun getRefreshKey(state: PagingState<Int, MediaFolder>): Int? {
                return null
            }

            /**
             * Loads one page of media folders on the IO dispatcher. The key is the page index.
             *
             * @param [params] [LoadParams] with details on the load, including requested size.
             *
             * @return a [LoadResult.Page] with the folders, [LoadResult.Invalid] for an
             *   [InvalidException], or [LoadResult.Error] for any other failure.
             */
            override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaFolder> {
                try {
                    return withContext<LoadResult.Page<Int, MediaFolder>>(Dispatchers.IO) {
                        // A null key is the initial load, which starts at page 0.
                        var requestPage = params.key ?: DEFAULT_FIRST_PAGE_INDEX
                        // Key -1 with placeholders on gives an empty page that reports 20
                        // placeholder items after it and points the next load at page 0. Without
                        // placeholders the load simply starts at page 0.
                        if (requestPage == -1) {
                            if (params.placeholdersEnabled) {// 开启占位请开启 PagedList.Config.Builder#setEnablePlaceholders() ，默认开启
                                return@withContext LoadResult.Page(listOf(), null, DEFAULT_FIRST_PAGE_INDEX, DEFAULT_FIRST_PAGE_INDEX, DEFAULT_PAGE_SIZE)
                            } else {
                                requestPage = DEFAULT_FIRST_PAGE_INDEX
                            }
                        }
                        val nextPage: Int
                        val list = withContext(Dispatchers.IO) {
                            mediaRepository.loadFolders(
                                query,
                                requestPage,
                                params.loadSize
                            )
                        }

                        // An empty result sets no next key, which ends forward paging.
                        if (list.isEmpty()) {// 如果列表为空返回
                            return@withContext LoadResult.Page(list, null, null, DEFAULT_FIRST_PAGE_INDEX, DEFAULT_FIRST_PAGE_INDEX)
                        } else {// 如果列表不为空返回
                            nextPage = requestPage + 1
                        }

                        // prevKey is always null, so only forward loads happen. For example,
                        // loading page 2 gives next key 3.
                        LoadResult.Page(list, null, nextPage)
                    }
                } catch (exception: Exception) {
                    LogUtils2.error("test_", exception)
                    // Cancellation must be rethrown so the coroutine still cancels instead of
                    // being turned into a LoadResult.Error.
                    if (exception is CancellationException) {
                        throw exception
                    }

                    return if (exception is InvalidException) {
                        LoadResult.Invalid()
                    } else {
                        LoadResult.Error(exception)
                    }
                }
            }

            companion object {
                private const val DEFAULT_FIRST_PAGE_INDEX = 0
                private const val DEFAULT_PAGE_SIZE = 20
            }
        }
