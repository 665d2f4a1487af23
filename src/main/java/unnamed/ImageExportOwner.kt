package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.compose.ui.unit.IntSize
import coil3.asImage
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.SourceFetchResult
import java.io.FileNotFoundException
import okio.FileSystem
import okio.buffer
import okio.source

/**
 * A page whose edited image the export page fetches (ExportImageFragment asks the page it was
 * started from, its parent or its activity). The defaults wrap a content Uri or a bitmap as a
 * fetch result.
 */
interface ImageExportOwner {
    /** The edited image for an export of [size]. */
    suspend fun getFetchResult(size: IntSize): FetchResult?

    /** The file behind [uri] as a source to decode; null when the resolver opens no stream. */
    @Throws(FileNotFoundException::class)
    fun resolveUri(uri: Uri, context: Context): FetchResult? {
        val resolver = context.contentResolver
        val stream = resolver.openInputStream(uri) ?: return null
        return SourceFetchResult(
            ImageSource(stream.source().buffer(), FileSystem.SYSTEM),
            resolver.getType(uri),
            DataSource.DISK
        )
    }

    /** [bitmap] as an in-memory image. */
    fun toImageResult(bitmap: Bitmap, res: Resources): FetchResult =
        ImageFetchResult(BitmapDrawable(res, bitmap).asImage(), false, DataSource.MEMORY)
}
