package unnamed

import com.ralbenex.codeutils.AppUtils
import java.io.File

/**
 * Files of the app in its cache directory.
 */
object AppStorage {
    /** The sub-directory [name] of the app's cache directory, created when missing. */
    fun cacheDir(name: String): File = File(AppUtils.getAppContext().cacheDir, name).apply { mkdirs() }

    /** A new empty file named [name].[extension] in the cache directory, replacing one of that name. */
    fun createFile(name: String, extension: String): File {
        val file = File(AppUtils.getAppContext().cacheDir, "$name.$extension")
        file.delete()
        file.createNewFile()
        return file
    }

    /** The extension of [file] without the dot, or "" when it has none. */
    fun getExtension(file: File): String = file.extension

    /** Deletes the file at [path]; false when nothing was deleted. */
    fun delete(path: String): Boolean = File(path).delete()
}
