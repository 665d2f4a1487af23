/*
 * Reads image entries from the MediaStore external images table in pages: it counts files, lists
 * files (optionally within one bucket) and builds folder summaries. Above API 29 queries go
 * through the Bundle-based ContentResolver.query overload, and below that through the selection
 * and sortOrder string form. On API 29 itself, folder listing instead scans every row through
 * loadAllFolders. Each folder summary issues its own countMediaFiles and getMediaFilePage queries,
 * so listing folders costs extra queries per folder.
 */
package unnamed

import android.content.ContentResolver
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.ralbenex.album.datasource.bean.AllMediaFolder
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder

class ImageMediaStoreDataSource(
    resolver: ContentResolver
) : MediaStoreDataSource(resolver) {

    override val mediaType: MediaType2 = MediaType2.IMAGE

    /**
     * Always used with the argument "0", so rows whose _size is 0 are excluded;
     * sizeBucketSelection adds a second placeholder, so its argument array must hold "0" then the
     * bucket id, in that order.
     */
    private val sizeSelection = "_size!=?"
    private val sizeBucketSelection = sizeSelection + " AND bucket_id = ?"

    override suspend fun fetchMediaFolderPage(page: Int, pageSize: Int): List<MediaFolder> {
        return super.fetchMediaFolderPage(page, pageSize)
    }

    /**
     * A null bucket counts across all buckets. The result is the cursor's row count, or 0 when the
     * resolver returns no cursor; no projection is passed because only the count is read.
     */
    override suspend fun countMediaFiles(bucket: Long?): Int {
        val selection: String
        val selectionArgs: Array<String>
        if (bucket == null) {
            selection = sizeSelection
            selectionArgs = arrayOf("0")
        } else {
            selection = sizeBucketSelection
            selectionArgs = arrayOf("0", bucket.toString())
        }
        return (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            }
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                queryArgs,
                null
            )
        } else {
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
            )
        })?.use { it.count } ?: 0
    }

    /**
     * Pages are zero-based, with offset = pageSize * page. For example, page 2 with pageSize 30
     * skips 60 rows and yields at most 30, newest date_modified first; scanMediaFile receives
     * pageSize and sink along with the cursor.
     */
    override suspend fun getMediaFilePage(
        page: Int,
        pageSize: Int,
        bucket: Long?,
        sink: MutableList<MediaFile>?
    ): List<MediaFile> {
        val selection: String
        val selectionArgs: Array<String>
        if (bucket == null) {
            selection = sizeSelection
            selectionArgs = arrayOf("0")
        } else {
            selection = sizeBucketSelection
            selectionArgs = arrayOf("0", bucket.toString())
        }
        val offset = pageSize * page
        return (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf("date_modified"))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            }
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                queryArgs,
                null
            )
        } else {
            // The string overload has no limit or offset arguments, so they are appended to the
            // ORDER BY text, giving for example "date_modified DESC LIMIT 30 OFFSET 60".
            val sortOrder =
                "date_modified" + " DESC LIMIT " + pageSize + " OFFSET " + offset
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )
        })?.use {
            scanMediaFile(it, MediaType2.IMAGE, pageSize, sink)
        } ?: emptyList()
    }

    /**
     * Returns one entry per grouped row for the requested page, and each entry then gets its own
     * count and cover query. A null cursor yields an empty list before any folder is built.
     */
    override suspend fun getMediaFolderPage(
        page: Int,
        pageSize: Int,
        sink: MutableList<MediaFolder>?
    ): List<MediaFolder>? {
        val offset = pageSize * page

        // On API 29 folders are built by scanning every image row
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return loadAllFolders(page, sink)
        }

        val cursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val queryArgs = Bundle().apply {
                // Rows are grouped by display name rather than bucket_id, and this query carries
                // no size filter, unlike the file queries.
                putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, "bucket_display_name")
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf("date_modified"))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            }
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                queryArgs,
                null
            )
        } else {
            // Closes the WHERE clause's parenthesis so that a GROUP BY can be appended
            val selection =
                "0=0) GROUP BY (" + "bucket_display_name" + " "
            // As in getMediaFilePage, paging is appended to the ORDER BY text because this
            // overload has no limit or offset arguments.
            val sortOrder =
                "date_modified" + " DESC" + " " + " LIMIT " + pageSize + " OFFSET " + offset
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                sortOrder
            )
        }

        // Only bucketId and bucketName of each scanned row are used; the row stands in for its
        // whole group.
        val files = (cursor?.use {
            scanMediaFile(it, MediaType2.IMAGE, pageSize, null)
        } ?: return emptyList())
        val folders = sink ?: arrayListOf()
        files.forEach {
            val bucketId = it.bucketId
            val count = countMediaFiles(bucketId)!!

            // The cover is the bucket's newest file, taken from the cached first page of size 1
            // when present and otherwise from a fresh one-row query.
            val page0FirstItem = (cache.getPage(0, 1, bucketId)
                ?: getMediaFilePage(0, 1, bucketId))?.firstOrNull()

            folders.add(
                MediaFolder(
                    MediaType2.IMAGE,
                    bucketId,
                    it.bucketName,
                    count,
                    page0FirstItem,
                )
            )
        }
        // Only page 0 gets the all-media folder, inserted at index 0 after the bucket folders, so
        // later pages carry buckets only.
        if (page == 0) folders.add(0, getAllMediaFolder())
        return folders
    }

    /**
     * Scans all non-empty image rows at once, so the whole folder list is returned on page 0 and
     * every other page is empty.
     */
    private suspend fun loadAllFolders(
        page: Int,
        sink: MutableList<MediaFolder>?
    ): List<MediaFolder>? {
        if (page != 0) return emptyList()

        val allMediaFolder = AllMediaFolder(MediaType2.IMAGE, 0, null)
        // Deduplicates rows by bucket id; HashMap iteration order means the returned buckets are
        // not ordered by recency.
        val bucketIdToFolder = HashMap<Long, MediaFolder>()

        val projection = arrayOf(
            "bucket_display_name",
            "bucket_id",
        )
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            sizeSelection,
            arrayOf("0"),
            "date_modified" + " DESC"
        )?.use {
            if (it.moveToFirst()) {
                val bucketNameRow = it.getColumnIndexOrThrow("bucket_display_name")
                val bucketIdRow = it.getColumnIndexOrThrow("bucket_id")
                do {
                    val bucketId = it.getLong(bucketIdRow)
                    val bucketName = it.getString(bucketNameRow)
                    // In a do-while, continue jumps to the moveToNext condition, so skipped
                    // duplicate rows still advance the cursor.
                    if (bucketIdToFolder.containsKey(bucketId)) continue
                    val size = countMediaFiles(bucketId)!!
                    val page0FirstItem = getMediaFilePage(0, 1, bucketId)?.firstOrNull()
                    val folder = MediaFolder(
                        MediaType2.IMAGE,
                        bucketId,
                        bucketName,
                        size,
                        page0FirstItem,
                    )
                    // The total is the sum of the per-bucket counts. The thumbnail becomes the
                    // bucket cover with the largest modifiedData: with covers at 100 and then 250,
                    // the first is taken because none is set yet, and 250 then replaces it.
                    allMediaFolder.mediaCount += size
                    val all = allMediaFolder.thumbnail
                    if (all == null) {
                        allMediaFolder.thumbnail = page0FirstItem
                    } else {
                        if (page0FirstItem != null) {
                            if (all.modifiedData < page0FirstItem.modifiedData) {
                                allMediaFolder.thumbnail = page0FirstItem
                            }
                        }
                    }
                    bucketIdToFolder[bucketId] = folder
                } while (it.moveToNext())
            }
        }
        // The all-media folder goes first, followed by the buckets, in either the caller's sink or
        // a list sized for them.
        return (sink ?: ArrayList(bucketIdToFolder.size + 1)).apply {
            add(allMediaFolder)
            addAll(bucketIdToFolder.values)
        }
    }

    companion object {
        private fun defaultProjection() = arrayOf(
            "_id",
            "_data",
            "_display_name",
            "bucket_id",
            "bucket_display_name",
            "mime_type",
            "date_modified",
            "_size",
        )
    }

    /**
     * Created on first use and shared by the file and folder page queries.
     */
    private val projection by lazy { defaultProjection() }
}
