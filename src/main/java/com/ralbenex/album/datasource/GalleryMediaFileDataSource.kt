/*
 * PagingSource that loads pages of MediaFile from the MediaLoader, filtered by the media query and
 * optional bucket, with the page index as the key. Each load runs on the IO dispatcher and asks
 * for loadSize rows.
 */
package com.ralbenex.album.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ralbenex.album.datasource.bean.MediaFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import unnamed.LogUtils2
import unnamed.MediaLoader
import unnamed.MediaType2

class GalleryMediaFileDataSource(
	private val repository: MediaLoader,
	val mediaQuery: MediaType2,
	val bucketId: Long?
) : PagingSource<Int, MediaFile>() {
	/**
	 * A null key makes a refresh start again from page 0.
	 */
	override fun getRefreshKey(state: PagingState<Int, MediaFile>): Int? = null
	override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaFile> {

		return try {
			withContext(Dispatchers.IO) {

				// The first load has a null key, which becomes page 0.
				var nextPage = params.key ?: 0
				LogUtils2.log("test_", nextPage)

				// For key -1 with placeholders on, the result is an empty page with next key 0 and
				// loadSize placeholders after it; with placeholders off it loads page 0.
				if (nextPage == -1) {
					if (params.placeholdersEnabled) {
						return@withContext LoadResult.Page(emptyList(), null, 0, 0, params.loadSize)
					}
					nextPage = 0
				}

				val mediaFiles = withContext(Dispatchers.IO) {
					repository.queryMediaFiles(mediaQuery, nextPage, params.loadSize, bucketId)
				}

				// An empty result ends paging. Otherwise the next key is nextPage + 1, so page 2
				// leads to 3.
				if (mediaFiles.isEmpty())
					LoadResult.Page(mediaFiles, null, null, 0, 0)
				else
					LoadResult.Page(mediaFiles, null, nextPage + 1)
			}
		} catch (e: Exception) {
			LogUtils2.logError("test_", e)
			// Cancellation is rethrown so it is not turned into an error page.
			if (e is CancellationException) throw e
			// LoadResult.Invalid tells Paging to replace this source.
			if (e is InvalidException) LoadResult.Invalid() else LoadResult.Error(e)
		}
	}
}
