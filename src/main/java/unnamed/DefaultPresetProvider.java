/*
 * Supplies one default FilterParameterInfo with fixed values.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import kotlin.collections.CollectionsKt;

@StabilityInferred(parameters = 1)
public final class DefaultPresetProvider implements ItemFactory {
    public static final int STABILITY = 0;
    
    @NonNull2
    @Override()
    public List<FilterParameterInfo> create() {
        // Each call builds a new one-element list, paired with a FloatRemap built from 0 to 6 and
        // 0 to 100.
        return CollectionsKt.listOf(new FilterParameterInfo(100, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 100.0F, new FloatRemap(0.0F, 6.0F, 0.0F, 100.0F)));
    }
}
