package unnamed

/**
 * A map that keeps the total size of its entries (each measured by sizeOf) within maxSize,
 * dropping the least recently used entries first. onEntryRemoved hears of every entry that is
 * dropped, removed or replaced (newValue is the replacement, or null); it runs outside the lock.
 */
open class SizedLruMap<K : Any, V : Any>(maxSize: Long) {
    private val map = LinkedHashMap<K, V>(0, 0.75f, true)

    /** Setting a smaller limit drops entries until the rest fit. */
    var maxSize: Long = maxSize
        set(value) {
            field = value
            trimToSize(value)
        }

    /** The summed sizes of the entries held. */
    var size: Long = 0L
        private set

    val keys: Set<K>
        get() = synchronized(this) { LinkedHashSet(map.keys) }

    open fun sizeOf(key: K, value: V): Long = 1L

    open fun onEntryRemoved(key: K, oldValue: V, newValue: V?) {
    }

    /** The value for key, which then counts as the most recently used. */
    fun get(key: K): V? = synchronized(this) { map[key] }

    fun put(key: K, value: V): V? {
        val previous = synchronized(this) {
            size += sizeOf(key, value)
            map.put(key, value)?.also { size -= sizeOf(key, it) }
        }
        if (previous != null) onEntryRemoved(key, previous, value)
        trimToSize(maxSize)
        return previous
    }

    fun remove(key: K): V? {
        val previous = synchronized(this) {
            map.remove(key)?.also { size -= sizeOf(key, it) }
        }
        if (previous != null) onEntryRemoved(key, previous, null)
        return previous
    }

    fun clear() {
        trimToSize(-1L)
    }

    /** Drops the least recently used entries until the total size is at most maxSize. */
    fun trimToSize(maxSize: Long) {
        while (true) {
            val eldest = synchronized(this) {
                if (size <= maxSize || map.isEmpty()) return
                val entry = map.entries.iterator().next()
                map.remove(entry.key)
                size -= sizeOf(entry.key, entry.value)
                entry
            }
            onEntryRemoved(eldest.key, eldest.value, null)
        }
    }
}
