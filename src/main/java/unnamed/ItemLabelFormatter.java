/*
 * Coil Keyer that uses a TimedIconSpec's label as its memory-cache key, so specs with equal labels
 * share one cache entry whatever the Options.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import coil3.key.Keyer;
import coil3.request.Options;

@StabilityInferred(parameters = 1)
public final class ItemLabelFormatter implements Keyer<TimedIconSpec> {
    public static final int $stable = 0;

    @Override
    @NonNull
    public String key(@NonNull TimedIconSpec colorItem, @NonNull Options options) {
        return colorItem.getLabel();
    }
}
