/*
 * BaseLoadingState whose every suspend step returns Unit.INSTANCE at once and whose onEvent
 * ignores its argument. Any caller can drive it through prepare, the fetch steps, back, submit and
 * release without anything being loaded or changed.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class NoOpHandler extends BaseLoadingState {

    public static final int $stable = 0;

    /**
     * Returning Unit.INSTANCE rather than a suspension marker finishes the call synchronously, so
     * $completion is never resumed; every suspend method below follows the same pattern.
     */
    @Override
    @Nullable
    public Object prepare(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object release(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object fetchFirst(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object fetchSecond(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object fetchThird(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    /**
     * The event is dropped; no state depends on it.
     */
    @Override
    @Nullable
    public Object handleEvent(@NonNull2 CutoutResult event, @NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object back(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object submit(@NonNull2 Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    public void onEvent(@NonNull2 CutoutResult event) {
        // Nothing to handle.
    }
}
