/*
 * Supplies the gzip content decoder: it names the "gzip" encoding and wraps a buffered source in
 * an okio GzipSource that decompresses while reading.
 */
package unnamed;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Source;

public final class GzipEncoderFactory implements GzipInterceptor.ContentDecoder {
  @NonNull2
  public static final GzipEncoderFactory INSTANCE = new GzipEncoderFactory();

  @Override
  @NonNull2
  public String getEncodingName() {
    return "gzip";
  }

  @Override
  @NonNull2
  public Source decode(@NonNull2 BufferedSource source) {
    // getClass serves as a null check, throwing NullPointerException before any wrapping happens.
    source.getClass();
    return new GzipSource(source);
  }
}
