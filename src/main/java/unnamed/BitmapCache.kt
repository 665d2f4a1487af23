package unnamed

import android.app.ActivityThread
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.util.LruCache
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * A named key-value store on disk (one folder under the app's cache dir per name) with a small
 * in-memory layer for bitmaps. Bitmaps go to PNG files, parcelables to marshalled parcels and
 * strings to text files, all under the key as file name.
 */
class BitmapCache private constructor(val name: String) {

    private val memory = object : LruCache<String, Bitmap>(MEMORY_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    private val dir: File
        get() = File(rootDir(), name).also { it.mkdirs() }

    /** Creates the folder ahead of the first write. */
    fun open() {
        dir
    }

    fun prepare() = open()

    fun getPath(key: String): String? = file(key).takeIf { it.exists() }?.path

    fun isMissing(key: String): Boolean = memory.get(key) == null && !file(key).exists()

    fun put(key: String, bitmap: Bitmap?) {
        if (bitmap == null) {
            remove(key)
            return
        }
        // A copy: the caller may go on drawing into its bitmap (a mask layer does), which must not
        // change what is stored under the key. One larger than the memory layer would not stay in it.
        if (bitmap.allocationByteCount <= MEMORY_BYTES) {
            memory.put(key, bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
        } else {
            memory.remove(key)
        }
        val out = file(key)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        fileListener?.invoke(out.path)
    }

    fun putBitmap(key: String, bitmap: Bitmap?) = put(key, bitmap)

    fun saveBitmap(key: String, bitmap: Bitmap?) = put(key, bitmap)

    fun store(key: String, bitmap: Bitmap?) = put(key, bitmap)

    /** With mutable set, the caller gets its own writable copy and the cached bitmap stays untouched. */
    fun getBitmap(key: String, mutable: Boolean = false): Bitmap? {
        val bitmap = memory.get(key)?.takeUnless { it.isRecycled } ?: run {
            val f = file(key)
            if (!f.exists()) return null
            BitmapFactory.decodeFile(f.path)?.also { memory.put(key, it) }
        } ?: return null
        return if (mutable) bitmap.copy(Bitmap.Config.ARGB_8888, true) else bitmap
    }

    fun get(key: String): Bitmap? = getBitmap(key)

    fun loadBitmap(key: String): Bitmap? = getBitmap(key)

    fun fetch(key: String, mutable: Boolean): Bitmap? = getBitmap(key, mutable)

    fun writeBytes(key: String, bytes: ByteArray) {
        val out = file(key)
        out.writeBytes(bytes)
        fileListener?.invoke(out.path)
    }

    fun readBytes(key: String): ByteArray? = file(key).takeIf { it.exists() }?.readBytes()

    fun putParcelable(key: String, value: Parcelable?) {
        if (value == null) {
            remove(key)
            return
        }
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            writeBytes(key, parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    fun <T> getParcelable(key: String, creator: Parcelable.Creator<T>, default: T? = null): T? {
        val bytes = readBytes(key) ?: return default
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            creator.createFromParcel(parcel)
        } catch (e: RuntimeException) {
            default
        } finally {
            parcel.recycle()
        }
    }

    fun <T> readParcelable(key: String, creator: Parcelable.Creator<T>): T? = getParcelable(key, creator)

    /** Keeps the class by its name; a null class removes the entry. */
    fun putClass(key: String, value: Class<*>?) {
        putString(key, value?.name)
    }

    fun putString(key: String, value: String?) {
        if (value == null) remove(key) else writeBytes(key, value.toByteArray())
    }

    fun getString(key: String, default: String): String = readBytes(key)?.let { String(it) } ?: default

    fun remove(key: String) {
        memory.remove(key)
        file(key).delete()
    }

    fun clear() {
        memory.evictAll()
        File(rootDir(), name).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Frees the memory layer; the files stay on disk. */
    fun release() {
        memory.evictAll()
    }

    private fun file(key: String) = File(dir, key.replace('/', '_'))

    companion object {
        private const val MEMORY_BYTES = 32 * 1024 * 1024
        private const val DEFAULT_NAME = "default"

        private val caches = ConcurrentHashMap<String, BitmapCache>()

        private var fileListener: ((String) -> Unit)? = null

        /** Root folder of all caches; the app's cache dir unless set. */
        @JvmStatic
        var root: File? = null

        private fun rootDir(): File =
            root ?: File(ActivityThread.currentApplication().cacheDir, "bitmap_cache")

        /** One cache per name, shared by all callers of that name. */
        @JvmStatic
        fun create(name: String): BitmapCache = caches.getOrPut(name) { BitmapCache(name) }

        @JvmStatic
        fun getDefault(): BitmapCache = create(DEFAULT_NAME)

        /** The listener hears the path of every file a cache writes. */
        @JvmStatic
        fun setCacheFileListener(listener: (String) -> Unit) {
            fileListener = listener
        }
    }
}
