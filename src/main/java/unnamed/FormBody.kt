/*
 * Builds and writes an application/x-www-form-urlencoded OkHttp request body. FormBuilder
 * percent-encodes each name and value into two parallel lists, and build passes them to the body,
 * which keeps its own copies. contentLength and writeTo run the same writeOrMeasure routine, once
 * into a scratch buffer to count bytes and once into the sink, so the reported length matches the
 * written bytes.
 */
package unnamed

import okio.Buffer
import okio.BufferedSink
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import java.io.IOException
import java.nio.charset.Charset

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@Suppress("PropertyName", "unused")
class FormBody internal constructor(
        encodedNames: List<String>,
        encodedValues: List<String>
) : RequestBody() {

    /** Returns the number of key-value pairs in this form-encoded body.  */
    @get:JvmName("size")
    val size: Int
        get() = encodedNames.size

    /**
     * These copies keep the body fixed if the builder's lists grow after build.
     */
    private val encodedNames = encodedNames.toList()
    private val encodedValues = encodedValues.toList()

    override fun contentType() = CONTENT_TYPE

    override fun contentLength() = writeOrMeasure(null, true)

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        writeOrMeasure(sink, false)
    }

    /**
     * With countBytes the sink is ignored: the pairs go into a new Buffer and its size is
     * returned. Otherwise they go straight into the sink's buffer and 0 is returned. For example,
     * the pairs a=1 and b=x%20y give a=1&b=x%20y, which is 11 bytes.
     */
    private fun writeOrMeasure(sink: BufferedSink?, countBytes: Boolean): Long {
        var byteCount: Long = 0L

        // In write mode sink must be non-null, and writeTo is the only caller that passes false.
        val buffer = if (countBytes) Buffer() else sink!!.buffer

        for (i in 0 until size) {
            // The separator goes before every pair except the first, so there is no trailing '&'.
            if (i > 0) buffer.writeByte('&'.code)
            buffer.writeUtf8(encodedNames[i])
            buffer.writeByte('='.code)
            buffer.writeUtf8(encodedValues[i])
        }

        if (countBytes) {
            byteCount = buffer.size
            buffer.clear()
        }

        return byteCount
    }

    /** The ASCII-encoded name at [index]. */
    fun encodedNameAt(index: Int) = encodedNames[index]

    /** The ASCII-encoded value at [index]. */
    @SuppressWarnings("unused")
    fun encodedValueAt(index: Int) = encodedValues[index]

    /** The decoded name at [index]. */
    @SuppressWarnings("unused")
    fun decodedNameAt(index: Int) = encodedNameAt(index).percentDecode(plusIsSpace = true)

    /** The decoded value at [index]. */
    @SuppressWarnings("unused")
    fun decodedValueAt(index: Int) = encodedValueAt(index).percentDecode(plusIsSpace = true)

    @Suppress("SameParameterValue")
    @Deprecated(
            message = "moved to val",
            replaceWith = ReplaceWith(expression = "size"),
            level = DeprecationLevel.ERROR
    )
    /**
     * The getter of size is already named size on the JVM, so this error-level function needs
     * another JVM name to avoid a clashing signature.
     */
    @JvmName("-deprecated_size")
    fun size() = size

    /** A builder for form bodies. */
    class FormBuilder @JvmOverloads constructor(private val charset: Charset? = null) {
        /**
         * Index i of names pairs with index i of values, and both duplicates and insertion order
         * are kept.
         */
        private val names = mutableListOf<String>()
        private val values = mutableListOf<String>()

        /** Add new key-value pair.  */
        fun add(name: String, value: String) = apply {
            // '+' is in FORM_ENCODE_SET and plusIsSpace is off, so add("a b", "1+1") stores a%20b
            // and 1%2B1. A literal '%' becomes %25.
            names += name.canonicalize(FORM_ENCODE_SET, plusIsSpace = false, charset = charset)
            values += value.canonicalize(FORM_ENCODE_SET, plusIsSpace = false, charset = charset)
        }

        /** Add new pre-encoded key-value pair.  */
        fun addEncoded(name: String, value: String) = apply {
            // Valid escapes and '+' pass through unchanged, but a stray '%' is still escaped:
            // a+b%20c% becomes a+b%20c%25.
            names += name.canonicalize(
                    FORM_ENCODE_SET,
                    alreadyEncoded = true,
                    plusIsSpace = true,
                    charset = charset
            )
            values += value.canonicalize(
                    FORM_ENCODE_SET,
                    alreadyEncoded = true,
                    plusIsSpace = true,
                    charset = charset
            )
        }

        /** Returns a new [FormBody] with the above parameters.  */
        fun build() = FormBody(names, values)
    }

    companion object {
        private val HEX_DIGITS = "0123456789ABCDEF"

        /**
         * Decodes %XX escapes, as bytes of UTF-8 text; with plusIsSpace a '+' stands for a space.
         * A '%' not followed by two hex digits is kept as it is.
         */
        private fun String.percentDecode(plusIsSpace: Boolean): String {
            val out = Buffer()
            var i = 0
            while (i < length) {
                val c = this[i]
                // The i + 2 <= lastIndex check makes sure both hex digits exist before they are
                // read.
                if (c == '%' && i + 2 <= lastIndex &&
                    Character.digit(this[i + 1], 16) != -1 && Character.digit(this[i + 2], 16) != -1
                ) {
                    // Two hex digits form one byte; for example, %2B gives 2*16+11 = 43, which is
                    // '+'. Escapes that make up a multi-byte sequence are joined back into one
                    // character by readUtf8.
                    out.writeByte(Character.digit(this[i + 1], 16) * 16 + Character.digit(this[i + 2], 16))
                    i += 3
                    continue
                }
                if (c == '+' && plusIsSpace) out.writeByte(' '.code) else out.writeUtf8CodePoint(codePointAt(i))
                // Advancing by the code point's char count keeps surrogate pairs together.
                i += Character.charCount(codePointAt(i))
            }
            return out.readUtf8()
        }

        /**
         * Percent-encodes, byte by byte in charset (UTF-8 by default), control characters,
         * non-ASCII characters, the characters of encodeSet and '%'. With alreadyEncoded a '%'
         * that starts a valid escape is kept; with plusIsSpace a '+' stays '+' when already
         * encoded and becomes %2B otherwise.
         */
        private fun String.canonicalize(
            encodeSet: String,
            alreadyEncoded: Boolean = false,
            plusIsSpace: Boolean = false,
            charset: Charset? = null,
        ): String {
            val out = Buffer()
            var i = 0
            while (i < length) {
                val codePoint = codePointAt(i)
                val size = Character.charCount(codePoint)
                when {
                    codePoint == '+'.code && plusIsSpace ->
                        out.writeUtf8(if (alreadyEncoded) "+" else "%2B")
                    codePoint == '%'.code && alreadyEncoded && i + 2 <= lastIndex &&
                        Character.digit(this[i + 1], 16) != -1 && Character.digit(this[i + 2], 16) != -1 ->
                        out.writeUtf8CodePoint(codePoint)
                    // A '%' reaches this branch when it does not start a valid escape or when
                    // alreadyEncoded is off.
                    codePoint < 0x20 || codePoint >= 0x7f || codePoint == '%'.code ||
                        encodeSet.indexOf(codePoint.toChar()) != -1 -> {
                        val bytes = substring(i, i + size).toByteArray(charset ?: Charsets.UTF_8)
                        for (b in bytes) {
                            // Masking turns the signed byte into 0..255 before it is split into
                            // high and low hex digits, so a space (0x20) becomes %20.
                            val v = b.toInt() and 0xff
                            out.writeByte('%'.code)
                            out.writeByte(HEX_DIGITS[v shr 4].code)
                            out.writeByte(HEX_DIGITS[v and 0xf].code)
                        }
                    }
                    else -> out.writeUtf8CodePoint(codePoint)
                }
                i += size
            }
            return out.readUtf8()
        }

        private val CONTENT_TYPE = "application/x-www-form-urlencoded".toMediaType()

        /**
         * Space, '+', '&' and '=' are in the set, so add escapes them and they cannot be read back
         * as a space or a separator.
         */
        private const val FORM_ENCODE_SET = " !\"#\$&'()+,/:;<=>?@[\\]^`{|}~"
    }
}
