package unnamed

/** Turns a cache key (often a URL) into a string that is safe as part of a file name. */
object CacheKeyEncoder {
    /** Letters, digits, '.', '-' and '_' stay; every other character becomes '_'. */
    fun encode(key: String): String = buildString(key.length) {
        for (c in key) append(if (c.isLetterOrDigit() && c.code < 128 || c == '.' || c == '-' || c == '_') c else '_')
    }
}
