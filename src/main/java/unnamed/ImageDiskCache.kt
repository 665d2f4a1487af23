/*
 * Stores byte arrays as files in one directory, one file per key. Exceptions from reads and writes
 * are caught and logged, so a failed read returns null and a failed write is only logged.
 */
package unnamed

import java.io.File

open class ImageDiskCache(val directory: File = ImageCacheDirectory.getCacheDirectory()) : ByteArrayCache {

    init {
        // mkdirs also creates missing parents. Its result is unchecked, so a failed create only
        // surfaces later as logged read or write errors.
        if (!directory.exists() || !directory.isDirectory) {
            directory.mkdirs()
        }
    }

    override fun read(key: String): ByteArray? {
        try {
            val file = File(directory, cacheFileName(key))
            if (file.exists()) {
                return file.readBytes()
            }
        } catch (e: Exception) {
            LoadErrorLogger.logLoadError(e)
        }
        return null
    }

    override fun write(key: String, data: ByteArray) {
        try {
            val file = File(directory, cacheFileName(key))
            if (file.exists()) {
                // An entry of the same size is taken as already cached
                if (file.length() == data.size.toLong()) {
                    return
                } else {
                    file.delete()
                }
            }
            file.createNewFile()
            file.writeBytes(data)
        } catch (e: Exception) {
            LoadErrorLogger.logLoadError(e)
        }
    }

    fun cacheFileName(key: String): String {
        // Appending the key's length and hash code to the encoded key makes it less likely that
        // two keys share a file name.
        return CacheKeyEncoder.encode(key) + key.length + key.hashCode() + ".jpg"
    }
}
