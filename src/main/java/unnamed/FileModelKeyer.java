/*
 * Gives Coil a cache key for a FileModel, taken from its toString text and ignoring the request
 * options.
 */
package unnamed;

import coil3.key.Keyer;
import coil3.request.Options;

/**
 * Key transformer
 */
public final class FileModelKeyer implements Keyer<FileModel> {
    @NonNull2
    @Override
    public String key(@NonNull2 FileModel data, @NonNull2 Options options) {
        return data.toString();
    }
}
