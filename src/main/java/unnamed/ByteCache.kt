package unnamed

/** An in-memory cache of encoded images by key (LruByteCache). */
interface ByteCache {
    fun get(key: String): ByteArray?

    fun put(key: String, bytes: ByteArray)
}

/** The default size budget of a [ByteCache] in bytes: an eighth of the heap the VM may use. */
fun defaultMaxSize(): Long = Runtime.getRuntime().maxMemory() / 8
