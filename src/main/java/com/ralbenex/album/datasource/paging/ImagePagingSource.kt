/*
 * Pages MediaStore images as MediaFile values, optionally limited to one bucket and to GIFs only
 * or to non-GIF images only. It supplies the URI, projection, selection, arguments and sort column
 * to its QueryContentPagingSource parent. It maps each cursor row into a MediaFile by fixed column
 * position.
 */
package com.ralbenex.album.datasource.paging

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.ralbenex.album.datasource.bean.MediaFile
import unnamed.MediaType2

class ImagePagingSource(
    bucketId: Long?,
    private val mediaType: MediaType2?,
    resolver: ContentResolver,
) : QueryContentPagingSource<MediaFile>(resolver) {

    /**
     * The placeholder is bound to "0", so rows with zero size are left out. Both selection strings
     * must be declared before selection, because its initializer reads them.
     */
    private val baseSelection =
        "${MediaStore.Images.ImageColumns.SIZE}!=?"
    private val bucketSelection =
        "$baseSelection AND ${MediaStore.Images.Media.BUCKET_ID} = ?"

    private val baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    private val imageColumns = arrayOf(
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.DISPLAY_NAME,
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Images.ImageColumns.MIME_TYPE,
        MediaStore.Images.ImageColumns.DATE_MODIFIED,
        MediaStore.Images.ImageColumns.SIZE
    )

    override var selection: String = if (bucketId != null) bucketSelection else baseSelection

    /**
     * Runs after selection is set and appends the MIME filter, whose argument buildSelectionArgs
     * adds last.
     */
    init {

        if (mediaType == MediaType2.GIF) {
            selection += " AND ${MediaStore.Images.ImageColumns.MIME_TYPE} = ?"
        } else if (mediaType == MediaType2.IMAGE) {
            selection += " AND ${MediaStore.Images.ImageColumns.MIME_TYPE} != ?"
        }

    }

    override val selectionArgs: Array<String> = buildSelectionArgs(bucketId)

    /**
     * Argument order must match the placeholders: the size "0" first, then the bucket id, then
     * "image/gif" for either MIME filter.
     */
    fun buildSelectionArgs(bucketId: Long?): Array<String> {
        return buildList {
            add("0")
            if (bucketId != null) {
                add(bucketId.toString())
            }
            if (mediaType == MediaType2.GIF || mediaType == MediaType2.IMAGE) {
                add("image/gif")
            }
        }.toTypedArray()


    }


    /**
     * QueryContentPagingSource sorts on this column, newest first.
     */
    override val sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED


    override val columns: Array<String>
        get() = imageColumns

    override val contentUri: Uri
        get() = baseUri

    fun getContentUri(id: Long): Uri {
        return Uri.withAppendedPath(contentUri, id.toString())
    }

    override suspend fun mapCursor(cursor: Cursor): List<MediaFile> {
        return getMediaFiles(cursor)
    }

    /**
     * With a filter set, every row gets that type; otherwise the suffix decides, so "image/gif"
     * gives GIF and "image/jpeg" gives IMAGE.
     */
    fun getMediaType(mimeType: String): MediaType2 {
        return when (mediaType) {
            MediaType2.IMAGE, MediaType2.GIF -> mediaType
            else -> {
                if (mimeType.endsWith("gif")) MediaType2.GIF else MediaType2.IMAGE
            }
        }
    }

    fun getMediaFiles(cursor: Cursor): List<MediaFile> {
        val list = ArrayList<MediaFile>(cursor.count)

        while (cursor.moveToNext()) {
            // Indices 0 to 7 follow the order of imageColumns, so the two must change together.
            val id = cursor.getLong(0)
            val data = cursor.getString(1) ?: ""
            val name = cursor.getString(2) ?: ""
            val bucketId = cursor.getLong(3)
            val bucketName = cursor.getString(4)
            val mineType = cursor.getString(5) ?: "image/*"
            val dateModified = cursor.getLong(6)
            val size = cursor.getLong(7)

            val mediaFile = MediaFile(
                rowId = id,
                mediaType = getMediaType(mineType),
                displayName = name,
                path = data,
                uri = getContentUri(id),
                bucketId = bucketId,
                bucketName = bucketName,
                duration = -1,
                mimeType = mineType,
                modifiedData = dateModified,
                size = size
            )
            list.add(mediaFile)
        }

        return list
    }


}
