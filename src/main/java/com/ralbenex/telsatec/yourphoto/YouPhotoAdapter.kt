/*
 * Shows recent photos and videos as a grid of thumbnails. Each row loads its image with Glide and
 * shows a video badge for video items. restartLoader creates a MediaLoader tied to the owner's
 * lifecycle. Each load, whether started at first, by a media-change notice or by reloadMedia,
 * queries the first page of media on the IO dispatcher. The result is then diffed into the list on
 * the main thread.
 */
package com.ralbenex.telsatec.yourphoto

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.album.adapter.GalleryItemCallback
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.telsatec.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ChangeListener
import unnamed.MediaLoader
import unnamed.MediaType

class YouPhotoAdapter : BaseQuickAdapter<MediaFile, BaseViewHolder>(R.layout.item_recent) {

    /**
     * The same placeholder shows while loading and when loading fails. Both original and resized
     * images are cached on disk.
     */
    private val requestOptions = RequestOptions()
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .apply(RequestOptions.placeholderOf(com.ralbenex.commont.R.drawable.placeholder))
        .apply(RequestOptions.errorOf(com.ralbenex.commont.R.drawable.placeholder))

    init {
        // The diff callback lets setDiffNewData update only changed rows instead of rebuilding the
        // list.
        setDiffCallback(GalleryItemCallback())
    }

    override fun convert(holder: BaseViewHolder, item: MediaFile) {
        holder.setVisible(R.id.ic_video, item.mediaType == MediaType.VIDEO)
        Glide
            .with(context)
            .load(item.uri)
            .apply(requestOptions)
            .into(holder.getView<ImageView>(R.id.recentImg))
    }

    private var loadJob: Job? = null
    private var loader: MediaLoader? = null

    fun restartLoader(lifecycleOwner: LifecycleOwner, context: Context) {
        // Cancelling the previous job runs its finally block, which closes the loader it created.
        loadJob?.cancel()
        loadJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            var localLoader: MediaLoader? = null
            try {
                localLoader = MediaLoader(context).apply {
                    changeListener = object : ChangeListener {
                        override fun onMediaChanged() {
                            // Every change notice starts a new full reload of the first page.
                            startLoad(this@apply, lifecycleOwner.lifecycleScope)
                        }
                    }
                }
                loader = localLoader
                startLoad(localLoader, lifecycleOwner.lifecycleScope)
                // Keeps the coroutine suspended so the loader stays open until the job is
                // cancelled or the lifecycle scope ends.
                awaitCancellation()
            } finally {
                // Runs on cancellation. It closes the loader and clears the field so reloadMedia
                // does nothing afterwards.
                localLoader?.close()
                loader = null
            }
        }
    }

    private fun startLoad(
        loader: MediaLoader,
        coroutineScope: CoroutineScope
    ) {
        coroutineScope.launch {
            try {
                // The loader is reset, then queried from offset 0 with a page count of 20. Each
                // load therefore replaces the list with at most that first page.
                loader.reset()
                val files = withContext(Dispatchers.IO) {
                    loader.queryMedia(
                        MediaType.ALL,
                        loadOffsetPosition = 0,
                        pageCount = 20,
                        query = null,
                    )
                }

                // The query runs on IO, but this line runs back on the launching scope's main
                // dispatcher.
                setDiffNewData(files.toMutableList())
            } catch (e: Exception) {
                // load failures are ignored
            }
        }
    }

    fun reloadMedia(lifecycleOwner: LifecycleOwner) {
        // Returns without loading when restartLoader has not run yet or its loader has already
        // been closed.
        val loader = loader?: return
        startLoad(loader, lifecycleOwner.lifecycleScope)
    }

}
