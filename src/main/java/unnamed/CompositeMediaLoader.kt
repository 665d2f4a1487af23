/*
 * Merges several media data sources into one loader whose media type is ALL. Counts are summed
 * across sources. Page requests pass one shared list to each source in enum-key order and then
 * sort the merged result: files by newest modified date, folders by folderSortKey.
 */
package unnamed

import android.content.ContentResolver
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder
import java.util.EnumMap

/**
 * 组合多个 [MediaStoreDataSource] 的加载器，对不同媒体类型的数据进行聚合。
 *
 * @property type 当前媒体类型固定为 [MediaType.ALL]。
 * @property loaders 记录各媒体类型对应的数据源。
 */
class CompositeMediaLoader(
    contentResolver: ContentResolver,
    vararg loaders: MediaStoreDataSource
) : MediaStoreDataSource(contentResolver) {

    private val type = MediaType.ALL

    protected val loaders: MutableMap<MediaType, MediaStoreDataSource> = EnumMap(
        MediaType::class.java
    )

    init {
        for (loader in loaders) {
            // The type initializer has already run, so mediaType is ALL here. An ALL source is
            // skipped, and a later source with the same type replaces the earlier one.
            if (loader.mediaType != mediaType) {
                this.loaders[loader.mediaType] = loader
            }
        }
        // 初始化文件夹缓存
        cache.setFolders(MediaFolderList())
    }

    override val mediaType: MediaType
        get() = type

    override fun createList(folderId: Long?): MutableList<MediaFile> {
        return MediaFileList()
    }

    override suspend fun countMediaFiles(folderId: Long?): Int {
        var totalCount = 0
        for (loader in loaders.values) {
            val count = loader.countMediaFiles(folderId)
            totalCount += count
        }
        return totalCount
    }

    override suspend fun fetchMediaFilePage(
        page: Int,
        pageSize: Int,
        folderId: Long?
    ): List<MediaFile> {
        val cachedFiles = cache.getFiles(folderId)
        // Fills the cached list for this folder in place, then reads the page back from the cache.
        // A missing page yields an empty list.
        getMediaFilePage(page, pageSize, folderId, cachedFiles)
        return cache.getPage(page, pageSize, folderId) ?: emptyList()
    }

    override suspend fun getMediaFilePage(
        page: Int,
        pageSize: Int,
        folderId: Long?,
        cache: MutableList<MediaFile>?
    ): List<MediaFile> {
        // 合并所有源的文件分页数据
        val files: MutableList<MediaFile> = cache ?: ArrayList()
        for (loader in loaders.values) {
            loader.getMediaFilePage(page, pageSize, folderId, files)
        }
        // A list supplied by the caller stays in source order. Only a newly built list with two or
        // more files is sorted.
        if (cache == null && files.size > 1) {
            files.sortWith(ModifiedDateDescComparator())
        }
        return files
    }

    override suspend fun getMediaFolderPage(
        page: Int,
        pageSize: Int,
        cache: MutableList<MediaFolder>?
    ): List<MediaFolder> {
        // 聚合各源的文件夹分页数据
        val folders: MutableList<MediaFolder> = cache ?: ArrayList()
        for (loader in loaders.values) {
            loader.getMediaFolderPage(page, pageSize, folders)
        }
        if (folders.size > 1) {
            folders.sortWith(Comparator { f1, f2 ->
                compareFolders(f1, f2)
            })
        }
        return folders
    }

    override fun clearCache() {
        // Exceptions from the base clear are swallowed so the folder list is still reset.
        try {
            super.clearCache()
        } catch (ignored: Exception) {
        }
        // 重置文件夹缓存列表
        cache.setFolders(MediaFolderList())
    }

    /**
     * 文件夹聚合排序比较器，按 [folderSortKey] 升序排列不同数据源的文件夹。
     */
    private fun compareFolders(f1: MediaFolder, f2: MediaFolder): Int {
        val k1 = folderSortKey(f1)
        val k2 = folderSortKey(f2)
        return if (k1 > k2) 1 else if (k1 == k2) 0 else -1
    }

    /**
     * 提取文件夹排序键：bucketId 为空的排在最前，其次按缩略图修改时间降序，没有缩略图的排在最后。
     */
    private fun folderSortKey(folder: MediaFolder): Long {
        // Example: a folder without a bucketId gets MIN_VALUE and comes first. Thumbnails dated
        // 200 and 100 give keys -200 and -100, so the newer one sorts first. A bucketed folder
        // with no thumbnail gets MAX_VALUE and comes last.
        return if (folder.bucketId == null) Long.MIN_VALUE else
            folder.thumbnail?.modifiedData?.let { -it }
                ?: Long.MAX_VALUE
    }

    /**
     * 文件按修改时间倒序的比较器。
     */
    private class ModifiedDateDescComparator : Comparator<MediaFile> {
        override fun compare(o1: MediaFile, o2: MediaFile): Int {
            // Negating both dates reverses the order: dates 5 and 3 become -5 and -3, so the file
            // dated 5 comes first.
            return (-o1.modifiedData).compareTo(-o2.modifiedData)
        }
    }
}
