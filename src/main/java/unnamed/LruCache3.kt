/*
 * Implements a fixed-bucket chained hash map that caps its entry count at maxSize and evicts the
 * least recently used entry. Each Node carries a timestamp drawn from one shared AtomicLong clock.
 * put and every lookup through findAndTouch (get, getOrLoad, getOrLoadBounded) advance the clock
 * and restamp the node. When put pushes size past maxSize, removeOldestEntry scans every bucket
 * for the smallest timestamp and unlinks that node. The bucket array is never resized, and the
 * entries, keys and values views are new collections copied under the object's lock.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

open class LruCache3<K, V>(
    val maxSize: Int,
    loadFactor: Float = 0.75f,
    val loader: ((K) -> V)? = null
) : MutableMap<K, V> {
    init {
        // A cap of 1 or less is rejected with IllegalArgumentException.
        require(maxSize > 1) { "Illegal max size: $maxSize" }
        // The load factor divides maxSize below, so it must be positive and not NaN.
        require(loadFactor > 0f && !loadFactor.isNaN()) { "Illegal load factor: $loadFactor" }
    }

    /**
     * Fixed chain count, e.g. maxSize 100 with factor 0.75 gives 133.33, truncated to 133.
     */
    val bucketCount = (maxSize / loadFactor).toInt()
    /**
     * Starts at the lowest Long, so the first incrementAndGet yields Long.MIN_VALUE + 1 and later
     * stamps keep increasing until clear resets it.
     */
    val clock = AtomicLong(Long.MIN_VALUE)

    override var size: Int = 0
    var buckets = arrayOfNulls<Node<K, V>>(bucketCount)

    /** Visits every node together with its predecessor in the same bucket. */
    fun forEachNode(action: (previous: Node<K, V>?, node: Node<K, V>) -> Unit) {
        // Buckets are visited in index order and each chain from head to tail; previous is null
        // for a chain head.
        for (bucketHead in buckets) {
            var previous: Node<K, V>? = null
            var node = bucketHead
            while (node != null) {
                action(previous, node)
                previous = node
                node = node.next
            }
        }
    }

    override fun get(key: K): V? {
        return findAndTouch(key)?.value
    }

    @Synchronized
    override fun put(key: K, value: V): V? {
        val hash = hashOf(key)
        val index = indexFor(hash)

        var existingEntry = buckets[index]
        while (existingEntry != null && !(existingEntry.hash == hash && existingEntry.key == key)) {
            existingEntry = existingEntry.next
        }

        // Overwriting a present key keeps its chain position and restamps it as most recent,
        // without changing size or evicting.
        if (existingEntry != null) {
            val oldValue = existingEntry.value
            existingEntry.updateValue(value)
            existingEntry.timestamp = clock.incrementAndGet()
            return oldValue
        }

        // New nodes become the head of an empty bucket or are appended at the chain's tail.
        var currentNode = buckets[index]
        if (currentNode == null) {
            buckets[index] = Node(key, value, hash, clock.incrementAndGet(), null)
        } else {
            while (currentNode!!.next != null) {
                currentNode = currentNode.next
            }
            currentNode.next = Node(key, value, hash, clock.incrementAndGet(), null)
        }

        size += 1

        // Size exceeds the cap by at most one here, so a single eviction restores size to maxSize.
        if (size > maxSize) {
            removeOldestEntry()
        }

        return null
    }

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = synchronized(this) {
            // Each node is copied into an ImmutableEntry, so the result is a snapshot whose
            // entries reject setValue and whose changes do not reach the cache.
            val entries = HashSet<MutableMap.MutableEntry<K, V>>(size)

            buckets.forEach { bucketHead ->
                var currentEntry = bucketHead
                while (currentEntry != null) {
                    entries.add(currentEntry.toImmutableEntry())
                    currentEntry = currentEntry.next
                }
            }

            entries
        }

    override val keys: MutableSet<K>
        get() = synchronized(this) {
            val keys = HashSet<K>(size)

            buckets.forEach { bucketHead ->
                var currentEntry = bucketHead
                while (currentEntry != null) {
                    keys.add(currentEntry.key)
                    currentEntry = currentEntry.next
                }
            }

            keys
        }

    override fun clear() {
        synchronized(this) {
            // The array itself is kept, so bucketCount still matches its length.
            for (i in 0 until bucketCount) {
                buckets[i] = null
            }

            size = 0
            clock.set(Long.MIN_VALUE)
        }
    }

    /**
     * Goes through findEntry rather than findAndTouch, so checking a key leaves its eviction order
     * unchanged.
     */
    override fun containsKey(key: K): Boolean {
        return findEntry(key) != null
    }

    @Synchronized
    override fun containsValue(value: V): Boolean {
        buckets.forEach { bucketHead ->
            var currentEntry = bucketHead
            while (currentEntry != null) {
                if (currentEntry.value == value) {
                    return true
                }
                currentEntry = currentEntry.next
            }
        }

        return false
    }

    override val values: MutableCollection<V>
        get() = synchronized(this) {
            // A list rather than a set, so equal values held under different keys are all kept.
            val values = ArrayList<V>(size)

            buckets.forEach { bucketHead ->
                var currentEntry = bucketHead
                while (currentEntry != null) {
                    values.add(currentEntry.value)
                    currentEntry = currentEntry.next
                }
            }

            values
        }


    override fun isEmpty() = synchronized(this) { size == 0 }

    override fun putAll(from: Map<out K, V>) {
        synchronized(this) {
            // Entries are put in from's iteration order, and each put may evict, so copying more
            // than maxSize new keys leaves only the latest ones.
            from.forEach { (key, value) -> put(key, value) }
        }
    }

    override fun remove(key: K): V? {
        synchronized(this) {
            val keyHash = hashOf(key)
            val index = indexFor(keyHash)
            var prevNode: Node<K, V>? = null
            var currentNode = buckets[index]

            while (currentNode != null) {
                if (currentNode.hash == keyHash && currentNode.key == key) {

                    // A match at the chain head is unlinked by moving the bucket head; otherwise
                    // the predecessor skips over it.
                    when (prevNode) {
                        null -> buckets[index] = currentNode.next
                        else -> prevNode.next = currentNode.next
                    }

                    size -= 1
                    return currentNode.value
                }
                prevNode = currentNode
                currentNode = currentNode.next
            }

            return null
        }
    }

    /** Looks up the node for [key] and marks it as most recently used. */
    fun findAndTouch(key: K): Node<K, V>? {
        val entry = findEntry(key) ?: return null
        entry.timestamp = clock.incrementAndGet()
        return entry
    }

    fun getOrLoad(key: K): V {
        // Throws NullPointerException when the cache was built without a loader, even if the key
        // is present.
        val loader = this.loader!!

        val entry = findAndTouch(key)
        if (entry != null) {
            return entry.value
        }
        // On a miss the loader runs, then put stores the result and may evict the least recently
        // used entry.
        val newValue = loader(key)
        put(key, newValue)
        return newValue
    }

    fun getOrLoadBounded(key: K): V {
        val loader = this.loader!!

        val entry = findAndTouch(key)
        if (entry != null) {
            return entry.value
        }
        // Below the cap, putting the loaded value raises size to at most maxSize, so no eviction
        // follows.
        return if (size < maxSize) {
            val newValue = loader(key)
            put(key, newValue)
            newValue
        } else {
            // When full, the evicted value is reused for the new key instead of loading one.
            val evicted = removeOldestEntry()
            // Eviction first drops size to maxSize - 1, so this put refills it without a second
            // eviction.
            put(key, evicted)
            evicted
        }
    }

    open fun findEntry(key: K): Node<K, V>? = synchronized(this) {
        val hash = hashOf(key)
        var currentEntry = buckets[indexFor(hash)]

        while (currentEntry != null) {
            if (currentEntry.hash == hash && currentEntry.key == key) {
                return currentEntry
            }
            currentEntry = currentEntry.next
        }

        return null
    }

    /**
     * floorMod keeps the index within 0 until bucketCount even for negative hashes, e.g. hash -7
     * with 133 buckets gives 126.
     */
    @Synchronized
    open fun indexFor(hash: Int) = Math.floorMod(hash, bucketCount)

    open fun indexForKey(key: Any?): Int = indexFor(hashOf(key))

    /**
     * A null key hashes to 0 and so lands in bucket 0.
     */
    open fun hashOf(key: Any?): Int = key?.hashCode() ?: 0

    fun removeOldestEntry(): V {
        // An empty cache has nothing to evict and throws NoSuchElementException.
        if (size <= 0) {
            throw NoSuchElementException()
        }

        var oldestEntry: Node<K, V>? = null
        // Starting at Long.MAX_VALUE makes the first node visited the initial candidate.
        var oldestTimestamp = Long.MAX_VALUE
        var oldestPrevEntry: Node<K, V>? = null

        buckets.forEach { bucketHead ->
            var currentEntry = bucketHead
            var prevEntry: Node<K, V>? = null

            while (currentEntry != null) {
                // With >=, a later-scanned node with an equal timestamp replaces the candidate;
                // its predecessor is recorded so it can be unlinked.
                if (oldestTimestamp >= currentEntry.timestamp) {
                    oldestTimestamp = currentEntry.timestamp
                    oldestEntry = currentEntry
                    oldestPrevEntry = prevEntry
                }
                prevEntry = currentEntry
                currentEntry = currentEntry.next
            }
        }

        oldestPrevEntry.let { prevEntry ->
            when (prevEntry) {
                // A null predecessor means the oldest node heads its chain, so its bucket is found
                // again from its key and pointed past it.
                null -> buckets[indexForKey(oldestEntry!!.key)] = oldestEntry!!.next
                else -> prevEntry.next = oldestEntry!!.next
            }
        }

        size -= 1

        return oldestEntry!!.value
    }

    /**
     * Serves as both chain link and map entry; the hash is stored at insertion so lookups compare
     * it before calling equals.
     */
    class Node<K, V>(
        override val key: K,
        private var currentValue: V,
        val hash: Int,
        var timestamp: Long,
        var next: Node<K, V>?
    ) : MutableMap.MutableEntry<K, V> {
        override val value: V
            get() = currentValue

        fun updateValue(newValue: V) {
            currentValue = newValue
        }

        fun toImmutableEntry(): ImmutableEntry<K, V> = ImmutableEntry(key, value)

        /**
         * Writes straight into the node and returns the previous value without changing its
         * timestamp.
         */
        override fun setValue(newValue: V): V {
            val oldValue = value
            updateValue(newValue)
            return oldValue
        }

        /**
         * Detached key and value copy used by the entries snapshot; setValue always throws
         * UnsupportedOperationException.
         */
        class ImmutableEntry<K, V>(
            override val key: K,
            override val value: V
        ) : MutableMap.MutableEntry<K, V> {
            override fun setValue(newValue: V): V {
                throw UnsupportedOperationException()
            }
        }
    }
}
