package com.ralbenex.telsatec

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.system.OsConstants
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream

/** A picture the pages can open: a PNG in the cache, handed out as a content:// URI as a gallery would. */
object TestPicture {
    fun uri(width: Int = 64, height: Int = 48): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "picture-${width}x$height.png")
        // Two colours, left and right, so that an edit across the middle shows.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
        Canvas(bitmap).drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = 0xFFFF9933.toInt() })
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Robolectric.setupContentProvider(Provider::class.java, "test.pictures")
        return Uri.parse("content://test.pictures" + file.absolutePath)
    }

    class Provider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Robolectric's Os.dup gives no descriptor, and ExifInterface dups the one it reads: hand the same one back. */
    @Implements(android.system.Os::class)
    class ShadowOsDup {
        companion object {
            @JvmStatic
            @Implementation
            fun dup(fd: FileDescriptor): FileDescriptor = fd
        }
    }

    /**
     * [ShadowOsDup], and Os.lseek moving the descriptor's own offset as on a device (Robolectric's only records the
     * offset it was given): an image loader that peeked at a content:// picture seeks back before its decoder reads.
     */
    @Implements(android.system.Os::class)
    class ShadowOsSeek {
        companion object {
            @JvmStatic
            @Implementation
            fun dup(fd: FileDescriptor): FileDescriptor = fd

            @JvmStatic
            @Implementation
            fun lseek(fd: FileDescriptor, offset: Long, whence: Int): Long {
                // Not closed: the stream and its channel only borrow the descriptor.
                val channel = FileInputStream(fd).channel
                val base = when (whence) {
                    OsConstants.SEEK_CUR -> channel.position()
                    OsConstants.SEEK_END -> channel.size()
                    else -> 0L
                }
                return channel.position(base + offset).position()
            }
        }
    }
}
