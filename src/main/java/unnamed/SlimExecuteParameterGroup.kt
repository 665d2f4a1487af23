/*
 * Derives a key from the list size and a 31-based hash of each item's cache key.
 */
package unnamed

data class SlimExecuteParameterGroup(val data: List<SlimExecuteParameter>) {
    private var cachedKey: String? = null

    val key: String
        get() {
            cachedKey?.let { return it }
            // Empty lists return early, so their key is never cached.
            if (data.isEmpty()) return "empty"
            var h = 17
            for (item in data) h = 31 * h + item.getCacheKey().hashCode()
            val sizeStr = data.size.toString()
            val hashStr = h.toString(16)
            return "$sizeStr-$hashStr".also { cachedKey = it }
        }
}
