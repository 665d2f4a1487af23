/*
 * Processor that passes null to BaseProcessor and ends each onProcess at once by returning Unit,
 * leaving the WarpMesh untouched.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
        parameters = 0
)
public final class NoopFlowSink extends BaseProcessor {
    public NoopFlowSink() {
        super(null);
    }

    @Override
    @Nullable
    public Object onProcess(@NonNull2 WarpMesh warpMesh, @NonNull2 Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
