/*
 * Media source backed by a content Uri and opened through the caller's ContentResolver. Stream
 * opens run in withCheckDocuments: a SecurityException triggers one rebuild of a document Uri into
 * a MediaStore content Uri and a retry. Otherwise the exception is rethrown. isRecreate is not
 * parceled, so an unparceled copy may rebuild again.
 */
package com.ralbenex.commont.source

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.annotation.Keep
import com.ralbenex.codeutils.AppUtils
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.io.InputStream
import java.io.OutputStream

@Keep
@Parcelize
data class UriSource(
    override val mediaType: Int,
    var uri: Uri
) : MediaSource {

    // 是否已尝试重建Uri
    @IgnoredOnParcel
    private var isRecreate = false
    // 重新创建Uri
    private fun recreateUri(): Boolean {
        if (isRecreate) return false
        // The flag is set before any check, so a failed attempt also counts and later errors are
        // rethrown directly.
        isRecreate = true

        if (DocumentsContract.isDocumentUri(AppUtils.getApplication(), uri)) {
            // document uri，需要解析documentId为新的Uri
            val documentId = DocumentsContract.getDocumentId(uri)
            // documentId为None或格式非法，无法重建
            if (documentId == null) return false
            // Example: id "image:42" gives the Images external content Uri with "42" appended; ids
            // with zero or several colons are rejected.
            val documentKeys = documentId.split(':')
            if (documentKeys.size != 2) return false

            val first = documentKeys.first()
            val last = documentKeys.last()
            when (first) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> return false
            }.also { uri = Uri.withAppendedPath(it, last) }

            return true
        }
        return false
    }

    private inline fun <T> withCheckDocuments(func: () -> T): T {
        return try {
            func()
        } catch (e: SecurityException) {
            // SecurityException: UID X does not have permission to uri
            if (recreateUri()) {
                // The retry reads the rebuilt uri, and a second SecurityException propagates.
                func()
            } else {
                throw e
            }
        }
    }

    @SuppressLint("Recycle")
    override fun getFileDescriptor(context: Context, mode: String): ParcelFileDescriptor? {
        return try {
            // There is no rebuild retry here: any exception just gives null.
            return context.contentResolver.openFileDescriptor(uri, mode)
        } catch (e: Exception) {
            null
        }
    }

    override fun getInputStream(context: Context): InputStream? {
        return withCheckDocuments { context.contentResolver.openInputStream(uri) }

    }

    override fun getOutputStream(context: Context): OutputStream? {
        return withCheckDocuments { context.contentResolver.openOutputStream(uri) }
    }
}
