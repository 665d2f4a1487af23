/*
 * Coil keyer that builds cache keys for StableLayoutItem data from its packed height category,
 * packed width and the requested size.
 */
package unnamed;

import coil3.key.Keyer;
import coil3.request.Options;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class ResourceKeyBuilder implements Keyer<StableLayoutItem> {
    public static final int stable = 0;

    @Override
    @Nullable
    public String key(@NonNull StableLayoutItem data, @NonNull Options options) {
        String prefix;
        // packedHeight selects the prefix; any value other than 0, 1 or 2 returns null, so no key
        // is produced.
        switch (data.packedHeight()) {
            case 0:
                prefix = "scene_";
                break;
            case 1:
                prefix = "special_";
                break;
            case 2:
                prefix = "fu_";
                break;
            default:
                return null;
        }
        // packedHeight 1 and packedWidth 42 give "special_42_" followed by the string form of the
        // requested size.
        return prefix + data.packedWidth() + "_" + options.getSize();
    }
}
