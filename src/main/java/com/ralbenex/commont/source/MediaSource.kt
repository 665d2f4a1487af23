package com.ralbenex.commont.source

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import unnamed.ApplicationHolder
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

/**
 * A readable (and where possible writable) piece of media. mediaType is 1 for an image, 2 for a
 * video and 3 for audio. The context-free calls use the application context.
 */
interface MediaSource : Parcelable {
    val mediaType: Int

    fun getInputStream(context: Context): InputStream?

    fun getOutputStream(context: Context): OutputStream?

    /** The caller closes the descriptor it is given. */
    fun getFileDescriptor(context: Context, mode: String): ParcelFileDescriptor?

    @Throws(FileNotFoundException::class)
    fun getInputStream(): InputStream? = getInputStream(ApplicationHolder.getApplication())

    @Throws(FileNotFoundException::class)
    fun getOutputStream(): OutputStream? = getOutputStream(ApplicationHolder.getApplication())

    fun getFileDescriptor(mode: String): ParcelFileDescriptor? =
        getFileDescriptor(ApplicationHolder.getApplication(), mode)

    companion object {
        /**
         * obj as a source of the given media type: a MediaSource as it is, a Uri as a UriSource,
         * a File or a plain path as a FileSource, a string with a scheme ("content://...") as a
         * UriSource.
         */
        @JvmStatic
        fun create(mediaType: Int, obj: Any?): MediaSource = when (obj) {
            is MediaSource -> obj
            is Uri -> UriSource(mediaType, obj)
            is File -> FileSource(mediaType, obj.absolutePath)
            is String -> if (Uri.parse(obj).scheme != null) UriSource(mediaType, Uri.parse(obj)) else FileSource(mediaType, obj)
            else -> throw IllegalArgumentException("no media source for $obj")
        }
    }
}
