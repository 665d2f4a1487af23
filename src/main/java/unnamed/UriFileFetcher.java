/*
 * Loads a FileModel from disk for the image pipeline. The Factory returns a fetcher only for
 * models that UriHelper.isSupported accepts, and null for all others. load builds a path string
 * with UriKt2.buildPath and opens it as a file source on the options' file system. It returns that
 * source with DataSource.DISK and a MIME type looked up from the path string.
 */
package unnamed;

import coil3.fetch.FetchResult;
import coil3.decode.DataSource;
import coil3.ImageLoader;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public final class UriFileFetcher implements ResultProvider {
  
  @NonNull
  public final FileModel uri;
  @NonNull
  public final Options options;
  
  public UriFileFetcher(@NonNull FileModel uri,@NonNull Options options) {
      this.uri = uri;
      this.options = options;
  }
  
  @Nullable
  @Override
  public Object load(@NonNull Continuation<? super FetchResult> continuation) {
      String filePath = UriKt2.buildPath(this.uri);
      if (filePath != null) {
          okio.Path path = okio.Path.get(filePath);
          return new SourceFetchResult(SourceFactory.createFileSource(path, this.options.getFileSystem(), null, null, null, 28, null), MimeTypes.INSTANCE.lookupMimeType(PathUtils.toPathString(path)), DataSource.DISK);
      } else {
          // A null path goes to StateChecks2.fail, and load returns null only if that call returns
          // normally.
          StateChecks2.fail("filePath == null");
          return null;
      }
  }
  
  public static final class Factory implements ResultProvider.Factory<FileModel> {
      @Override
      @Nullable
      public ResultProvider create(@NonNull FileModel fileModel, @NonNull Options options, @NonNull ImageLoader imageLoader) {
          return !UriHelper.isSupported(fileModel) ? null : new UriFileFetcher(fileModel, options);
      }
  }

}
