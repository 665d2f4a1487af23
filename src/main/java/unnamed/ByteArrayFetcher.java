/*
 * Serves an in-memory byte array to the Coil image pipeline. The nested Factory pairs each byte[]
 * request with its Options in a new fetcher. fetch copies the bytes into an okio Buffer and wraps
 * it as an ImageSource on the options' file system. It reports that source as coming from memory,
 * with no MIME type.
 */
package unnamed;

import coil3.fetch.FetchResult;
import coil3.decode.DataSource;
import coil3.ImageLoader;
import coil3.decode.ImageSource;
import coil3.decode.ImageSourceKt;
import coil3.fetch.Fetcher;
import coil3.fetch.SourceFetchResult;
import coil3.request.Options;
import okio.Buffer;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public final class ByteArrayFetcher implements Fetcher {
  @NonNull
  public final byte[] data;
  @NonNull
  public final Options options;
  
  public ByteArrayFetcher(@NonNull byte[] data, @NonNull Options options) {
      this.data = data;
      this.options = options;
  }
  
  @Nullable
  @Override
  public Object fetch(@NonNull Continuation<? super FetchResult> continuation) {
      // fetch returns straight away without suspending, so the continuation is not used, and each
      // call copies the array into a new Buffer.
      Buffer buffer = new Buffer();
      buffer.write(this.data);
      ImageSource source = ImageSourceKt.ImageSource(buffer, this.options.getFileSystem(), null);
      DataSource dataSource = DataSource.MEMORY;
      return new SourceFetchResult(source, null, dataSource);
  }
  
  public static final class Factory implements Fetcher.Factory<byte[]> {
      @Override
      @NonNull
      public Fetcher create(@NonNull byte[] data, @NonNull Options options, @NonNull ImageLoader imageLoader) {
          return new ByteArrayFetcher(data, options);
      }
  }

}
