package unnamed;

/**
 * Close the snapshot when done; the metadata accessors return null when no metadata is present.
 */
public interface CacheSnapshot extends AutoCloseable {
    @NonNull2
    okio.Path file();

    @NonNull2
    okio.FileSystem getFileSystem();

    @Nullable3
    Metadata getMetadata();

    @Nullable3
    okio.BufferedSource getMetadataSource();

    @Nullable3
    okio.Path getMetadataSink();

    @NonNull2
    okio.BufferedSource source();

    abstract class Metadata {}
}
