package unnamed

import java.time.Instant
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet
import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement

/**
 * The header fields of an HTTP message, kept in order as alternating names and values.
 *
 * Use [Builder] to create instances.
 */
class Headers2 internal constructor(
        /**
         * Alternating header names and values.
         */
        val namesAndValues: Array<String>) : Iterable<Pair<String, String>> {

    /** Returns the number of header fields. */
    @get:JvmName("size")
    val size: Int get() = namesAndValues.size / 2

    /**
     * ERROR-level deprecation blocks Kotlin callers. The hyphenated JVM name also cannot be
     * written in Java source.
     */
    @get:JvmName("-deprecated_size")
    @Deprecated(
            message = "moved to val",
            replaceWith = ReplaceWith(expression = "size"),
            level = DeprecationLevel.ERROR)
    val deprecatedSize: Int
        get() = size

    /** Returns the field name at `index`. */
    fun name(index: Int): String = headersName(index)

    /** Returns the value at `index`. */
    fun value(index: Int): String = headersValue(index)

    /**
     * Returns the value of the specified field, or null if there is none.
     */
    operator fun get(name: String): String? = namesAndValues.headerValue(name)

    /**
     * Returns the date of the specified field, or null.
     */
    fun getDate(name: String): Date? = get(name)?.toHttpDateOrNull()

    /**
     * Returns the instant of the specified field, or null.
     */
    @IgnoreJRERequirement
    fun getInstant(name: String): Instant? = getDate(name)?.toInstant()

    /** Returns the total length of all names and values, plus two characters for each of them. */
    val byteCount: Long get() {
        // Each entry adds two characters. For ["Host", "a.b"] the result is 2*2 + 4 + 3 = 11.
        var result = (namesAndValues.size * 2).toLong()
        for (i in namesAndValues.indices) {
            result += namesAndValues[i].length
        }
        return result
    }

    override fun iterator(): Iterator<Pair<String, String>> = headersIterator()

    fun newBuilder() = headersNewBuilder()

    /**
     * Returns an unmodifiable case-insensitive set of the header names.
     */
    fun names(): Set<String> {
        // Names differing only by case collapse into one entry. TreeSet keeps the first spelling
        // seen.
        val result = TreeSet(String.CASE_INSENSITIVE_ORDER)
        for (i in 0 until size) {
            result.add(name(i))
        }
        return Collections.unmodifiableSet(result)
    }

    /** Returns the header values for `name`. */
    fun values(name: String): List<String> = headerValues(name)

    /** Returns a map from each lowercased field name to its list of values. */
    fun toMultimap(): Map<String, List<String>> {
        // The map is case-insensitive, so lookups by any casing find the entry. Values stay in
        // field order.
        val result = TreeMap<String, MutableList<String>>(String.CASE_INSENSITIVE_ORDER)
        for (i in 0 until size) {
            // Locale.US keeps lowercasing independent of the device locale; with a Turkish default
            // locale, for example, "I" would not become "i".
            val name = name(i).lowercase(Locale.US)
            var values: MutableList<String>? = result[name]
            if (values == null) {
                values = ArrayList(2)
                result[name] = values
            }
            values.add(value(i))
        }
        return result
    }

    override fun equals(other: Any?) = headersEquals(other)

    override fun hashCode() = headersHashCode()

    override fun toString() = headersToString()

    /**
     * Collects header fields and builds [Headers2] instances with [build].
     */
    class Builder {
        // Room for ten name/value pairs before the list grows.
        val namesAndValues: MutableList<String> = ArrayList(20)

        /**
         * Add a header line without any validation.
         */
        infix fun addLenient(line: String) = apply {
            // The search starts at 1 so that a leading colon is kept as part of the name rather
            // than treated as the separator. For example, ":authority:x" gives name ":authority".
            val index = line.indexOf(':', startIndex = 1)
            when {
                index != -1 -> addUnsafe(line.substring(0, index), line.substring(index + 1))
                line[0] == ':' -> addUnsafe("", line.substring(1)) // Empty header name.
                else -> addUnsafe("", line) // No header name.
            }
        }

        /** Add a header with an unvalidated name and value. */
        fun addUnsafe(name: String, value: String) = builderAddUnsafe(name, value)

        /** Add a header line containing a field `name`, a colon, then a `value`. */
        infix fun add(line: String) = apply {
            // Only the name is trimmed here. A line with no colon is logged and dropped rather
            // than thrown.
            val index = line.indexOf(':')
            if (index != -1) {
                add(line.substring(0, index).trim(), line.substring(index + 1))
            }else{
                UtilLog.warn("Unexpected header: ", line)
            }
        }

        /** Add a header with the specified `name` and `value`. */
        fun add(name: String, value: String) = builderAdd(name, value)

        /** Add a header whose name is validated and whose value is not. */
        fun addUnsafeValue(name: String, value: String) = apply {
            checkName(name)
            addUnsafe(name, value)
        }

        /** Set a field with the specified value. */
        operator fun set(name: String, value: String) = builderSet(name, value)

        /** Returns the value of the field named `name`, or null. */
        operator fun get(name: String): String? = builderGet(name)

        /** Removes all headers named `name`. */
        fun removeAll(name: String) = builderRemoveAll(name)

        /** Add header fields of `headers`. */
        fun addAll(headers: Headers2) = builderAddAll(headers)

        /** Add a header with the specified name and formatted date. */
        fun addDate(name: String, value: Date) = add(name, value.toHttpDateString())

        // The java.time API check is skipped for this method. It should only be called where
        // Instant exists.
        @IgnoreJRERequirement
        fun addInstant(name: String, value: Instant) = addDate(name, Date.from(value))

        /** Set a field with the specified formatted date. */
        fun setDate(name: String, value: Date) = set(name, value.toHttpDateString())

        @IgnoreJRERequirement
        fun setInstant(name: String, value: Instant) = setDate(name, Date.from(value))

        /** Returns a new [Headers2] with the fields of this builder. */
        fun build(): Headers2 = buildHeaders()
    }

    companion object {
        /**
         * A shared instance with zero fields.
         */
        @JvmField
        val EMPTY: Headers2 = Headers2(arrayOf())

        @JvmName("of")
        @JvmStatic
        fun Map<String, String>.toHeaders() = mapToHeaders()

        /**
         * Both this function and toHeaders are exposed to Java as "of" and resolve by parameter
         * type.
         */
        @JvmName("of")
        @JvmStatic
        fun headersOf(vararg namesAndValues: String) = createHeaders(*namesAndValues)

        @JvmName("-deprecated_of")
        @Deprecated(
                message = "function name changed",
                replaceWith = ReplaceWith(expression = "headersOf(*namesAndValues)"),
                level = DeprecationLevel.ERROR
        )
        fun of(vararg namesAndValues: String) = headersOf(*namesAndValues)

        @JvmName("-deprecated_of")
        @Deprecated(
                message = "function moved to extension",
                replaceWith = ReplaceWith(expression = "headers.toHeaders()"),
                level = DeprecationLevel.ERROR)
        fun of(headers: Map<String, String>) = headers.toHeaders()
    }
}
