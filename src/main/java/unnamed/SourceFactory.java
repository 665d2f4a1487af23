/*
 * Creates CacheSnapshot objects either over an open BufferedSource or over a path in an okio
 * FileSystem; the $default bridges take a bit mask that says which trailing arguments the caller
 * left out.
 */
package unnamed;

public final class SourceFactory {
   // Default-argument bridge: bit 4 of the mask leaves the metadata at null
   public static CacheSnapshot createBufferedSource$default(BufferedSource source, okio.FileSystem fileSystem, CacheSnapshot.Metadata metadata, int mask, Object marker) {
      // Mask 4 passes null whatever metadata was given, mask 0 passes it through; the marker
      // argument is not read.
      return createBufferedSource(source, fileSystem, (mask & 4) != 0 ? null : metadata);
   }

   // Default-argument bridge: bits 4, 8 and 16 of the mask leave the matching parameters at null
   public static CacheSnapshot createFileSource$default(okio.Path path, okio.FileSystem fileSystem, String metadata, AutoCloseable closeable, CacheSnapshot.Metadata closeableMetadata, int mask, Object marker) {
      // With mask 0x18 (8 | 16) the metadata string is kept while closeable and closeableMetadata
      // both become null.
      return createFileSource(path, fileSystem, (mask & 4) != 0 ? null : metadata, (mask & 8) != 0 ? null : closeable,
            (mask & 0x10) != 0 ? null : closeableMetadata);
   }

   @NonNull
   public static final CacheSnapshot createBufferedSource(@NonNull BufferedSource source, @NonNull okio.FileSystem fileSystem, @Nullable CacheSnapshot.Metadata metadata) {
      // No argument checks happen here; the arguments go straight to the BufferedSourceImpl
      // constructor.
      return new BufferedSourceImpl(source, fileSystem, metadata);
   }

   @NonNull
   public static final CacheSnapshot createFileSource(@NonNull okio.Path path, @NonNull okio.FileSystem fileSystem, @Nullable String metadata, @Nullable AutoCloseable closeable, @Nullable CacheSnapshot.Metadata closeableMetadata) {
      // The two metadata arguments differ in type: a String for the file itself and a
      // CacheSnapshot.Metadata passed alongside the closeable.
      return new FileSourceImpl(path, fileSystem, metadata, closeable, closeableMetadata);
   }
}
