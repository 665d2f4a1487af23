/*
 * Pages video rows from external MediaStore storage, skipping rows whose size is zero and, when a
 * bucket id is given, rows from other buckets. The base class runs the query sorted by
 * modification date, newest first, and passes each cursor to mapCursor. mapCursor reads the rows
 * into MediaFile values tagged with the configured media type and a content uri built from each
 * row id.
 */
package com.ralbenex.album.datasource.paging

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.ralbenex.album.datasource.bean.MediaFile
import unnamed.MediaType

class VideoPagingSource(bucketId: Long?, private val mediaType: MediaType = MediaType.VIDEO, resolver: ContentResolver) : QueryContentPagingSource<MediaFile>(resolver) {

    private val baseSelection: String = "${MediaStore.Video.Media.SIZE}!=?"

    private val bucketSelection: String = "${MediaStore.Video.Media.SIZE}!=? AND ${MediaStore.Video.Media.BUCKET_ID} = ?"

    override val contentUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    override val columns: Array<String> = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
    )

    /**
     * The selection and its arguments must stay in step: placeholders are filled in order, size
     * first and then bucket id, so bucket 42 gives the args 0 and 42.
     */
    override val selection: String = if (null != bucketId) bucketSelection else baseSelection

    override val selectionArgs: Array<String> = if (null == bucketId) {
        arrayOf("0")
    } else {
        arrayOf("0", "$bucketId")
    }

    /**
     * Only the column name is given here; the base class adds the descending direction.
     */
    override val sortOrder: String = MediaStore.Video.Media.DATE_MODIFIED

    /**
     * Appends the row id as a path segment, so id 15 gives the external video uri followed by /15.
     */
    private fun getContentUri(id: Long): Uri =
            Uri.withAppendedPath(contentUri, id.toString())

    // Column indices follow the order of [columns]
    private fun cursorRawRows(cursor: Cursor): MutableList<MediaFile> {
        // Reading continues from the cursor's current position until moveToNext returns false, and
        // the list is presized with the cursor's row count.
        val rawRows = ArrayList<MediaFile>(cursor.count)
        while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            val filePath: String = cursor.getString(1)
            val fileName: String = cursor.getString(2)
            val bucketId = cursor.getLong(3)
            val bucketName = cursor.getString(4)
            val mimeType: String = cursor.getString(5)
            val modified = cursor.getLong(6)
            val size = cursor.getLong(7)
            val duration = cursor.getLong(8)
            rawRows.add(
                    MediaFile(
                            rowId = id,
                            mediaType = mediaType,
                            displayName = fileName,
                            path = filePath,
                            uri = getContentUri(id),
                            bucketId = bucketId,
                            bucketName = bucketName,
                            duration = duration,
                            mimeType = mimeType,
                            size = size,
                            modifiedData = modified
                    )
            )
        }
        return rawRows
    }

    override suspend fun mapCursor(cursor: Cursor): List<MediaFile> {
        return cursorRawRows(cursor)
    }
}
