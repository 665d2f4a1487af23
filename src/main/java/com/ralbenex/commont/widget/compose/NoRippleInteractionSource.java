/*
 * Acts as a mutable interaction source that drops everything given to it. Emitted interactions are
 * discarded and the interactions flow is empty, so a collector of this source receives no events.
 */
package com.ralbenex.commont.widget.compose;

import androidx.compose.foundation.interaction.Interaction;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

/**
 * Interaction source that ignores every emitted interaction.
 */
@StabilityInferred(parameters = 1)
public final class NoRippleInteractionSource implements MutableInteractionSource {

    public static final int STABILITY = 0;

    @NonNull2
    public final Flow<Interaction> interactions = FlowKt.emptyFlow();

    @Nullable
    @Override
    public Object emit(@NonNull2 Interaction interaction, @NonNull2 Continuation<? super Unit> continuation) {
        // Returns Unit at once, so the suspending emit completes without suspending and the
        // interaction is thrown away.
        return Unit.INSTANCE;
    }

    @Override
    public boolean tryEmit(@NonNull2 Interaction interaction) {
        // Reports the interaction as accepted even though nothing is stored or forwarded.
        return true;
    }

    @NonNull2
    @Override
    public Flow<Interaction> getInteractions() {
        return interactions;
    }
}
