/*
 * Represents an authentication challenge as a scheme plus parameters. On construction, parameter
 * keys are lowercased under Locale.US and copied into a read-only, insertion-ordered map. charset
 * and realm are looked up in that map on every read. withCharset returns a new instance instead of
 * changing this one. equals and hashCode compare the scheme and the normalized map, so keys that
 * differ only in case give equal headers.
 */
package unnamed

import java.nio.charset.Charset
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale

class AuthHeader(
    @get:JvmName("scheme") val scheme: String,
    authParams: Map<String?, String>
) {

    @get:JvmName("authParams")
    val authParams: Map<String?, String>

    @get:JvmName("charset")
    val charset: Charset
        get() =
            try {
                // A missing charset key passes null here; the exception that raises, like an
                // unknown or malformed name, lands in the catch and yields ISO-8859-1.
                Charset.forName(this.authParams["charset"])
            } catch (e: Exception) {
                Charsets.ISO_8859_1
            }

    @get:JvmName("realm")
    val realm: String?
        get() = authParams["realm"]

    constructor(scheme: String, realm: String) : this(
        scheme,
        Collections.singletonMap("realm", realm)
    )

    fun withCharset(charset: Charset) = AuthHeader(
        scheme,
        authParams.toMutableMap().apply { this["charset"] = charset.name() })

    override fun toString(): String {
        return "$scheme authParams=$authParams"
    }

    override fun equals(other: Any?): Boolean {
        return other is AuthHeader && other.scheme == scheme && other.authParams == authParams
    }

    override fun hashCode(): Int {
        var result = 29
        result = 31 * result + scheme.hashCode()
        result = 31 * result + authParams.hashCode()
        return result
    }

    /**
     * Each deprecated function needs its own JVM name because the property getters above already
     * take scheme(), authParams() and the rest; ERROR level stops Kotlin callers from compiling
     * against these functions.
     */
    @JvmName("-deprecated_authParams")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "authParams"),
        level = DeprecationLevel.ERROR
    )
    fun authParams(): Map<String?, String> = authParams

    @JvmName("-deprecated_charset")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "charset"),
        level = DeprecationLevel.ERROR
    )
    fun charset(): Charset = charset

    @JvmName("-deprecated_realm")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "realm"),
        level = DeprecationLevel.ERROR
    )
    fun realm(): String? = realm

    @JvmName("-deprecated_scheme")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "scheme"),
        level = DeprecationLevel.ERROR
    )
    fun scheme(): String = scheme

    init {
        this.authParams = LinkedHashMap<String?, String>().run {
            // Null keys stay null; if two keys differ only in case, the later value overwrites the
            // earlier one but keeps the first key's position.
            authParams.forEach { (key, value) ->
                put(key?.lowercase(Locale.US), value)
            }
            // 创建不可变的Map
            Collections.unmodifiableMap(this)
        }
    }
}
