package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.ralbenex.codeutils.AppUtils
import java.io.File
import java.net.URLConnection

/**
 * The app's folders and files: the work folder (external files, else internal files), the cache folder, and
 * deleting, naming and typing files.
 */
object FileUtils {
    @JvmStatic
    val instance: FileUtils get() = this

    /** The work folder, resolved once at start (BaseApp); resolved on demand until then. */
    @JvmStatic
    var workDir: File? = null

    private fun context(): Context = AppUtils.getApplication()

    private fun cacheDir(): File = context().let { it.externalCacheDir ?: it.cacheDir }

    private fun ensureDir(dir: File): File = dir.apply { if (!exists()) mkdirs() }

    /** A file extension with its leading dot: "png" and ".png" both give ".png", "" stays "". */
    private fun dotted(extension: String?): String =
        if (extension.isNullOrEmpty() || extension.startsWith(".")) extension.orEmpty() else ".$extension"

    @JvmStatic
    fun resolveWorkDir(): File = context().let { it.getExternalFilesDir(null) ?: it.filesDir }

    /** The work folder itself, where saved and exported files go. */
    @JvmStatic
    fun outputDir(): File = ensureDir(workDir ?: resolveWorkDir())

    /** A folder [name] in the work folder, made if missing. */
    @JvmStatic
    fun getAppDir(name: String): File = ensureDir(File(outputDir(), name))

    /** A folder [name] in the cache folder, made if missing. */
    @JvmStatic
    fun getDirectory(name: String): File = ensureDir(File(cacheDir(), name))

    /** The file [name] in the cache folder. */
    @JvmStatic
    fun getFile(name: String): File = File(cacheDir(), name)

    /** The file [name] plus [extension] in the work folder. */
    @JvmStatic
    fun getOutputFile(name: String, extension: String?): File = File(outputDir(), name + dotted(extension))

    /** A new file in the cache folder, named [name] (the time in milliseconds when null) plus [fileExpansion]. */
    @JvmStatic
    @JvmOverloads
    fun createCacheFile(name: String? = null, fileExpansion: String? = null): File =
        File(ensureDir(cacheDir()), (name ?: System.currentTimeMillis().toString()) + dotted(fileExpansion))

    @JvmStatic
    fun createFile(name: String, extension: String?): File = createCacheFile(name, extension)

    @JvmStatic
    fun getTempFile(name: String?, suffix: String?): File = createCacheFile(name ?: "tmp_${System.nanoTime()}", suffix)

    @JvmStatic
    fun createTempFile(): File = getTempFile(null, ".tmp")

    /** Makes [dir] and its parents when missing. */
    @JvmStatic
    fun prepareDir(dir: File): Boolean = dir.isDirectory || dir.mkdirs()

    /** Deletes a file, or a folder with all it holds. */
    @JvmStatic
    fun delete(file: File?): Boolean = file != null && (!file.exists() || file.deleteRecursively())

    @JvmStatic
    fun delete(path: String?): Boolean = delete(path?.let(::File))

    @JvmStatic
    fun deleteDir(dir: File?): Boolean = delete(dir)

    @JvmStatic
    fun deleteDirectory(dir: File?): Boolean = delete(dir)

    /** Deletes what [dir] holds and keeps the folder. */
    @JvmStatic
    fun clearDirectory(dir: File): Boolean = dir.listFiles()?.map { it.deleteRecursively() }?.all { it } ?: false

    /** An existing, non-empty file. */
    @JvmStatic
    fun isValidFile(path: String?): Boolean = path != null && File(path).let { it.isFile && it.length() > 0 }

    @JvmStatic
    fun isVideoPath(path: String?): Boolean =
        path != null && URLConnection.guessContentTypeFromName(File(path).name)?.startsWith("video/") == true

    /** The extension after the last dot of the file name, without it; "" when none. */
    @JvmStatic
    fun getExtension(file: File): String = file.name.substringAfterLast('.', "")

    /** The absolute, normalized form of [path] (a "file:" prefix dropped); null for a blank path. */
    @JvmStatic
    fun normalizePath(path: String?): String? {
        if (path.isNullOrBlank()) return null
        return File(path.removePrefix("file://")).normalize().absolutePath
    }

    @JvmStatic
    fun getImageUri(file: File, context: Context): Uri? = mediaUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)

    @JvmStatic
    fun getVideoUri(file: File, context: Context): Uri? = mediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file)

    /** The media-store row of [file] in [collection], found by its path. */
    @Suppress("DEPRECATION")
    private fun mediaUri(context: Context, collection: Uri, file: File): Uri? =
        context.contentResolver.query(
            collection, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DATA}=?", arrayOf(file.absolutePath), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) Uri.withAppendedPath(collection, cursor.getLong(0).toString()) else null
        }

    /** Saves [bitmap] to the gallery (Pictures/<app name>) as PNG or JPEG by [suffix]; the new item's uri, or null. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, suffix: String = ".png"): Uri? {
        val png = !suffix.equals(".jpg", true) && !suffix.equals(".jpeg", true)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis().toString() + dotted(suffix))
            put(MediaStore.MediaColumns.MIME_TYPE, if (png) "image/png" else "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + AppUtils.getAppName())
        }
        val resolver = context().contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val written = runCatching {
            resolver.openOutputStream(uri)?.use {
                bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
            } ?: false
        }.getOrDefault(false)
        if (!written) {
            resolver.delete(uri, null, null)
            return null
        }
        return uri
    }
}
