package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.ralbenex.codeutils.AppUtils
import java.io.File

/** Turns files into uris and back, and copies a uri's content into a file. */
object UriUtils {
    /** The app's FileProvider authority: the package name plus ".fileprovider". */
    private fun authority(): String = AppUtils.getApplication().packageName + ".fileprovider"

    /** A file: uri for [file]. */
    @JvmStatic
    fun fromFile(file: File): Uri? = Uri.fromFile(file)

    /** The app's content uri for [file]; a file: uri where the FileProvider does not cover the path. */
    @JvmStatic
    fun fileToUri(file: File): Uri? = try {
        FileProvider.getUriForFile(AppUtils.getApplication(), authority(), file)
    } catch (e: IllegalArgumentException) {
        Uri.fromFile(file)
    }

    @JvmStatic
    fun toUri(file: File): Uri? = fileToUri(file)

    /** A uri for [path]: the app's content uri when [contentUri], else a file: uri. Null for a null path. */
    @JvmStatic
    fun pathToUri(path: String?, contentUri: Boolean): Uri? {
        path ?: return null
        return if (contentUri) fileToUri(File(path)) else Uri.fromFile(File(path))
    }

    /** The file behind [uri]: the path of a file: uri, or the media-store path of a content uri; null when unknown. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun uriToFile(uri: Uri?): File? {
        uri ?: return null
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> uri.path?.let(::File)
            ContentResolver.SCHEME_CONTENT -> runCatching {
                AppUtils.getApplication().contentResolver
                    .query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            }.getOrNull()?.let(::File)
            else -> null
        }
    }

    @JvmStatic
    fun toFile(uri: Uri?): File? = uriToFile(uri)

    @JvmStatic
    fun getFile(uri: Uri?): File? = uriToFile(uri)

    /** Copies the content of [uri] into [target] (parent folders made); the target's path, or null when it fails. */
    @JvmStatic
    fun copyUriToFile(uri: Uri, target: File): String? = try {
        target.parentFile?.mkdirs()
        AppUtils.getApplication().contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
            target.absolutePath
        }
    } catch (e: Exception) {
        AppLog.e("copyUriToFile", uri, e)
        null
    }
}
