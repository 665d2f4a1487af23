/*
 * Holds a single value in a MutableStateFlow and exposes it three ways. Plain getters and setters,
 * and overloads taking a property reference for Kotlin delegation, all read and write the same
 * flow. asFlow returns the flow itself. collectAsState turns the flow into Compose State that
 * recomposes on each new value.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class FlowState<T> {
    public static final int $stable = 8;
    @NonNull2
    public final MutableStateFlow<T> mutableFlow;

    public FlowState(@NonNull2 T t) {
        this.mutableFlow = StateFlowKt.MutableStateFlow(t);
    }

    @Composable
    @NonNull2
    public final State<T> collectAsState(@Nullable CoroutineContext coroutineContext, @Nullable Composer composer, int i, int i2) {
        // Bit 0 of i2 marks the context argument as omitted, so the empty context is used as the
        // default.
        if ((i2 & 1) != 0) {
            coroutineContext = EmptyCoroutineContext.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(913815207, i, -1, "com.ralbenex.photoeraser.controller.mosaic.FlowState.collectAsState (MosaicType.kt:132)");
        }
        // Shifting the caller's change bits by 3 and masking with 112 moves them into the
        // flow-argument slot of the callee. For example, i = 6 gives 48.
        State<T> state = SnapshotStateKt.collectAsState(this.mutableFlow, coroutineContext, composer, (i << 3) & 112, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return state;
    }

    @NonNull2
    public final T getValue() {
        return this.mutableFlow.getValue();
    }

    @NonNull2
    public final T getValue(@Nullable Object obj, @NonNull2 KProperty<?> kProperty) {
        return this.mutableFlow.getValue();
    }

    public final void setValue(@NonNull2 T t) {
        this.mutableFlow.setValue(t);
    }

    public final void setValue(@Nullable Object obj, @NonNull2 KProperty<?> kProperty, @NonNull2 T t) {
        this.mutableFlow.setValue(t);
    }

    @NonNull2
    public final Flow<T> asFlow() {
        return this.mutableFlow;
    }
}
