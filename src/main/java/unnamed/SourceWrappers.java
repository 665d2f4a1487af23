/*
 * When enabled and the snapshot's source is detected as a GIF, rebuilds the snapshot around a
 * buffered GifCleanupSource on the same file system. Otherwise it returns the input unchanged.
 */
package unnamed;

public final class SourceWrappers {
    @NonNull2
    public static final CacheSnapshot wrapSource(@NonNull2 CacheSnapshot cacheSnapshot, boolean enabled) {
        return (enabled && ValueMatchers.isGif(BitmapScaler.instance, cacheSnapshot.source())) ? SourceFactory.create$default(SourceBuffers.buffer(new GifCleanupSource(cacheSnapshot.source())), cacheSnapshot.getFileSystem(), null, 4, null) : cacheSnapshot;
    }
}
