package unnamed

data class Extras private constructor(
    private val data: Map<Key<*>, Any>,
) {

    fun asMap(): Map<Key<*>, Any> = data

    /** Return the value associated with [key]. */
    operator fun <T> get(key: Key<T>): T? {
        // This cast holds because put only ever stores a T under a Key<T>.
        @Suppress("UNCHECKED_CAST")
        return data[key] as T?
    }

    fun toBuilder(): Builder = Builder(this)

    /**
     * Key is not a data class, so keys match by instance; two Keys with equal values are different
     * keys.
     */
    class Key<T>(val value: T) {
        companion object
    }

    class Builder {
        private val data: MutableMap<Key<*>, Any>

        /**
         * Creates a new extras builder.
         */
        constructor() {
            data = mutableMapOf()
        }

        constructor(extras: Extras) {
            // Copies the map, so building on this never changes the source Extras.
            data = extras.data.toMutableMap()
        }

        constructor(map: Map<Key<*>, Any>) {
            data = map.toMutableMap()
        }

        /**
         * Set the data for [key] to [value].  If [value] is null, any data associated
         * with [key] is removed.
         */
        fun <T> put(key: Key<T>, value: T?) = apply {
            // Null is never stored, so get returning null always means the key is absent.
            if (value != null) {
                data[key] = value
            } else {
                data.remove(key)
            }
        }

        fun putAll(extras: Extras) = apply {
            for ((key, value) in extras.data) {
                @Suppress("UNCHECKED_CAST")
                put(key as Key<Any>, value)
            }
        }

        /** Create a new [Extras] instance. */
        fun build(): Extras {
            return Extras(data.toMap())
        }
    }

    companion object {
        /** An empty set of [Extras]. */
        @JvmField val EMPTY: Extras = Builder().build()
    }
}
