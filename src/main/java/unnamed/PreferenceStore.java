/*
 * Extends MmkvHolder with defaulted properties keyed by string, plus integer and boolean state
 * boxes.
 */
package unnamed;

import java.util.Map;

public interface PreferenceStore extends MmkvHolder {
    @NonNull2
    Map<String, DefaultedProperty<?>> getProperties();

    @NonNull2
    StateFlowBox<Integer> getIntegerState();

    @NonNull2
    StateFlowBox<Boolean> getBooleanState();
}
