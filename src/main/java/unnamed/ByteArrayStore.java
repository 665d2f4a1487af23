/*
 * Implements the byte-array cache with no storage: read always returns null and write discards its
 * value, so every lookup misses.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ByteArrayStore implements ByteArrayCache {
    public static final int STABILITY = 0;

    public ByteArrayStore() {
    }

    @Override
    @Nullable
    public byte[] read(@NotNull String key) {
        return null;
    }

    @Override
    public void write(@NotNull String key, @NotNull byte[] value) {

    }
}
