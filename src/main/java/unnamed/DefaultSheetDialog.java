/*
 * Passes a layout item, a matrix flag and a container id to the superclass; the two-argument
 * constructor reads the flag from the item's getMeasureFlag().
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class DefaultSheetDialog extends CollectionSelectionState {
    public static final int $stable = 8;

    public DefaultSheetDialog(@NonNullType StableLayoutItem lr, int containerId) {
        this(lr, lr.getMeasureFlag(), containerId);
    }

    public DefaultSheetDialog(@NonNullType StableLayoutItem lr, boolean useMatrix, int containerId) {
        super(lr, useMatrix, containerId);
    }
}
