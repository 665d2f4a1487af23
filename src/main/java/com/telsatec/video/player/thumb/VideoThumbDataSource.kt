/*
 * Pages video thumbnails for Paging, one bitmap per whole second of video, keyed by second index.
 * load picks a start second and page size from the load type, then decodes each frame in turn on
 * the IO dispatcher through getFrame, which asks Glide for the frame at that time scaled to at
 * most 200 pixels. Keys and the counts before and after each page let Paging place thumbnails and
 * jump across the full duration.
 */
package com.telsatec.video.player.thumb

import android.content.Context
import android.graphics.Bitmap
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.RequestFuture

internal class VideoThumbDataSource(
    context: Context,
    private val model: Any,
    duration: Duration
) : PagingSource<Int, Bitmap>() {

    private val requestManager: RequestManager by lazy { Glide.with(context) }
    private val thumbSize = 200
    /**
     * Partial seconds round up, so a 2500 ms video gives 3 thumbnails, at 0, 1 and 2 seconds.
     */
    private val durationSeconds = ceil(duration.inWholeMilliseconds / 1000f).toInt()

    override val jumpingSupported = true

    override fun getRefreshKey(state: PagingState<Int, Bitmap>): Int? {
        // Centres the reload on the anchor: anchor 50 with an initial load size of 30 restarts at
        // second 35, never below 0.
        return ((state.anchorPosition ?: 0) - state.config.initialLoadSize / 2).coerceAtLeast(0)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Bitmap> {
        if (durationSeconds <= 0) {
            return LoadResult.Page(emptyList(), null, null)
        }

        val key = params.key ?: 0
        val maxTime = durationSeconds
        val page = pageSize(params, key)
        val start = startIndex(params, key, maxTime)
        val actual = min(page, maxTime - start)

        return try {
            val frames = withContext(Dispatchers.IO) {
                val loaded = ArrayList<Bitmap>(actual)
                for (offset in 0 until actual) {
                    loaded.add(getFrame(start + offset))
                }
                loaded
            }
            val end = start + frames.size
            // A page shorter than requested means the end was reached, so no append key is given.
            val nextKey = if (frames.isNotEmpty() && frames.size >= page && end < maxTime) end else null
            val prevKey = if (start > 0 && frames.isNotEmpty()) start else null
            // Start and the remaining seconds become the items before and after, so jumps land on
            // the right positions.
            LoadResult.Page(frames, prevKey, nextKey, start, max(0, maxTime - end))
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    // A prepend never reaches below the first frame, so it is limited to the key.
    private fun pageSize(params: LoadParams<Int>, key: Int): Int = when (params) {
        is LoadParams.Prepend -> if (key < params.loadSize) key else params.loadSize
        else -> params.loadSize
    }

    private fun startIndex(params: LoadParams<Int>, key: Int, maxTime: Int): Int = when (params) {
        is LoadParams.Append -> key
        is LoadParams.Prepend -> if (key < params.loadSize) 0 else key - params.loadSize
        is LoadParams.Refresh -> if (key >= maxTime) max(0, maxTime - params.loadSize) else key
    }

    /**
     * Multiplying the seconds by a Long literal keeps the microsecond value from overflowing Int
     * on long videos.
     */
    suspend fun getFrame(timeSeconds: Int): Bitmap {
        // The target frame is given in microseconds.
        val options = requestManager.asBitmap()
            .load(model)
            .override(thumbSize)
            .set(DownsampleStrategy.OPTION, DownsampleStrategy.AT_MOST)
            .set(VideoDecoder.TARGET_FRAME, timeSeconds * 1000000L)

        val future = RequestFuture.createFuture(options, thumbSize)
        return future.await()
    }
}
