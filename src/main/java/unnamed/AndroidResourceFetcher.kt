/*
 * Loads an image for an android.resource URI whose last path segment is a numeric resource id,
 * using the Resources of the app named by the authority. The resource's file path decides the MIME
 * type. XML resources become drawables, and vector drawables are drawn to a bitmap at the
 * requested size. Any other resource is streamed raw, tagged with its package, id and density.
 * Factory only accepts URIs with the android.resource scheme.
 */
package unnamed

import coil3.size.Precision
import coil3.ImageLoader
import coil3.fetch.FetchResult
import coil3.decode.DataSource
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import okio.buffer
import okio.source

class AndroidResourceFetcher(
    private val uri: FileModel,
    private val options: Options
) : ResultProvider {

    override suspend fun load(): FetchResult? {
        // A missing or blank authority throws, because it names the package whose resources are
        // read.
        val authority = uri.getAuthority()?.takeUnless(String::isBlank)
            ?: invalidUri(uri)
        // Only numeric ids resolve: a last segment of "42" gives 42, while a name such as "icon"
        // gives null and invalidUri throws.
        val resId = uri.getPathSegments().lastOrNull()?.toIntOrNull()
            ?: invalidUri(uri)

        val context = options.context
        // The app's own package reuses its context resources. Any other package is looked up
        // through the package manager, which throws if that package is not installed.
        val pkgResources = if (authority == context.packageName) {
            context.resources
        } else {
            context.packageManager.getResourcesForApplication(authority)
        }

        // The resource path tells the mime type
        val path = TypedValue()
        pkgResources.getValue(resId, path, true)
        val mimeType = MimeTypes.fromUrl(path.string.toString())

        if (mimeType == "text/xml") {
            var drawable: Drawable = if (authority == context.packageName) {
                loadDrawableFromContext(context, resId)
            } else {
                loadDrawableFromXml(context, pkgResources, resId)
            }

            // A vector has no fixed pixel size, so it is rasterized with the request's size,
            // scale, config and precision, and capped at the scope's maximum bitmap size.
            val isVector = isVectorDrawable(drawable)
            if (isVector) {
                val bitmap = DrawableBitmapConverter.convert(
                    drawable = drawable,
                    config = options.getConfigDefault(),
                    size = options.getSize(),
                    scale = options.getScale(),
                    maxBitmapSize = options.readBitmapSizeFromScope(),
                    allowInexactSize = options.getPrecision() == Precision.INEXACT
                )
                drawable = BitmapDrawable(context.resources, bitmap)
            }

            // isSampled is true only when the drawable was rasterized for the requested size.
            return ImageFetchResult(image = drawable.toDrawableSurface(), isSampled = isVector, dataSource = DataSource.DISK)
        }

        val typedValue = TypedValue()
        // openRawResource fills typedValue, and its density then travels with the stream in
        // ResourceMetadata.
        val source = pkgResources.openRawResource(resId, typedValue).source().buffer()
        return SourceFetchResult(
            source = SourceFactory.createBufferedSource(source, options.getFileSystem(), ResourceMetadata(authority, resId, typedValue.density)),
            mimeType = mimeType,
            dataSource = DataSource.DISK
        )
    }

    fun invalidUri(fileUri: FileModel): Nothing {
        throw IllegalStateException("Invalid android.resource URI: $fileUri")
    }

    class Factory : ResultProvider.Factory<FileModel> {

        private fun isAndroidResource(uri: FileModel): Boolean {
            return uri.getScheme() == "android.resource"
        }

        override fun create4(data: FileModel, options: Options, imageLoader: ImageLoader): ResultProvider? {
            // Returning null declines data with any other scheme.
            if (!isAndroidResource(data)) return null
            return AndroidResourceFetcher(data, options)
        }
    }
}
