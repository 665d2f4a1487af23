package unnamed

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.ralbenex.album.datasource.bean.AllMediaFolder
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder
import java.io.File

/**
 * MediaStoreDataSource 用于从 MediaStore 数据库查询媒体文件和文件夹信息，并提供缓存功能。
 *
 * @property contentResolver ContentResolver 实例，用于访问 MediaStore。
 */
abstract class MediaStoreDataSource(
    val contentResolver: ContentResolver
) {

    /**
     * PageCache 类用于缓存媒体文件和文件夹的分页数据，减少重复查询。
     *
     * @property listLoader 用于加载媒体文件列表的回调函数。
     */
    class PageCache(private val listLoader: (folderId: Long?) -> MutableList<MediaFile>) {
        // 缓存媒体文件的页数据，键为文件夹ID，值为对应的媒体文件列表
        private val pageCache: HashMap<Long?, MutableList<MediaFile>> = hashMapOf()
        // Per folder, the cached list size after each loaded page, in page order
        val pageEnds: HashMap<Long?, MutableList<Int>> = hashMapOf()
        // 缓存文件夹的页数据
        private var folderCache: MutableList<MediaFolder> = mutableListOf()

        /**
         * 获取指定页的媒体文件数据。
         *
         * @param page 页码
         * @param pageSize 每页的大小
         * @param folderId 文件夹ID
         * @param result 用于存储结果的列表，如果为空，将创建新的列表
         * @return 指定页的媒体文件列表，如果不存在则返回 null
         */
        fun getPage(
            page: Int,
            pageSize: Int,
            folderId: Long?,
            result: MutableList<MediaFile>? = null
        ): List<MediaFile>? {
            // Null means this folder was never loaded or the page lies past the cached end, and
            // the caller must then load more.
            val files = pageCache[folderId] ?: return null

            // Recorded page ends set the bounds. Without them, with page 2, pageSize 20 and 45
            // cached files, this takes indices 40..44, which is 5 items.
            val ends = pageEnds[folderId]
            val from = if (page == 0) 0 else ends?.getOrNull(page - 1) ?: (pageSize * page)
            if (from >= files.size) {
                return null
            }

            val toExclude = (ends?.getOrNull(page) ?: (from + pageSize)).coerceAtMost(files.size)
            // A given result list gets the items appended and is returned itself. Otherwise a
            // fresh copy is returned.
            return result?.apply {
                // 如果 result 存在，只添加符合条件的数据
                for (i in from until toExclude) {
                    add(files[i])
                }
            } ?: files.sliceList(from, toExclude)
        }

        /**
         * 获取指定页的文件夹数据。
         *
         * @param page 页码
         * @param pageSize 每页的大小
         * @return 指定页的文件夹列表，如果不存在则返回 null
         */
        fun getFolderPage(page: Int, pageSize: Int): List<MediaFolder>? {
            val files = folderCache

            // Page 0 returns pageSize + 1 entries and later pages start one index further on, so
            // they follow on without overlap. With pageSize 20, page 0 covers indices 0..20 and
            // page 1 covers 21..40.
            val from = if (page == 0) 0 else page * pageSize + 1  // 当 page 为 0 时，从 0 开始计算
            val toExclude = (page * pageSize + pageSize + 1)

            if (from >= files.size) {
                return null
            }

            val endIndex = toExclude.coerceAtMost(files.size)
            return files.sliceList(from, endIndex)
        }

        /**
         * 根据文件夹ID获取媒体文件列表，如果缓存中没有则加载并缓存。
         *
         * @param folderId 文件夹ID
         * @return 文件夹中的媒体文件列表
         */
        fun getFiles(folderId: Long?): MutableList<MediaFile> {
            var files = pageCache[folderId]
            if (files == null) {
                files = listLoader(folderId)
                pageCache[folderId] = files
            }
            return files
        }

        /**
         * 获取文件夹缓存列表。
         *
         * @return 文件夹缓存列表
         */
        fun getFolders(): MutableList<MediaFolder> {
            return folderCache
        }

        /**
         * 清空文件夹和媒体文件缓存。
         */
        fun clear() {
            // This clears the list in place, so a list handed to setFolders is emptied as well.
            folderCache.clear()
            pageCache.clear()
            pageEnds.clear()
        }

        /**
         * 添加文件夹数据到缓存中。
         *
         * @param files 要添加的文件夹数据
         */
        fun addFolders(files: List<MediaFolder>) {
            folderCache.addAll(files)
        }

        /**
         * 设置文件夹缓存数据。
         *
         * @param files 要设置的文件夹数据
         */
        fun setFolders(files: MutableList<MediaFolder>) {
            this.folderCache = files
        }

        /**
         * 对列表进行分页拷贝
         *
         * @param from 起始索引
         * @param toExclude 结束索引
         * @return 分页拷贝后的新列表
         */
        fun <T> List<T>.sliceList(from: Int, toExclude: Int): List<T> {
            // The slice is copied, so later appends to the cache do not show up in pages already
            // returned.
            val size = toExclude - from
            if (size <= 0) return emptyList()

            val newList = ArrayList<T>(size)
            for (i in 0 until size) {
                newList.add(this[from + i])
            }
            return newList
        }
    }

    // 创建缓存实例
    val cache: PageCache by lazy {
        // The cache is built on first use. Its loader calls the open createList, so a subclass
        // chooses the list each folder starts with.
        PageCache { folderId -> createList(folderId) }
    }

    /**
     * 获取媒体文件的 URI。
     *
     * @param type 媒体类型（图片或视频）
     * @param id 媒体文件的ID
     * @return 媒体文件的 URI
     */
    fun getMediaUri(type: MediaType2, id: Long): Uri {
        // Every type other than VIDEO maps to the image collection.
        return if (type == MediaType2.VIDEO) {
            Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
        } else {
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())
        }
    }

    /**
     * 清空所有缓存数据。
     */
    open fun clearCache() {
        cache.clear()
    }

    /**
     * 获取媒体文件的分页数据。如果缓存中有数据则直接返回。
     *
     * @param page 页码
     * @param pageSize 每页的大小
     * @param folderId 文件夹ID
     * @return 指定页码的媒体文件列表
     */
    open suspend fun fetchMediaFilePage(page: Int, pageSize: Int, folderId: Long?): List<MediaFile> {
        val cachePage = cache.getPage(page, pageSize, folderId)
        if (cachePage != null) {
            return cachePage
        }

        // 获取或创建该文件夹的缓存列表
        val result = cache.getFiles(folderId)
        getMediaFilePage(page, pageSize, folderId, result)
        val ends = cache.pageEnds.getOrPut(folderId) { mutableListOf() }
        if (ends.size == page) ends.add(result.size)
        // If the loader added nothing up to this page, the caller gets an empty list.
        return cache.getPage(page, pageSize, folderId) ?: emptyList()
    }


    /**
     * 获取“全部”媒体文件夹，包含媒体类型、文件总数和第一个文件。
     *
     * @return AllMediaFolder 实例
     */
    open suspend fun getAllMediaFolder(): MediaFolder {
        val count = countMediaFiles(null)
        // No result list is passed, so this lookup does not fill the cache.
        val file = getMediaFilePage(0, 1, null).firstOrNull()
        return AllMediaFolder(mediaType, count, file)
    }

    /**
     * 创建指定文件夹的媒体文件列表，供缓存加载使用。
     *
     * @param folderId 文件夹ID
     * @return 媒体文件列表
     */
    open fun createList(folderId: Long?): MutableList<MediaFile> {
        return arrayListOf()
    }

    /**
     * 获取媒体文件夹的分页数据。如果缓存中有数据则直接返回。
     *
     * @param page 页码
     * @param pageSize 每页的大小
     * @return 媒体文件夹列表
     */
    open suspend fun fetchMediaFolderPage(page: Int, pageSize: Int): List<MediaFolder> {
        val cachePage = cache.getFolderPage(page, pageSize)
        if (cachePage != null) {
            return cachePage
        }

        // This is the live cache list, filled in place by getMediaFolderPage.
        val result = cache.getFolders()
        getMediaFolderPage(page, pageSize, result)
        return cache.getFolderPage(page, pageSize) ?: emptyList()
    }

    /**
     * 查询指定页码的文件夹数据。
     *
     * @param page 页码
     * @param limit 每页的限制数量
     * @param result 用于存储结果的列表
     * @return 文件夹列表
     */
    abstract suspend fun getMediaFolderPage(page: Int, limit: Int, result: MutableList<MediaFolder>? = null): List<MediaFolder>?

    abstract val mediaType: MediaType2

    abstract suspend fun getMediaFilePage(page: Int, pageSize: Int, folderId: Long?, result: MutableList<MediaFile>? = null): List<MediaFile>
    /**
     * 计算媒体文件的总数，返回文件的数量。
     */
    abstract suspend fun countMediaFiles(folderId: Long?): Int

    /**
     * 扫描并解析 MediaStore 查询到的媒体文件数据，返回媒体文件列表。
     *
     * @param cursor 查询结果游标
     * @param result 用于存储结果的列表，如果为空，将创建新的列表
     * @return 解析后的媒体文件列表
     */
    fun scanMediaFile(
        cursor: Cursor,
        type: MediaType2,
        limit: Int,
        result: MutableList<MediaFile>? = null
    ): List<MediaFile> {
        // limit only sets the initial capacity. Every cursor row is read, so the query itself must
        // bound the count.
        val fileList = result ?: ArrayList<MediaFile>(limit)
        while (cursor.moveToNext()) {
            // Column order is fixed at 0..7 (the sources' projection: id, data, display name,
            // bucket id, bucket name, mime type, date modified, size), with the duration at 8 for
            // video only.
            val id = cursor.getLong(0)
            val data = cursor.getString(1)
            try {
                // Rows whose file no longer exists on disk are skipped.
                if (!File(data).exists()) continue
            } catch (e: Exception) {
                // 无法检查文件时仍保留该记录
            }

            val name = cursor.getString(2)
            val bucketId = cursor.getLong(3)
            val bucketName = cursor.getString(4)
            val mimeType = cursor.getString(5)
            val dataModified = cursor.getLong(6)
            val size = cursor.getLong(7)
            val durationIndex = if (type == MediaType2.VIDEO) 8 else -1
            // Non-video entries get -1 as the duration.
            val duration = if (type == MediaType2.VIDEO) cursor.getLong(durationIndex) else -1

            val mediaFile = MediaFile(
                rowId = id,
                mediaType = type,
                displayName = name,
                path = data,
                uri = getMediaUri(type, id),
                bucketId = bucketId,
                bucketName = bucketName,
                duration = duration,
                mimeType = mimeType,
                size = size,
                modifiedData = dataModified
            )
            fileList.add(mediaFile)
        }
        return fileList
    }
}
