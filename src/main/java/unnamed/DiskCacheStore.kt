/*
 * Saves and loads JSON objects, JSON lists, UTF-8 strings and PNG bitmaps in a Coil DiskCache by
 * key. Reads open a snapshot and stream its data file through Okio. Writes open an editor, stream
 * into its data file and then commit, or abort if writing throws. Passing null to a writer removes
 * the key instead. Exceptions are caught and become null or false, so callers only ever see a
 * missing value or a failed write.
 */
package unnamed

import coil3.disk.DiskCache
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okio.buffer
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object DiskCacheStore {

    /**
     * Returns null when the key is absent or anything throws, and logs the exception.
     * T::class.java carries no type arguments, so lists go through readJsonList.
     */
    inline fun <reified T> readJson(cache: DiskCache, key: String): T? {
        try {
            // Returning from inside the nested use blocks closes the reader, source and snapshot
            // before the value leaves.
            cache.openSnapshot(key)?.use { snapshot ->
                cache.fileSystem.source(snapshot.data).buffer().use { source ->
                    GsonHolder.gson.newJsonReader(InputStreamReader(source.inputStream())).use { reader ->
                        return GsonHolder.gson.fromJson(reader, T::class.java)
                    }
                }
            }
        } catch (tr: Exception) {
            LogUtils2.logException("readJson", tr)
        }
        return null
    }

    /**
     * Returns true only after a successful commit. A null entity deletes the key and returns the
     * result of remove.
     */
    inline fun <reified T> writeJson(cache: DiskCache, key: String, entity: T?): Boolean {
        try {
            if (entity == null) {
                return cache.remove(key)
            }
            // With no editor available for the key, nothing is written and false is returned.
            val editor = cache.openEditor(key) ?: return false
            try {
                // The sink is opened with mustCreate set to false, so an existing data file is
                // overwritten rather than rejected.
                cache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                    GsonHolder.gson.newJsonWriter(OutputStreamWriter(sink.outputStream()))
                        .use { writer ->
                            GsonHolder.gson.toJson(entity, T::class.java, writer)
                            // Pushes JSON still buffered in the OutputStreamWriter into the sink,
                            // so the data file is complete before commit.
                            writer.flush()
                        }
                }
                // Commit runs only after the sink has closed, so the entry is published with all
                // of its bytes.
                editor.commit()
                return true
            } catch (tr: Exception) {
                tr.printStackTrace()
                // Abort discards the partly written data instead of publishing it.
                editor.abort()
                return false
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
            return false
        }
    }

    /**
     * Works like readJson, but GsonHolder.listType(T) lets Gson decode each element as T. It logs
     * under the same "readJson" tag.
     */
    inline fun <reified T> readJsonList(cache: DiskCache, key: String): List<T>? {
        try {
            cache.openSnapshot(key)?.use { snapshot ->
                cache.fileSystem.source(snapshot.data).buffer().use { source ->
                    GsonHolder.gson.newJsonReader(InputStreamReader(source.inputStream())).use { reader ->
                        return GsonHolder.gson.fromJson<List<T>>(reader, GsonHolder.listType(T::class.java))
                    }
                }
            }
        } catch (tr: Exception) {
            LogUtils2.logException("readJson", tr)
        }
        return null
    }

    /**
     * Works like writeJson, but serialises with the list type built from T.
     */
    inline fun <reified T> writeJsonList(cache: DiskCache, key: String, entity: List<T>?): Boolean {
        try {
            if (entity == null) {
                return cache.remove(key)
            }
            val editor = cache.openEditor(key) ?: return false
            try {
                cache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                    GsonHolder.gson.newJsonWriter(OutputStreamWriter(sink.outputStream()))
                        .use { writer ->
                            GsonHolder.gson.toJson(entity, GsonHolder.listType(T::class.java), writer)
                            writer.flush()
                        }
                }
                editor.commit()
                return true
            } catch (tr: Exception) {
                tr.printStackTrace()
                editor.abort()
                return false
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
            return false
        }
    }

    /**
     * Reads the whole entry into memory as UTF-8 and returns null on a missing key or any
     * exception.
     */
    fun readString(cache: DiskCache, key: String): String? {
        try {
            cache.openSnapshot(key)?.use { snapshot ->
                cache.fileSystem.source(snapshot.data).buffer().use { source ->
                    return source.readUtf8()
                }
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
        }
        return null
    }

    /**
     * A null string removes the key. Otherwise the text is written as UTF-8 and committed.
     */
    fun writeString(cache: DiskCache, key: String, string: String?): Boolean {
        try {
            if (string == null) {
                return cache.remove(key)
            }
            val editor = cache.openEditor(key) ?: return false
            try {
                cache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                    sink.writeString(string, Charsets.UTF_8)
                    sink.flush()
                }
                editor.commit()
                return true
            } catch (tr: Exception) {
                tr.printStackTrace()
                editor.abort()
                return false
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
            return false
        }
    }

    /**
     * The snapshot is opened first, so a missing key or a failing open returns null before any
     * decoding. opts is passed straight to BitmapFactory.
     */
    fun loadBitmap(
            cache: DiskCache,
            key: String,
            opts: BitmapFactory.Options? = null
    ): Bitmap? {
        val snapshot = try {
            cache.openSnapshot(key)
        } catch (tr: Exception) {
            tr.printStackTrace()
            return null
        }
        if (snapshot == null) {
            return null
        }
        // decodeStream returns null for data it cannot decode, and that also comes back as null.
        val bitmap = try {
            snapshot.use {
                cache.fileSystem.source(it.data).buffer().use { source ->
                    BitmapFactory.decodeStream(source.inputStream(), null, opts)
                }
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
            null
        } ?: return null
        return bitmap
    }

    /**
     * A null bitmap removes the key. Otherwise the bitmap is stored as PNG, which is lossless, so
     * the quality of 100 has no effect.
     */
    fun writeBitmap(cache: DiskCache, key: String, bitmap: Bitmap?): Boolean {
        try {
            if (bitmap == null) {
                return cache.remove(key)
            }
            val editor = cache.openEditor(key) ?: return false

            try {
                cache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
                    // Flushes the compressed bytes into the data file before the sink closes and
                    // the edit commits.
                    sink.flush()
                }
                editor.commit()
                return true
            } catch (tr: Exception) {
                tr.printStackTrace()
                editor.abort()
                return false
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
            return false
        }
    }
}
