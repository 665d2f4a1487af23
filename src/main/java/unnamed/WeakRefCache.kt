/*
 * Holds surfaces through weak references, with a list of entries per key kept in descending
 * timestamp order. A lookup returns the first entry whose surface is still reachable. Every lookup
 * or put counts toward a periodic sweep that drops cleared references and keys left empty.
 */
package unnamed

import java.lang.ref.WeakReference

class WeakRefCache : SecondaryCache {

    companion object {
        const val PURGE_INTERVAL = 10
    }

    private var writeCount = 0

    class CacheEntry(
        val ref: WeakReference<DrawableSurface>,
        val extras: Map<String, Any>,
        val timestamp: Long,
    )
    val entries = linkedMapOf<CacheKey, ArrayList<CacheEntry>>()

    override
    /**
     * toSet returns a copy, so callers can iterate over it while the cache changes.
     */
    val keys: Set<CacheKey>
        get() = entries.keys.toSet()

    override
    fun lookup(key: CacheKey): CacheValue? {
        val list = entries[key] ?: return null
        return list.firstNotNullOfOrNull {
            it.ref.get()?.let { d -> CacheValue(d, it.extras) }
        }.also { countAndPurge() }
    }

    override
    fun remove(key: CacheKey) = entries.remove(key) != null

    fun purgeExpired() {
        writeCount = 0
        val dei = entries.values.iterator()
        while (dei.hasNext()) {
            val de = dei.next()
            when {
                de.size <= 1 -> if (de.firstOrNull()?.ref?.get() == null) dei.remove()
                else -> {
                    // shift accounts for removed elements. For [live, dead, dead], i = 1 removes
                    // index 1; then i = 2 checks index 1 again and removes it.
                    var shift = 0
                    for (i in de.indices) {
                        if (de[i - shift].ref.get() == null) {
                            de.removeAt(i - shift)
                            ++shift
                        }
                    }
                    if (de.isEmpty()) dei.remove()
                }
            }
        }
    }

    override
    fun clear() {
        writeCount = 0
        entries.clear()
    }

    private fun countAndPurge() {
        // Because of the post-increment, the sweep runs when the count is already 10, that is on
        // every eleventh lookup or put, and purgeExpired resets the count to 0.
        if (writeCount++ >= PURGE_INTERVAL) purgeExpired()
    }

    override
    fun put(key: CacheKey, surface: DrawableSurface, extras: Map<String, Any>, timestamp: Long) {
        val de = entries.getOrPut(key) { arrayListOf() }
        val ce = CacheEntry(WeakReference(surface), extras, timestamp)
        if (de.isEmpty()) de.add(ce)
        else {
            for (i in de.indices) {
                val eei = de[i]
                when {
                    // The new entry goes before the first entry that is not newer than it, unless
                    // that entry holds the same surface, in which case the new entry replaces it.
                    timestamp >= eei.timestamp ->
                        if (eei.ref.get() === surface) {
                            de[i] = ce
                            break
                        } else {
                            de.add(i, ce)
                            break
                        }
                }
            }
            // The new entry is appended when every existing entry is newer.
            if (de.none { it === ce }) de.add(ce)
        }
        countAndPurge()
    }
}
