package unnamed

/**
 * A simple LRU (Least Recently Used) cache implementation using LinkedHashMap with access order.
 *
 * This cache has a fixed maximum number of entries. When the maximum is reached,
 * the least recently used entry is removed before a new one is put.
 *
 * **Thread Safety:** This class is NOT thread-safe. External synchronization
 * is required if used in a multi-threaded environment.
 *
 * @param K The type of keys in the cache.
 * @param V The type of values in the cache.
 * @param maxSize The maximum number of entries the cache can hold.
 * @param loadFactor The load factor for the underlying LinkedHashMap.
 * @throws IllegalArgumentException if maxSize is less than or equal to 1.
 */
internal class LruCache2<K, V>(val maxSize: Int, loadFactor: Float = 0.75f) : LinkedHashMap<K, V>(16, loadFactor, true) {

    init {
        require(maxSize > 1) { "Illegal max size: $maxSize" }
    }

    fun removeEldest() {
        // In access order the first key is the least recently used, because get and put move an
        // entry to the end. This never runs on an empty map, since put calls it only when size is
        // at least maxSize, which exceeds 1.
        val eldest = keys.first()
        remove(eldest)
    }

    /**
     * Overrides put to manually implement LRU eviction logic.
     * When the cache size reaches maxSize, the eldest entry
     * is removed before adding the new one.
     *
     * @param key The key to add or update.
     * @param value The value to add or update.
     * @return The previous value associated with the key, or null if there was none.
     */
    override fun put(key: K, value: V): V? {
        // Eviction happens before the key is checked, so updating an existing key in a full cache
        // still drops the eldest. With maxSize 3 and keys a, b, c, put(c) removes a.
        if (maxSize <= size) {
            removeEldest()
        }
        return super.put(key, value)
    }
}
