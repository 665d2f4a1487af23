/*
 * Wraps a single-part multipart form around the file and forwards the three RequestBody methods to
 * it, so callers get the multipart content type with its boundary, its length and its bytes as a
 * plain RequestBody.
 */
package unnamed

import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink

/** A multipart request body carrying one image file under the part name "image". */
class ImageRequestBody(file: File) : RequestBody() {
    /**
     * Built once, at construction. The file's bytes are read only when writeTo streams them, so
     * the file must still exist at that point.
     */
    private val multipart = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("image", file.name, file.asRequestBody("image/*".toMediaType()))
        .build()

    override fun contentType(): MediaType = multipart.contentType()

    override fun contentLength(): Long = multipart.contentLength()

    override fun writeTo(sink: BufferedSink) = multipart.writeTo(sink)
}
