package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.UUID;

@StabilityInferred(parameters = 1)
public final class KeyFactory
        implements uo9 {
    public static final int stableBits = 0;

    @Override
    public String a(Object data, z0d options) {
        // data must be an AspectRatio, or the cast throws ClassCastException.
        return this.buildKey(((AspectRatio) data).getPacked(), options);
    }

    @Nullable
    public String buildKey(long lValue, @NonNull z0d itemConfig) {
        itemConfig.getClass();
        UUID uUID = ImageExecutor.getUuid(itemConfig);
        // Without a UUID, string concatenation appends the text "null".
        return AspectRatio.toStringImpl(lValue) + ((Object) (uUID == null ? null : uUID.toString()));
    }
}
