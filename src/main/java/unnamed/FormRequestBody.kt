/*
 * Wraps an OkHttp FormBody built once; content type, length and writing all delegate to it.
 */
package unnamed

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A form-urlencoded request body built from name/value pairs. */
class FormRequestBody(fields: Map<String, String>) : RequestBody() {
    private val form = FormBody.Builder().apply {
        // Fields are added in the map's iteration order.
        fields.forEach { (name, value) -> add(name, value) }
    }.build()

    override fun contentType(): MediaType = form.contentType()

    override fun contentLength(): Long = form.contentLength()

    override fun writeTo(sink: BufferedSink) = form.writeTo(sink)
}
