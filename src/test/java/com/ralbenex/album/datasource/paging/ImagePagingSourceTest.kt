package com.ralbenex.album.datasource.paging

import com.ralbenex.telsatec.AppTestRunner
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import androidx.paging.PagingSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import unnamed.MediaType2

@RunWith(AppTestRunner::class)
class ImagePagingSourceTest {

    /** The device's media provider for this test: an image table in SQLite, queried with MediaStore's Bundle arguments. */
    class TestMediaProvider : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT, date_modified INTEGER, _size INTEGER)")
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert("images", null, values))

        override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
            val args = queryArgs ?: Bundle.EMPTY
            val limit = args.getInt("android:query-arg-limit", -1)
            val offset = args.getInt("android:query-arg-offset", 0)
            val order = args.getStringArray("android:query-arg-sort-columns")?.joinToString()?.let {
                if (args.getInt("android:query-arg-sort-direction") == 1) "$it DESC" else it
            }
            return db.query("images", projection, args.getString("android:query-arg-sql-selection"),
                args.getStringArray("android:query-arg-sql-selection-args"), null, null, order,
                if (limit > 0) "$offset,$limit" else null)
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            db.query("images", projection, selection, selectionArgs, null, null, sortOrder)

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    private fun insertImage(name: String, mime: String, modified: Long, size: Long): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DATA, "/sdcard/DCIM/Camera/$name")
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
            put(MediaStore.Images.ImageColumns.BUCKET_ID, 7L)
            put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera")
            put(MediaStore.Images.ImageColumns.MIME_TYPE, mime)
            put(MediaStore.Images.ImageColumns.DATE_MODIFIED, modified)
            put(MediaStore.Images.ImageColumns.SIZE, size)
        }
        return RuntimeEnvironment.getApplication().contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    }

    @Test
    fun listsTheInsertedImagesNewestFirst() = runBlocking {
        Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
        val older = insertImage("a.jpg", "image/jpeg", 100, 2048)
        val newer = insertImage("b.png", "image/png", 200, 4096)
        insertImage("empty.jpg", "image/jpeg", 300, 0)
        insertImage("anim.gif", "image/gif", 400, 1024)

        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val source = ImagePagingSource(null, MediaType2.IMAGE, resolver)
        val page = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page

        assertEquals(listOf("b.png", "a.jpg"), page.data.map { it.displayName })
        assertEquals(listOf(newer, older), page.data.map { it.uri })
        assertEquals(listOf(MediaType2.IMAGE, MediaType2.IMAGE), page.data.map { it.mediaType })
        assertEquals(listOf(4096L, 2048L), page.data.map { it.size })
    }
}
