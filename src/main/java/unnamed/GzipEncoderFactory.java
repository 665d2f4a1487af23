package unnamed;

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
  public Source2 decode(@NonNull2 BufferedSource source) {
    // getClass() throws on a null source before it is wrapped.
    source.getClass();
    return new GzipSource(source);
  }
}
