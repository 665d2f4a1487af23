/*
 * Adapts ListUpdateCallback to a single no-argument callback: every insert, remove, change or move
 * just runs onChange, whatever its position, count or payload.
 */
package com.ralbenex.bodybeautify.controller.muscle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.ListUpdateCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class MaterialTypeBeanUpdateCallback implements ListUpdateCallback {

    /**
     * When DiffUtil dispatches a diff here, one diff can report several operations, so onChange
     * may run several times for a single diff.
     */
    @NonNull2
    public final Function0<Unit> onChange;
    public static final int $stable = 0;

    public MaterialTypeBeanUpdateCallback(@NonNull2 Function0<Unit> onChange) {
        this.onChange = onChange;
    }

    @Override
    public void onInserted(int i, int i2) {
        onChange.invoke();
    }

    @Override
    public void onRemoved(int i, int i2) {
        onChange.invoke();
    }

    @Override
    public void onChanged(int i, int i2, @Nullable Object obj) {
        onChange.invoke();
    }

    @Override
    public void onMoved(int i, int i2) {
        onChange.invoke();
    }
}
