/*
 * Backs a media source with a filesystem path. Streams open the file directly through java.io. The
 * file descriptor goes through the caller's ContentResolver on the Uri from UriUtils.fileToUri,
 * and is null when there is no Uri, no descriptor or any exception.
 */
package com.ralbenex.commont.source

import android.content.Context
import android.os.ParcelFileDescriptor
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import unnamed.UriUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

@Keep
@Parcelize
data class FileSource(
    override val mediaType: Int,
    val path: String,
) : MediaSource {
    override fun getInputStream(context: Context): InputStream {
        return FileInputStream(File(path))
    }

    override fun getOutputStream(context: Context): OutputStream {
        // FileOutputStream truncates an existing file, and any open failure propagates to the
        // caller.
        return FileOutputStream(File(path))
    }

    override fun getFileDescriptor(context: Context, mode: String): ParcelFileDescriptor? {
        try {
            UriUtils.fileToUri(File(path))?.let { uri ->
                context.contentResolver.openFileDescriptor(uri, mode)?.let {
                    return it
                }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }
}
