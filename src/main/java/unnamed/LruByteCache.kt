package unnamed

open class LruByteCache(private val maxSize: Long = defaultMaxSize()) : ByteCache {

    /**
     * Access order (third argument true) makes reads move an entry to the end, so the first key is
     * the least recently used.
     */
    private val entries = LinkedHashMap<String, ByteArray>(35, 1.0f, true)
    private var currentSize: Long = 0

    override fun get(key: String): ByteArray? = entries[key]

    override fun put(key: String, bytes: ByteArray) {
        // Anything larger than the whole cache is dropped, and an older entry under the key stays.
        if (bytes.size > maxSize) return
        // A replaced entry no longer counts towards the total size
        val previous = entries.put(key, bytes)
        if (previous != null) {
            currentSize -= previous.size
        }
        currentSize += bytes.size

        // Evict least recently used entries until the total fits again
        while (currentSize > maxSize && entries.isNotEmpty()) {
            val eldestKey = entries.keys.first()
            currentSize -= entries.remove(eldestKey)?.size ?: 0
        }
    }
}
