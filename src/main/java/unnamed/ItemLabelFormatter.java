package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class ItemLabelFormatter implements Keyer<ColorBrush> {
    public static final int $stable = 0;

    /**
     * The key is the brush's own key, and options are ignored, so one brush always yields one key.
     */
    @Override
    @NonNull
    public String key(@NonNull ColorBrush colorItem, @NonNull Options options) {
        return colorItem.getKey();
    }
}
