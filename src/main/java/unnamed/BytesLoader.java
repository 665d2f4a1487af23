/*
 * Contract that loads a byte array for a string argument and may return null.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface BytesLoader {
    @Nullable
    byte[] load(@NonNull2 String str);
}
