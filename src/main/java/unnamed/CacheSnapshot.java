/*
 * Describes a read handle on one cached entry: its file and file system, optional metadata as an
 * object, source or path, and a source over the data. Because it extends AutoCloseable, it can be
 * opened in a try-with-resources block.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface CacheSnapshot extends AutoCloseable {
    @NonNull2
    okio.Path file();

    @NonNull2
    okio.FileSystem getFileSystem();

    @Nullable
    Metadata getMetadata();

    @Nullable
    okio.BufferedSource getMetadataSource();

    @Nullable
    okio.Path getMetadataSink();

    @NonNull2
    okio.BufferedSource source();

    abstract class Metadata {}
}
