/*
 * Builds Coil cache keys for AspectRatio values from their packed long and the request's UUID.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.compose.runtime.internal.StabilityInferred;

import coil3.key.Keyer;
import coil3.request.Options;

import java.util.UUID;

@StabilityInferred(parameters = 1)
public final class KeyFactory
        implements Keyer<AspectRatio> {
    public static final int stableBits = 0;

    @Override
    public String key(@NonNull AspectRatio data, @NonNull Options options) {
        return this.buildKey(data.getPacked(), options);
    }

    @Nullable
    public String buildKey(long lValue, @NonNull Options itemConfig) {
        itemConfig.getClass();
        UUID uUID = ImageExecutor.getUuid(itemConfig);
        // The high and low 32 bits print as two ints joined by a colon, followed directly by the
        // UUID text or "null". For example, packed 0x0000000300000004 with no UUID gives
        // "3:4null".
        return ((int) (lValue >> 32)) + ":" + ((int) lValue) + ((Object) (uUID == null ? null : uUID.toString()));
    }
}
