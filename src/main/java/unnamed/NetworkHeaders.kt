/*
 * Holds HTTP-style headers as a read-only map from lowercased names to lists of values, built and
 * edited through Builder. Lookups lowercase the requested name, so case is ignored for names that
 * came through the builder, which lowercases every name it stores. toBuilder copies each list into
 * a mutable one, so edits to the builder leave the original instance unchanged.
 */
package unnamed

class NetworkHeaders private constructor(val headers: Map<String, List<String>>) {

    fun getHeaderValue(name: String): String? {
        // When a name has several values the last one added is returned; an unknown name gives
        // null.
        return headers[name.lowercase()]?.lastOrNull()
    }

    fun getHeaderValues(name: String): List<String> {
        return headers[name.lowercase()] ?: emptyList()
    }

    fun toBuilder(): Builder {
        return Builder(this)
    }

    class Builder {
        private val headers: MutableMap<String, MutableList<String>>

        constructor(networkHeaders: NetworkHeaders) {
            this.headers = networkHeaders.headers.mapValues { it.value.toMutableList() }.toMutableMap()
        }

        constructor() {
            this.headers = mutableMapOf()
        }

        fun set(name: String, value: String): Builder {
            val lowercaseName = name.lowercase()
            // set replaces any earlier values for the name, while add appends to them.
            headers[lowercaseName] = mutableListOf(value)
            return this
        }

        fun setAll(name: String, list: List<String>): Builder {
            val lowercaseName = name.lowercase()
            headers[lowercaseName] = list.toMutableList()
            return this
        }

        fun add(name: String, value: String): Builder {
            val lowercaseName = name.lowercase()
            headers.getOrPut(lowercaseName) { mutableListOf() }.add(value)
            return this
        }

        fun build(): NetworkHeaders {
            // Each list is copied into a read-only list, so later builder calls do not change
            // instances already built.
            return NetworkHeaders(headers.mapValues { it.value.toList() })
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkHeaders) return false
        return headers == other.headers
    }

    override fun hashCode(): Int {
        return headers.hashCode()
    }

    override fun toString(): String {
        return "NetworkHeaders(data=$headers)"
    }

    companion object {
        /**
         * Shared instance with no headers.
         */
        @JvmField
        val EMPTY = Builder().build()
    }
}
