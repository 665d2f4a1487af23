/*
 * Loads an image from an entry inside a zip or jar archive, addressed by a jar:file model whose
 * path joins the archive path and the entry path with '!'. The factory creates a fetcher only for
 * that scheme and returns null for everything else.
 */
package unnamed

import coil3.fetch.FetchResult
import coil3.decode.DataSource
import coil3.ImageLoader
import okio.Path.Companion.toPath

public class JarFileFetcher(
  private val uri: FileModel,
  private val fileSystem: Options,
) : ResultProvider {

  override suspend fun load(): FetchResult? {
    val data = uri.path ?: ""
    // Splits at the first '!', so "/a/b.jar!/img/x.png" gives archive "/a/b.jar" and entry
    // "/img/x.png"; a null path becomes empty and is reported as invalid.
    val separator = data.indexOf('!')
    if (separator != -1) {
      val zipFilePath = data.substring(0, separator).toPath()

      // '!' 之后为压缩包内的条目路径
      val entryPath = data.substring(separator + 1, data.length).toPath()

      val path = createFileSource(entryPath, fileSystem.fileSystem.openZip(zipFilePath))
      return SourceFetchResult(
        source = path,
        mimeType = MimeTypes.lookupMimeType(extensionOf(entryPath)),
        dataSource = DataSource.DISK,
      )
    }
    reportInvalid("Invalid jar:file URI: ", uri)
    return null
  }

  public class Factory : ResultProvider.Factory<FileModel> {
    private fun isJarUri(uri: FileModel): Boolean {
      return uri.scheme == "jar:file"
    }

    override fun create(
      data: FileModel,
      options: Options,
      imageLoader: ImageLoader,
    ): ResultProvider? {
      if (!isJarUri(data)) return null
      return JarFileFetcher(data, options)
    }
  }
}
