package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ralbenex.album.datasource.MediaStoreObserver
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder

/**
 * The device's media, paged by type: images, videos, or both merged newest first. Each source
 * caches what it read; a media store change (debounced by MediaStoreObserver) clears the caches,
 * moves the shared media version on and tells [changeListener]. Close it to stop observing.
 */
class MediaLoader(context: Context) : AutoCloseable {

    private val appContext = context.applicationContext
    private val images = ImageMediaStoreDataSource(appContext.contentResolver)
    private val videos = VideoDataSource(appContext.contentResolver)
    private val all = CompositeMediaLoader(appContext.contentResolver, images, videos)

    var changeListener: ChangeListener? = null

    private val observer = MediaStoreObserver({
        version++
        reset()
        changeListener?.onMediaChanged()
    }, Handler(Looper.getMainLooper())).also { it.register(appContext) }

    // GIFs are rows of the image collection.
    private fun sourceOf(type: MediaType2): MediaStoreDataSource = when (type) {
        MediaType2.IMAGE, MediaType2.GIF -> images
        MediaType2.VIDEO -> videos
        MediaType2.ALL -> all
    }

    /** Page [page] (of [pageSize] files) of [type], newest first; [bucketId] null for all folders. */
    suspend fun queryMediaFiles(type: MediaType2, page: Int, pageSize: Int, bucketId: Long?): List<MediaFile> =
        sourceOf(type).fetchMediaFilePage(page, pageSize, bucketId)

    /** Page [page] of the folders holding [type]; page 0 starts with the "all" folder. */
    suspend fun loadFolders(type: MediaType2, page: Int, pageSize: Int): List<MediaFolder> =
        sourceOf(type).fetchMediaFolderPage(page, pageSize)

    /** [pageCount] files of [type] from position [loadOffsetPosition] on, in folder [query] (null: all). */
    suspend fun queryMedia(type: MediaType2, loadOffsetPosition: Int, pageCount: Int, query: Long?): List<MediaFile> {
        val page = loadOffsetPosition / pageCount
        val skip = loadOffsetPosition % pageCount
        val files = queryMediaFiles(type, page, pageCount, query)
        return if (skip == 0) files else files.drop(skip) + queryMediaFiles(type, page + 1, pageCount, query).take(skip)
    }

    /** Drops what the sources cached, so the next query reads the media store again. */
    fun reset() {
        images.clearCache()
        videos.clearCache()
        all.clearCache()
    }

    override fun close() {
        observer.unregister(appContext)
        changeListener = null
    }

    companion object {
        @Volatile
        private var version = 0

        /** Moves on at every media store change an open loader sees. */
        fun currentVersion(): Int = version
    }
}
