package unnamed

/**
 * A keyed cache whose entries remember the scope they were put under (0: released by
 * OrgDrawProxyView.releaseUnusedEntries, 1: kept until close).
 */
class ObjectCache<K, V : Any> {

    /** One cached value with the scope it was put under. */
    class Entry<V : Any>(private val scopeId: Int, private val payload: V) {
        fun getScopeId(): Int = scopeId

        fun getPayload(): V = payload
    }

    private val entries = LinkedHashMap<K, Entry<V>>()

    operator fun get(key: K): V? = entries[key]?.getPayload()

    fun containsKey(key: K): Boolean = entries.containsKey(key)

    fun contains(key: K): Boolean = containsKey(key)

    /** Replaces any value under key; returns the replaced value. */
    fun put(scopeId: Int, key: K, value: V): V? = entries.put(key, Entry(scopeId, value))?.getPayload()

    fun remove(key: K): V? = entries.remove(key)?.getPayload()

    /** A snapshot of the cached values, so closing them may change the cache. */
    fun values(): List<V> = entries.values.map { it.getPayload() }

    /** Iterates the entries in insertion order; its remove() drops the current one. */
    fun entryIterator(): MutableIterator<MutableMap.MutableEntry<K, Entry<V>>> = entries.entries.iterator()

    fun clear() {
        entries.clear()
    }
}
