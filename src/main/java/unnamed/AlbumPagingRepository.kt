/*
 * Exposes MediaStore images and videos as paged data, both as a flat file list and as a list of
 * folders with item counts. One InvalidatingPagingSourceFactory builds a source matching
 * mediaType, and one cached Pager flow wraps it. The folder flow and every per-bucket filtered
 * flow are derived from that shared flow. Callers call start() or setBucketId() to choose which
 * flow feeds pagingState, and refresh() invalidates the factory so all of them reload. Folder
 * counts come from separate ContentResolver queries that skip rows whose _size is 0.
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import androidx.collection.mutableLongSetOf
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.insertSeparators
import androidx.paging.map
import com.ralbenex.album.datasource.bean.AllMediaFolder
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder
import com.ralbenex.album.datasource.paging.ImagePagingSource
import com.ralbenex.album.datasource.paging.MergePagingSource
import com.ralbenex.album.datasource.paging.VideoPagingSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Repository 负责 Paging 与数据加载。
 */
class AlbumPagingRepository(
    val mediaType: MediaType2,
    private val resolver: ContentResolver,
    private val scope: CoroutineScope
) {

    /**
     * Only this factory instance is invalidated by refresh(), so the Pager must take its sources
     * from it and not build them directly.
     */
    private val pagingSourceFactory by lazy { createSourceFactory(this) }

    /**
     * A single Pager flow cached in scope; the folder list and the bucket flows all collect it, so
     * one set of source loads serves them all.
     */
    private val pagingFlow by lazy { createPagingFlow(this) }

    /**
     * 文件夹列表
     */
    val folders: Flow<PagingData<MediaFolder>> by lazy { createFolderFlow(this) }

    companion object {

        /**
         * Every source this factory has produced is invalidated by invalidate(), which makes the
         * Pager ask the lambda for a new source.
         */
        private fun createSourceFactory(repository: AlbumPagingRepository) =
            InvalidatingPagingSourceFactory<Any, MediaFile> {
                createSourceForType(repository)
            }

        private fun createSourceForType(repository: AlbumPagingRepository): PagingSource<Any, MediaFile> {
            val repo = repository
            val effectiveMediaType = repo.mediaType

            // ALL merges an image source with a null type and a video source; GIF reuses the image
            // source with the GIF type. The branches return different concrete source types, so
            // the result is cast to the common PagingSource<Any, MediaFile> type.
            return when (effectiveMediaType) {
                MediaType2.ALL -> {
                    val imageSource = ImagePagingSource(null, null, repo.resolver)
                    val videoSource = VideoPagingSource(null, MediaType2.VIDEO, repo.resolver)
                    MergePagingSource(imageSource, videoSource)
                }

                MediaType2.IMAGE -> {
                    ImagePagingSource(null, effectiveMediaType, repo.resolver)
                }

                MediaType2.VIDEO -> {
                    VideoPagingSource(null, effectiveMediaType, repo.resolver)
                }

                MediaType2.GIF -> {
                    ImagePagingSource(null, effectiveMediaType, repo.resolver)
                }

            } as PagingSource<Any, MediaFile>
        }

        private fun createPagingFlow(repository: AlbumPagingRepository): Flow<PagingData<MediaFile>> {
            // Pages hold 40 items. The lambda goes through newPagingSource() on every
            // invalidation, so each new generation gets a source from the invalidating factory.
            return Pager(PagingConfig(pageSize = 40), pagingSourceFactory = {
                repository.newPagingSource()
            }).flow.cachedIn(repository.scope)
        }

        private fun createFolderFlow(repository: AlbumPagingRepository) = FolderPagingFlow(
            repository.pagingFlow, repository
        ).cachedIn(repository.scope)

        private class FolderPagingFlow(
            private val upstream: Flow<PagingData<MediaFile>>,
            private val owner: AlbumPagingRepository
        ) : Flow<PagingData<MediaFolder>> {
            // Every collection of the folder flow wraps the downstream collector, so the mapping
            // below is applied to each PagingData generation the upstream emits.
            override suspend fun collect(collector: FlowCollector<PagingData<MediaFolder>>) {
                upstream.collect(FolderCollector(collector, owner))
            }

            private class FolderCollector(
                private val collector: FlowCollector<PagingData<MediaFolder>>,
                private val owner: AlbumPagingRepository
            ) : FlowCollector<PagingData<MediaFile>> {
                override suspend fun emit(value: PagingData<MediaFile>) {
                    // 每个 bucket 只保留第一个文件
                    val seen = mutableLongSetOf()
                    // The seen set is created anew for each generation, so after a refresh the
                    // folders are rebuilt from scratch. Only the first file met for each bucketId
                    // passes; for example, bucket ids 5, 5, 7 give folders 5 and 7, each with its
                    // first file as the last argument.
                    val mapped = value.filter { seen.add(it.bucketId) }
                        .map {
                            MediaFolder(
                                it.mediaType,
                                it.bucketId,
                                it.bucketName,
                                owner.countByType(owner.mediaType, it.bucketId),
                                it
                            )
                        }
                        .insertSeparators(TerminalSeparatorType.SOURCE_COMPLETE) { before, after ->
                            if (before == null && after != null) {
                                // Only the leading slot (nothing before, a folder after) gets a
                                // separator, so an "all" folder is prepended once the source has
                                // no earlier pages. Its count is a query with no bucket filter.
                                val allSize = owner.countByType(owner.mediaType, null)
                                // The "all" entry borrows the first folder's thumbnail.
                                AllMediaFolder(MediaType2.ALL, allSize, after.thumbnail)
                            } else null
                        }

                    collector.emit(mapped)
                }
            }
        }
    }

    /**
     * Counts non-empty image rows, optionally in one bucket. Both flags count every image, neither
     * gives 0, and a single flag adds a mime_type test against image/gif. For example, bucketId 12
     * with images only builds "_size!= ? AND bucket_id = ? AND mime_type != ?" with args "0",
     * "12", "image/gif". The args follow the same order as the placeholders.
     */
    private fun countImages(
        bucketId: Long?,
        includeImages: Boolean,
        includeGifs: Boolean
    ): Int {
        return when {
            includeImages && includeGifs -> {
                val selection = buildString {
                    append("_size!=?")
                    if (bucketId != null) {
                        append(" AND bucket_id = ?")
                    }
                }
                val selectionArgs = if (bucketId == null) arrayOf("0") else arrayOf("0", bucketId.toString())
                queryCount(
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    idColumn = MediaStore.Images.Media._ID,
                    selection = selection,
                    selectionArgs = selectionArgs
                )
            }

            !includeImages && !includeGifs -> 0
            else -> {
                // Images only means "not GIF"; GIFs only means "exactly GIF".
                val mimeCompare = if (includeImages) "!=" else "="
                val selection = buildString {
                    append("_size!= ?")
                    if (bucketId != null) {
                        append(" AND bucket_id = ?")
                    }
                    append(" AND mime_type ")
                    append(mimeCompare)
                    append(" ?")
                }
                val selectionArgs = if (bucketId == null) {
                    arrayOf("0", "image/gif")
                } else {
                    arrayOf("0", bucketId.toString(), "image/gif")
                }
                queryCount(
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    idColumn = MediaStore.Images.Media._ID,
                    selection = selection,
                    selectionArgs = selectionArgs
                )
            }
        }
    }

    /**
     * Any type other than IMAGE, VIDEO or GIF, such as ALL, adds all images (GIFs included) to all
     * videos.
     */
    private fun countByType(type: MediaType2, bucketId: Long?): Int {
        return when (type) {
            MediaType2.IMAGE -> countImages(bucketId, includeImages = true, includeGifs = false)
            MediaType2.VIDEO -> countVideos(bucketId)
            MediaType2.GIF -> countImages(bucketId, includeImages = false, includeGifs = true)
            else -> countImages(bucketId, includeImages = true, includeGifs = true) + countVideos(bucketId)
        }
    }

    /**
     * Projects only the id column and uses the cursor's row count as the result. A null cursor or
     * any thrown exception gives 0. The query runs on the calling thread.
     */
    private fun queryCount(
        uri: Uri,
        idColumn: String,
        selection: String,
        selectionArgs: Array<String>
    ): Int {
        return runCatching {
            resolver.query(uri, arrayOf(idColumn), selection, selectionArgs, null)?.use { cursor ->
                cursor.count
            } ?: 0
        }.getOrDefault(0)
    }

    // 按 bucket 缓存，避免每次创建新的Flow
    private val bucketFlows = HashMap<Long, Flow<PagingData<MediaFile>>>()

    /**
     * Passes through each upstream generation with only the files of one bucket kept, so the Pager
     * is shared instead of queried per bucket.
     */
    private class FilteredByBucketFlow(
        private val upstream: Flow<PagingData<MediaFile>>,
        private val bucketId: Long
    ) : Flow<PagingData<MediaFile>> {
        override suspend fun collect(collector: FlowCollector<PagingData<MediaFile>>) {
            upstream.collect(FilteringCollector(collector, bucketId))
        }

        private class FilteringCollector(
            private val collector: FlowCollector<PagingData<MediaFile>>,
            private val bucketId: Long
        ) : FlowCollector<PagingData<MediaFile>> {
            override suspend fun emit(value: PagingData<MediaFile>) {
                val filtered = value.filter { it.bucketId == bucketId }
                collector.emit(filtered)
            }
        }
    }

    /**
     * A null bucket gets the shared unfiltered flow. Other buckets get a filtered flow built once,
     * cached in scope and stored by id, so switching back to a bucket reuses its cached flow.
     */
    private fun getFlowForBucket(bucketId: Long?): Flow<PagingData<MediaFile>> {
        return when (bucketId) {
            null -> pagingFlow
            else -> bucketFlows.getOrPut(bucketId) {
                FilteredByBucketFlow(pagingFlow, bucketId)
                    .cachedIn(scope)
            }
        }
    }

    /**
     * Same selection pattern as countImages, run against the video collection.
     */
    private fun countVideos(bucketId: Long?): Int {
        val selection = buildString {
            append("_size!=?")
            if (bucketId != null) {
                append(" AND bucket_id = ?")
            }
        }
        val selectionArgs = if (bucketId == null) arrayOf("0") else arrayOf("0", bucketId.toString())
        return queryCount(
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            idColumn = MediaStore.Video.Media._ID,
            selection = selection,
            selectionArgs = selectionArgs
        )
    }

    private fun newPagingSource(): PagingSource<Any, MediaFile> {
        return pagingSourceFactory.invoke()
    }

    /**
     * Holds whatever the currently selected flow last emitted, starting empty until a collection
     * is launched.
     */
    val pagingState: MutableStateFlow<PagingData<MediaFile>> = MutableStateFlow(PagingData.empty())
    private var bucketId: Long? = null

    private var collectJob: Job? = null
    private var started = false

    /**
     * Later calls do nothing. Nothing is launched here if setBucketId has already chosen a bucket,
     * because that call already launched its own collection.
     */
    fun start() {
        if (started) return
        started = true
        if (bucketId == null) {
            launchCollection(null)
        }
    }

    fun refresh() {
        // Invalidates the current source; every flow derived from pagingFlow, including the folder
        // list, then receives a new generation.
        pagingSourceFactory.invalidate()
    }

    fun setBucketId(bucketId: Long?) {
        // Passing the current id does nothing, and passing null after a bucket switches back to
        // the unfiltered flow. This works whether or not start() has been called.
        if (bucketId != this.bucketId) {
            this.bucketId = bucketId
            launchCollection(bucketId)
        }
    }

    private fun launchCollection(bucketId: Long?) {
        val flow = getFlowForBucket(bucketId)

        // The previous job is cancelled first so only one flow writes into pagingState at a time.
        collectJob?.cancel()
        collectJob = scope.launch(Dispatchers.IO) {
            flow.collect { pagingData ->
                pagingState.emit(pagingData)
            }
        }
    }
}
