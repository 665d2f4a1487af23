/*
 * Pages through the device's non-empty videos in MediaStore and groups them into folders by
 * bucket. Each query picks between Bundle query arguments on SDK versions above Q and a raw
 * selection with LIMIT and OFFSET in the sort string below that, and Android Q itself takes a
 * separate full-scan path for folders. Folder listing reuses countMediaFiles and getMediaFilePage
 * per bucket for count and thumbnail, so each folder costs two extra queries. Page 0 of the folder
 * list always starts with an All folder.
 */
package unnamed

import android.content.ContentResolver
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import com.ralbenex.album.datasource.bean.AllMediaFolder
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder

class VideoDataSource(
    contentResolver: ContentResolver
) : MediaStoreDataSource(contentResolver) {

    override val mediaType: MediaType2 = MediaType2.VIDEO

    // 以大小不为0作为筛选条件，排除空文件
    private val excludeEmptySelection = MediaColumns.SIZE + "!=?"
    /**
     * The two placeholders are bound in order, with size first and bucket id second, so
     * selectionArgs must be built as ("0", bucketId).
     */
    private val bucketSelection = MediaColumns.SIZE + "!=? AND " + MediaColumns.BUCKET_ID + " = ?"

    /**
     * The columns handed to scanMediaFile, including the video-only DURATION column. It is not
     * used by the count query, which passes a null projection.
     */
    val projection: Array<String> by lazy {
        arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.Media.DURATION
        )
    }

    /**
     * A null bucketId counts all non-empty videos. Otherwise, for example, bucketId 123 gives args
     * ("0", "123"), which means SIZE != 0 AND BUCKET_ID = 123.
     */
    override suspend fun countMediaFiles(bucketId: Long?): Int {
        val selection = if (bucketId != null) bucketSelection else excludeEmptySelection
        val selectionArgs = if (bucketId != null) arrayOf("0", bucketId.toString()) else arrayOf("0")
        val cursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            }
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                queryArgs,
                null
            )
        } else {
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
            )
        }
        // A null cursor counts as 0, and use closes the cursor once its row count is read.
        return cursor?.use { c ->
            c.count
        } ?: 0
    }

    override suspend fun getMediaFilePage(
        page: Int,
        pageSize: Int,
        bucketId: Long?,
        list: MutableList<MediaFile>?
    ): List<MediaFile> {
        val selection = if (bucketId != null) bucketSelection else excludeEmptySelection
        val selectionArgs = if (bucketId != null) arrayOf("0", bucketId.toString()) else arrayOf("0")
        // The page index is zero-based, so page 2 with pageSize 20 gives offset 40 and returns
        // rows 41 to 60, newest first.
        val offset = page * pageSize
        val cursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaColumns.DATE_MODIFIED))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            }
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                queryArgs,
                null
            )
        } else {
            // Below Q there are no limit or offset arguments, so LIMIT and OFFSET are appended to
            // the sort-order string.
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                "${MediaColumns.DATE_MODIFIED} DESC LIMIT $pageSize OFFSET $offset")
        }
        // A null cursor yields an empty list.
        return cursor?.use { c ->
            scanMediaFile(c, MediaType2.VIDEO, pageSize, list)
        } ?: emptyList()
    }

    override suspend fun getMediaFolderPage(
        page: Int,
        pageSize: Int,
        list: MutableList<MediaFolder>?
    ): List<MediaFolder> {
        // Android Q时特殊处理
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On Q this ignores pageSize and returns every folder on page 0 and nothing on later
            // pages.
            return collectFoldersWithAll(page, list)
        }
        val offset = page * pageSize
        val cursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val queryArgs = Bundle().apply {
                // Grouping by display name gives roughly one row per folder, and the paging then
                // applies to folders, not files.
                putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, MediaColumns.BUCKET_DISPLAY_NAME)
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaColumns.DATE_MODIFIED))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            }
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                queryArgs,
                null
            )
        } else {
            // The provider wraps the selection in parentheses, so the ")" closes that wrapper and
            // the trailing "(" is closed by it. The effect is WHERE (0=0) GROUP BY
            // (BUCKET_DISPLAY_NAME).
            val selection = "0=0) GROUP BY (${MediaColumns.BUCKET_DISPLAY_NAME} "
            val selectionArgs = null
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                "${MediaColumns.DATE_MODIFIED} DESC  LIMIT $pageSize OFFSET $offset")
        }
        val mediaFiles = cursor?.use { c ->
            scanMediaFile(c, MediaType2.VIDEO, pageSize, null)
        } ?: return emptyList()
        val folderList = list ?: ArrayList<MediaFolder>()
        // Each row stands for one bucket, and the loop variable shadows the outer list.
        for (mediaFiles in mediaFiles) {
            val bucketId = mediaFiles.bucketId
            val bucketName = mediaFiles.bucketName
            // TODO 耗时操作
            val mediaCount = countMediaFiles(bucketId)
            // TODO 耗时操作
            // 先读缓存，如果缓存没有，再从MediaStore读取
            val thumbnail = (cache.getPage(0, 1, bucketId) ?: getMediaFilePage(0, 1, bucketId)).firstOrNull()
            val folder = MediaFolder(MediaType2.VIDEO, bucketId, bucketName, mediaCount, thumbnail)
            folderList.add(folder)
        }
        if (page == 0) {
            // The All folder is inserted at index 0, ahead of anything already in a
            // caller-supplied list.
            folderList.add(0, getAllMediaFolder())
        }
        return folderList
    }

    // Android 10的处理方式
    suspend fun collectFoldersWithAll(page: Int, list: MutableList<MediaFolder>?): List<MediaFolder> {
        // All folders are built at once, so any page after 0 is empty.
        if (page != 0) return emptyList()
        val allFolder = AllMediaFolder(MediaType2.VIDEO, 0, null)
        val folders: MutableMap<Long, MediaFolder> = HashMap()
        val bucketProjection = arrayOf(
            MediaColumns.BUCKET_DISPLAY_NAME,
            MediaColumns.BUCKET_ID
        )
        val selection = excludeEmptySelection
        val selectionArgs = arrayOf("0")
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            bucketProjection,
            selection,
            selectionArgs,
            "${MediaColumns.DATE_MODIFIED} DESC")
        cursor?.use {
            if (it.moveToFirst()) {
                val bucketColumn = it.getColumnIndexOrThrow(MediaColumns.BUCKET_DISPLAY_NAME)
                val bucketIdColumn = it.getColumnIndexOrThrow(MediaColumns.BUCKET_ID)
                // Rows arrive newest first, and the map check makes only the first row of each
                // bucket trigger the count and thumbnail queries.
                do {
                    val bucketId = it.getLong(bucketIdColumn)
                    val bucketName = it.getString(bucketColumn)
                    if (bucketId !in folders) {
                        val mediaCount = countMediaFiles(bucketId)
                        val thumbnail = getMediaFilePage(0, 1, bucketId).firstOrNull()
                        val folder = MediaFolder(MediaType2.VIDEO, bucketId, bucketName, mediaCount, thumbnail)
                        // All 文件夹数量递增
                        allFolder.mediaCount += mediaCount
                        // All 文件夹缩略图取日期最近的
                        allFolder.thumbnail?.let { oldThumbnail ->
                            if (thumbnail != null && oldThumbnail.modifiedData < thumbnail.modifiedData) {
                                allFolder.thumbnail = thumbnail
                            }
                        } ?: run {
                            // When All has no thumbnail yet, this bucket's thumbnail is taken even
                            // if it is null.
                            allFolder.thumbnail = thumbnail
                        }
                        folders[bucketId] = folder
                    }
                } while (it.moveToNext())
            }
        }
        // The capacity leaves one slot for the All folder, which is added before the per-bucket
        // folders.
        val folderList = list ?: ArrayList<MediaFolder>(folders.size + 1)
        folderList.add(allFolder)
        folderList.addAll(folders.values)
        return folderList
    }
}
