/*
 * Turns each list-diff notification, whether insert, remove, move or change, into one call of a
 * no-argument callback, discarding positions, counts and payloads. Passed to DiffUtil's
 * dispatchUpdatesTo, it invokes the callback once per reported update.
 */
package com.ralbenex.newphotofix.controller.overlayer;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.ListUpdateCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class MaskTypeBeanUpdateCallback implements ListUpdateCallback {

    @NonNull2
    public final Function0<Unit> callback;

    public MaskTypeBeanUpdateCallback(@NonNull2 Function0<Unit> callback) {
        this.callback = callback;
    }

    /**
     * Positions and counts are ignored, so a batch of 3 inserted rows still yields one invocation.
     */
    @Override
    public void onInserted(int position, int count) {
        this.callback.invoke();
    }

    @Override
    public void onRemoved(int position, int count) {
        this.callback.invoke();
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        this.callback.invoke();
    }

    @Override
    public void onChanged(int position, int count, @Nullable Object payload) {
        this.callback.invoke();
    }
}
