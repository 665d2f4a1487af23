/*
 * Serves Android asset files to the image loader. The factory builds a fetcher only for models
 * that ConfigUtils.isAndroidAsset accepts. load() joins every path segment but the first, so
 * segments [x, "img", "a.png"] give "img/a.png". It opens that path from the app's assets and
 * wraps the stream in a buffered source tagged with the path. The result also carries a MIME type
 * guessed from the path and DISK as its origin.
 */
package unnamed

import coil3.ImageLoader
import coil3.fetch.FetchResult
import coil3.decode.DataSource

class AssetDataFetcher(
    private val source: FileModel,
    private val params: Options,
) : ResultProvider {

    override suspend fun load(): FetchResult {
        //去除model的第一个前缀
        val filePath = getPathSegments(source).drop(1).joinToString("/")
        // AssetManager.open throws an IOException when no asset exists at this path, and load()
        // lets that exception propagate.
        val inputStream = params.context.assets.open(filePath)
        return SourceFetchResult(
            source = SourceFactory.createBufferedSource(
                okioSource = inputStream.source().buffer(),
                fileSystem = params.fileSystem,
                entityTagMemento = NamedHolder(filePath)
            ),
            mimeType = MimeTypes.fromUrl(filePath),
            dataSource = DataSource.DISK,
        )
    }

    class AssetFetcherFactory : ResultProvider.Factory<FileModel> {

        override fun build(data: FileModel, options: Options, imageLoader: ImageLoader): ResultProvider? {
            return if (ConfigUtils.isAndroidAsset(data)) {
                AssetDataFetcher(data, options)
            } else null
        }
    }
}
