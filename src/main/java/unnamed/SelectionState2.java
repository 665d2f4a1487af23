package unnamed;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Selection
 */
@StabilityInferred(parameters = 0)
public final class SelectionState2 {
    public static final int $stable = 8;

    /**
     * flags
     */
    @NonNull2
    public final SnapshotStateList<Boolean> flags;

    /**
     * Limit mode
     */
    @NonNull2
    public IntensityLimit mode;

    /**
     * Gets selected
     *
     * @param index index
     * @return result
     */
    public final boolean isSelected(int index) {
        return flags.get(index);
    }

    /**
     * Creates new state from list
     *
     * @param options options
     * @param mode    mode
     */
    public SelectionState2(@NonNull2 Collection<Boolean> options, @NonNull2 IntensityLimit mode) {
        flags = SnapshotStateKt.mutableStateListOf();
        this.mode = mode;
        flags.addAll(options);
    }

    /**
     * Builds new state value
     *
     * @param size size
     * @param mode mode
     */
    public SelectionState2(final int size, @NonNull2 IntensityLimit mode) {
        flags = SnapshotStateKt.mutableStateListOf();
        this.mode = mode;
        // Every flag starts unselected, and a size of 0 or less gives an empty list.
        for (int i = 0; i < size; i++) {
            flags.add(false);
        }
    }

    /**
     * Fetches flags
     *
     * @return flags
     */
    @NonNull2
    public final SnapshotStateList<Boolean> getFlags() {
        return flags;
    }

    /**
     * fetches mode
     *
     * @return mode
     */
    public final @NonNull2
    IntensityLimit getMode() {
        return mode;
    }

    /**
     * Changes selection state
     *
     * @param index   index
     * @param state   state
     * @param onLimit called when the selection limit is already reached
     */
    public final void select(int index, boolean state, @NonNull2 Function0<Unit> onLimit) {
        // Deselecting always succeeds and ignores both the mode and the limit.
        if (!state) {
            flags.set(index, false);
            return;
        }
        // Selecting an index that is already selected changes nothing and never calls onLimit.
        if (!isSelected(index)) {
            IntensityLimit mode = this.mode;
            if (mode instanceof IntensityLimit.Unlimited) {
                // Unlimited mode keeps every set flag and sets index. For example,
                // [true,false,true] with index 1 selected becomes [true,true,true].
                flags.set(index, true);
            } else if (mode instanceof IntensityLimit.Limited) {
                IntensityLimit.Limited limited = (IntensityLimit.Limited) mode;
                // A limit at or above the list size can never be reached, so counting is skipped.
                if (limited.getValue() >= flags.size()) {
                    flags.set(index, true);
                    return;
                }
                int i = 0;
                for (boolean f : flags) {
                    if (f) {
                        i++;
                    }
                }
                // At the limit the flag stays unset and only onLimit runs. For example, with limit
                // 2 and two flags set, a third selection is blocked.
                if (i >= limited.getValue()) {
                    onLimit.invoke();
                } else {
                    flags.set(index, true);
                }
            }
        }
    }

    /**
     * Changes mode
     *
     * @param newMode new mode
     */
    public final void setMode(@NonNull2 IntensityLimit newMode) {
        mode = newMode;
    }
}
