/*
 * Turns a base64 data URI into an image source for the Coil loader. Factory claims only URIs whose
 * scheme is data, and fetch decodes everything after the ;base64, marker into an in-memory buffer,
 * labelled with the media type declared between the colon and the marker.
 */
package unnamed

import coil3.ImageLoader
import coil3.Uri
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import coil3.decode.DataSource
import okio.Buffer
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
class DataUriFetcher(
    private val uri: Uri,
    private val loaderOptions: Options
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        val separator = uri.toString().indexOf(DATA_URI_SEPARATOR)
        // A data URI without the ;base64, marker, such as a percent-encoded one, fails here with
        // IllegalStateException instead of returning null.
        check(separator != -1) { "invalid data uri: $uri" }

        val start = uri.toString().indexOf(':')
        check(start != -1) { "invalid data uri: $uri" }

        // For data:image/png;base64,AAAA the colon is at index 4 and the marker at 14, so
        // substring(5, 14) gives image/png.
        val mediaType = uri.toString().substring(start + 1, separator)
        val buffer = Buffer()

        // Decoding runs from just past the marker to the end of the string, and malformed base64
        // makes Base64.decode throw.
        buffer.write(
            Base64.decode(
                uri.toString(),
                startIndex = separator + DATA_URI_SEPARATOR.length,
            )
        )

        return SourceFetchResult(
            source = ImageSource(buffer, loaderOptions.fileSystem),
            mimeType = mediaType,
            dataSource = DataSource.MEMORY
        )
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(
            data: Uri,
            options: Options,
            imageLoader: ImageLoader
        ): Fetcher? {
            // Returning null lets the loader try its other fetchers for non-data URIs.
            if (data.scheme != "data") return null
            return DataUriFetcher(data, options)
        }
    }

    companion object {
        private const val DATA_URI_SEPARATOR = ";base64,"
    }
}
